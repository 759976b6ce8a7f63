/*
 * Fixed IRegisterRouter record that returns the name, level 50, SDK class name and JSON plugin map
 * for one SDK.
 */
package com.ym.sdk.register;

import com.ym.sdk.router.IRegisterRouter;

public final class SDKRegisterd8bba67e8 implements IRegisterRouter {
    @Override
    public String getName() {
        return "ReportHWSDK";
    }

    @Override
    public Integer getLevel() {
        return 50;
    }

    @Override
    public String getSdkClass() {
        return "com.ym.sdk.report_hw.ReportHWSDK";
    }

    @Override
    public String getPluginClass() {
        // Two entries, for user and stats, each value being a class name in the SDK class's
        // package.
        return "{\"com.ym.sdk.base.IUser\":\"com.ym.sdk.report_hw.ReportHWSDKUser\",\"com.ym.sdk.base.IStats\":\"com.ym.sdk.report_hw.ReportHWSDKStats\"}";
    }
}
