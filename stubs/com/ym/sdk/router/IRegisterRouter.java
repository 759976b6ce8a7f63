// Stand-in for the host "YM SDK" router's registration interface (com.ym.sdk.router, not in the project).
package com.ym.sdk.router;

/**
 * A router entry: the sub-SDK's name, its level, its entry class and its plug-in map as JSON.
 */
public interface IRegisterRouter {
    String getName();

    Integer getLevel();

    String getSdkClass();

    String getPluginClass();
}
