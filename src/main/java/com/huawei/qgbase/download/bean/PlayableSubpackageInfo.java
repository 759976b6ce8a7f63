/*
 * Holds the description of one game subpackage as a mutable bean: callers fill it through the
 * setters and read it back through the getters, with no checks and no defaults except isTemp
 * starting as false. The only derived value is the temporary RPK file name, which calcTempRpkName
 * builds from subpackageName and versionCode.
 */
package com.huawei.qgbase.download.bean;

/**
 * 游戏子包信息
 */
public class PlayableSubpackageInfo {

    private static final String TAG = "SubpackageInfo";

    /**
     * Used by calcTempRpkName, which places it between the subpackage name and a dot followed by
     * the version code.
     */
    public static final String TEMP_RPK_SUFFIX = "_temp.rpk";

    private String subpackageName; // 子包名

    private String packageName;

    private String rpkName;

    private String name;

    private String versionCode;

    private Long size;

    private String url;

    private String hash;

    private String installPath; // 游戏子包安装路径

    private String callerProcess;

    /**
     * - true: 临时的RPK包，它的后缀固定为TEMP_RPK_SUFFIX.{versionCode}
     * - false: 动态加载的RPK包
     */
    private Boolean isTemp = false;

    /**
     * Leaves every field null except isTemp, which starts as false, so each value has to be set
     * before it is read.
     */
    public PlayableSubpackageInfo() {

    }

    /**
     * 计算该子包的临时Rpk包名
     *
     * @return 临时Rpk包名
     */
    public String calcTempRpkName() {
        // Example: subpackageName "level1" and versionCode "12" give "level1_temp.rpk.12". A null
        // field is concatenated as the text "null", so both fields should be set before this is
        // called.
        return subpackageName + TEMP_RPK_SUFFIX + "." + versionCode;
    }

    public String getCallerProcess() {
        return callerProcess;
    }

    public String getHash() {
        return hash;
    }

    public String getInstallPath() {
        return installPath;
    }

    public Boolean getIsTemp() {
        return isTemp;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRpkName() {
        return rpkName;
    }

    public Long getSize() {
        return size;
    }

    public String getSubpackageName() {
        return subpackageName;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setCallerProcess(String callerProcess) {
        this.callerProcess = callerProcess;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    /**
     * Accepts null, in which case getIsTemp returns null and unboxing that result into a boolean
     * throws NullPointerException.
     */
    public void setIsTemp(Boolean temp) {
        isTemp = temp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRpkName(String rpkName) {
        this.rpkName = rpkName;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setSubpackageName(String subpackageName) {
        this.subpackageName = subpackageName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
