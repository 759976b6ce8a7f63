// Stand-in for the host "YM SDK" sub-SDK model registry (com.ym.sdk.sdkmodel, not in the project).
package com.ym.sdk.sdkmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sub-SDK models the plug-ins add, in the order they were added.
 */
public class YMSdkModelUtils {
    private static final List<YMSdkModel> sdkModels = new ArrayList<>();

    public static void addSdkModel(YMSdkModel sdkModel) {
        sdkModels.add(sdkModel);
    }

    /** The models added so far. */
    public static List<YMSdkModel> getSdkModels() {
        return sdkModels;
    }
}
