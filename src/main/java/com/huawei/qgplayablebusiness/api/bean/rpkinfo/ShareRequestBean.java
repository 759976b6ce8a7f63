/*
 * Describes a share request for a quick app package. It carries the package name and a
 * share-source code, plus deprecated cache path, icon and name fields. It is Serializable, so it
 * can be passed on in serialized form.
 */
package com.huawei.qgplayablebusiness.api.bean.rpkinfo;

import java.io.Serializable;

/**
 * share request bean
 */
public class ShareRequestBean implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable as long as the class shape remains
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String rpkPkgName;
    /**
     * cache path
     */
    private String rpkCachePath;
    /**
     * icon
     */
    private String rpkIcon;
    /**
     * name
     */
    private String rpkName;
    /**
     * rpk from intent ShareBISrc，default：SHARE_NONE
     */
    private int shareType = ShareBISrc.SHARE_NONE;

    @Deprecated
    public String getRpkCachePath() {
        return this.rpkCachePath;
    }

    @Deprecated
    public String getRpkIcon() {
        return this.rpkIcon;
    }

    @Deprecated
    public String getRpkName() {
        return this.rpkName;
    }

    public String getRpkPkgName() {
        return this.rpkPkgName;
    }

    /**
     * Returns ShareBISrc.SHARE_NONE (11) unless set. ShareBISrc.getSrcName maps that value to
     * null, so by default no source name is produced.
     */
    public int getShareType() {
        return this.shareType;
    }

    @Deprecated
    public void setRpkCachePath(String rpkCachePath) {
        this.rpkCachePath = rpkCachePath;
    }

    @Deprecated
    public void setRpkIcon(String rpkIcon) {
        this.rpkIcon = rpkIcon;
    }

    @Deprecated
    public void setRpkName(String rpkName) {
        this.rpkName = rpkName;
    }

    public void setRpkPkgName(String rpkPkgName) {
        this.rpkPkgName = rpkPkgName;
    }

    /**
     * Stores any int. Values meant for ShareBISrc.getSrcName must be SHARE_NONE or 0 to 10, the
     * indexes its name array covers.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
