package com.huawei.qgplayablebusiness.api.bean.rpkinfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This bean is used to express the src and ID of bi, which is the source of the RPK package
 */
public class ShareBISrc {
    /**
     * 1、应用 → 应用tab
     */
    public static final int SHARE_APP_TAB = 0;
    private static final String SRC_APP_TAB = "appTab";
    /**
     * 2、游戏 → 游戏tab
     */
    public static final int SHARE_GAME_TAB = 1;
    private static final String SRC_GAME_TAB = "gameTab";
    /**
     * 3、应用会说话，H5 → 系统 → QuickApp使用menu
     */
    public static final int SHARE_MENU = 2;
    private static final String SRC_MENU = "menu";
    /**
     * 4、应用会说话，H5 → 系统 → QuickApp搜索快应用 按确认键
     */
    public static final int SHARE_SEARCH = 3;
    private static final String SRC_SEARCH = "search";
    /**
     * 5、我的应用（安装列表中rpk类型应用，已安装、已卸载，网络应用，未安装）
     */
    public static final int SHARE_MY_APPS = 4;
    private static final String SRC_MY_APPS = "myapps";
    /**
     * 6、历史记录
     */
    public static final int SHARE_HISTORY = 5;
    private static final String SRC_HISTORY = "history";
    /**
     * 7、全量历史记录
     */
    public static final int SHARE_HISTORY_LIST = 6;
    private static final String SRC_HISTORY_LIST = "historyList";
    /**
     * 8、最快应用：应用会说话 + H5 + 手机上快速启动 综合显示的结果
     */
    public static final int SHARE_QUICK_SYSTEM = 7;
    private static final String SRC_QUICK_SYSTEM = "quickappSystem";
    /**
     * 9、最快应用：应用会说话 + H5 + 手机上快速启动 卡片中，应用会说话列表展示的结果
     */
    public static final int SHARE_QUICK_SERVICE = 8;
    private static final String SRC_QUICK_SERVICE = "quickappService";
    /**
     * 10、搜索：搜索词联想推荐列表第一行临时加上快应用的推荐结果，快应用点击上报
     */
    public static final int SHARE_SEARCH_RECOMMEND = 9;
    private static final String SRC_SEARCH_RECOMMEND = "searchRecommend";
    /**
     * 11、搜索：搜索列表中临时加一行快应用结果，快应用列表点击上报，全部结果页面没有搜索列表
     */
    public static final int SHARE_SEARCH_RECOMMEND_LIST = 10;
    private static final String SRC_SEARCH_RECOMMEND_LIST = "searchRecommendList";
    /**
     * 以下为自定义
     */

    /**
     * 12、（自定义占屏包打开）表示默认不上报BI
     */
    public static final int SHARE_NONE = 11;
    public static final int ACTION_NONE = 12;
    /**
     * SRC_PLUGIN is not in mSrcNames, so getSrcName never returns it.
     */
    public static final String SRC_PLUGIN = "plugin";

    /**
     * Entries are positional: index i holds the name for SHARE_* value i, so values 0 to 10 map
     * here. Inserting or reordering an entry shifts every later mapping. SHARE_NONE (11) and
     * ACTION_NONE (12) have no entry.
     */
    private static String[] mSrcNames = {
            SRC_APP_TAB,
            SRC_GAME_TAB,
            SRC_MENU,
            SRC_SEARCH,
            SRC_MY_APPS,
            SRC_HISTORY,
            SRC_HISTORY_LIST,
            SRC_QUICK_SYSTEM,
            SRC_QUICK_SERVICE,
            SRC_SEARCH_RECOMMEND,
            SRC_SEARCH_RECOMMEND_LIST
    };

    /**
     * SOURCE retention means the marker is dropped at compile time and checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareSrc {
    }

    /**
     * get src name from global src name array
     *
     * @param rpkSrc src index
     * @return src name
     */
    public static String getSrcName(@ShareSrc int rpkSrc) {
        // SHARE_NONE means no BI source, so it yields null rather than an index, and callers must
        // handle null.
        if (rpkSrc == ShareBISrc.SHARE_NONE) {
            return null;
        }
        // Any value outside 0 to 10 throws ArrayIndexOutOfBoundsException here.
        return mSrcNames[rpkSrc];
    }
}
