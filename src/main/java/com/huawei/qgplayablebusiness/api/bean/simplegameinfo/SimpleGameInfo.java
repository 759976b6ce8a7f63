/*
 * Holds brief information about one game as returned in a batch query. This covers identifiers,
 * links for opening, download, web and privacy pages, an icon, a name, a KindInfo value, a player
 * count and a sha256 value. Every field is stored and returned as given through plain accessors,
 * with no validation, defaults or copies.
 */
package com.huawei.qgplayablebusiness.api.bean.simplegameinfo;

/**
 * 游戏简要信息
 */
public class SimpleGameInfo {
    private String appId;
    private String deeplink;
    /**
     * Every String field is null until set, so links and identifiers must be null-checked before
     * use.
     */
    private String detailId;
    private String downloadUrl;
    private String h5WapUrl;
    private String icon;
    private KindInfo kindInfo;
    private String name;
    private String openUrl;
    private String pkgName;
    private String privacyUrl;
    /**
     * The only int field. It reads 0 when never set, so a missing count and a real count of zero
     * look the same.
     */
    private int quickGamePlayerNum;
    private String sha256;

    public String getAppId() {
        return appId;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getH5WapUrl() {
        return h5WapUrl;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the stored KindInfo object itself, so changes made to it affect this bean; null
     * until setKindInfo is called.
     */
    public KindInfo getKindInfo() {
        return kindInfo;
    }

    public String getName() {
        return name;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public int getQuickGamePlayerNum() {
        return quickGamePlayerNum;
    }

    public String getSha256() {
        return sha256;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setH5WapUrl(String h5WapUrl) {
        this.h5WapUrl = h5WapUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKindInfo(KindInfo kindInfo) {
        this.kindInfo = kindInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    /**
     * Accepts any int, including negatives, without a check.
     */
    public void setQuickGamePlayerNum(int quickGamePlayerNum) {
        this.quickGamePlayerNum = quickGamePlayerNum;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }
}
