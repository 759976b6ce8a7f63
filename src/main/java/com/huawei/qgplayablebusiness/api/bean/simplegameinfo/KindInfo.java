package com.huawei.qgplayablebusiness.api.bean.simplegameinfo;

/**
 * 游戏分类信息
 */
public class KindInfo {
    private String kindId;
    private String kindName;

    public String getKindId() {
        return kindId;
    }

    public String getKindName() {
        return kindName;
    }

    public void setKindId(String kindId) {
        this.kindId = kindId;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }
}
