package com.huawei.qgplayablebusiness.api.bean.simplegameinfo;

/**
 * 游戏分类信息
 */
public class KindInfo {
}
