// Stand-in for the host "YM SDK" sub-SDK model (com.ym.sdk.sdkmodel, not in the project).
package com.ym.sdk.sdkmodel;

/**
 * A sub-SDK the host reports as initialised: its name, version and init code.
 */
public class YMSdkModel {
    private final String sdkName;
    private final String version;
    private final String initCode;

    private YMSdkModel(Builder builder) {
        sdkName = builder.sdkName;
        version = builder.version;
        initCode = builder.initCode;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getVersion() {
        return version;
    }

    public String getInitCode() {
        return initCode;
    }

    public static class Builder {
        private String sdkName;
        private String version;
        private String initCode;

        public Builder setSdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setInitCode(String initCode) {
            this.initCode = initCode;
            return this;
        }

        public YMSdkModel build() {
            return new YMSdkModel(this);
        }
    }
}
