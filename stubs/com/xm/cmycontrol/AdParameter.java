// Stand-in for the host ad-control SDK's app-id parameter (com.xm.cmycontrol, not in the project).
package com.xm.cmycontrol;

/**
 * The ad network app ids the host hands its ad plug-ins.
 */
public class AdParameter {
    private final String huaweiAdParameter;

    public AdParameter(String huaweiAdParameter) {
        this.huaweiAdParameter = huaweiAdParameter;
    }

    /** The Huawei ads app id. */
    public String getHuaweiAdParameter() {
        return huaweiAdParameter;
    }
}
