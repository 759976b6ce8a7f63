// Stand-in for the host ad-control SDK's entry (com.xm.cmycontrol, not in the project).
package com.xm.cmycontrol;

/**
 * The host's ad control: holds the app-id parameter the host app sets for its ad plug-ins.
 */
public class CMYSDK {
    private static AdParameter appIdParameter;

    /** Sets the app ids the plug-ins read (the host app's part). */
    public static void setAppIdParameter(AdParameter adParameter) {
        appIdParameter = adParameter;
    }

    /** The app ids, or null when the host app set none. */
    public static AdParameter getAppIdParameter() {
        return appIdParameter;
    }
}
