/*
 * Fixed IRegisterRouter record that returns the name, level 50, SDK class name and a JSON plugin
 * map for one SDK.
 */
package com.ym.sdk.register;

import com.ym.sdk.router.IRegisterRouter;

public final class SDKRegisterb34eda6a1 implements IRegisterRouter {
    @Override
    public String getName() {
        return "UMSDK";
    }

    @Override
    public Integer getLevel() {
        return 50;
    }

    @Override
    public String getSdkClass() {
        return "com.ym.sdk.umsdk.UMSDK";
    }

    @Override
    public String getPluginClass() {
        // Three entries, for user, app and stats; these are plain strings, so a renamed class is
        // not caught by the compiler.
        return "{\"com.ym.sdk.base.IUser\":\"com.ym.sdk.umsdk.UMSDKUser\",\"com.ym.sdk.base.IApp\":\"com.ym.sdk.umsdk.UMSDKApp\",\"com.ym.sdk.base.IStats\":\"com.ym.sdk.umsdk.UMSDKStats\"}";
    }
}
