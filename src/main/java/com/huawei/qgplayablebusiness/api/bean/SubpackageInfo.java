/*
 * Describes one fast-game subpackage by name, local directory and resource string. The constructor
 * sets all three, and each can be replaced through its setter.
 */
package com.huawei.qgplayablebusiness.api.bean;

/**
 * 快游戏子包信息
 */
public class SubpackageInfo {

    /**
     * 子包名称
      */
    private String name;

    /**
     * 子包本地路径
     */
    private String localDir;

    /**
     * 子包资源
     */
    private String resource;

    /**
     * Any argument may be null; nothing is checked.
     */
    public SubpackageInfo(String name, String localDir, String resource) {
        this.name = name;
        this.localDir = localDir;
        this.resource = resource;
    }

    public String getLocalDir() {
        return localDir;
    }

    public String getName() {
        return name;
    }

    public String getResource() {
        return resource;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}
