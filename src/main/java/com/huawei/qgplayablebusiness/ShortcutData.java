/*
 * Mutable holder with public fields; ShortcutCreator reads iconUrl, shortLabel and shortcutId and
 * passes the whole object to the intent factory.
 */
package com.huawei.qgplayablebusiness;

/**
 * Shortcut Data
 */
public final class ShortcutData {
    public String appId;
    public String shortLabel;
    public String iconUrl;
    public String shortcutId;
    public String packageName;
    public String rpkPath;
    public String deepLink;
    public String detailUrl;
    public String name;
}
