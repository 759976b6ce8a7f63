/*
 * Holds fixed names for playable packages: a log tag, the .wm suffix, the index.html entry page,
 * the manifest.json name, and two package-visible lists of independent subpackage suffixes and
 * orientations.
 */
package com.huawei.qgplayablebusiness.api;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PlayableServiceConstants {

    private static final String TAG = "PlayableService";

    private static final String WM_SUFFIX = ".wm";

    private static final String MAIN_PAGE = "index.html";

    private static final String MANIFEST_FILE_NAME = "manifest.json";

    static final List<String> INDEPENDENT_SUB_SUFFIX_LIST = CollectionsKt.mutableListOf("wm", "rt");

    static final List<String> INDEPENDENT_SUB_PLAYABLE_ORIENTATION_LIST = CollectionsKt.mutableListOf("portrait", "landscape");

}
