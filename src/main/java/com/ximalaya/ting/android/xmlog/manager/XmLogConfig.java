/*
 * Holds the logging settings, such as the upload handler, the local-file, sync and encryption
 * switches, the public key, the cache limit, the app version and the debug hooks, and is built
 * only through the nested Builder. The Builder creates one private instance up front, and each of
 * its setters writes straight into that instance. build() hands back that same object rather than
 * a copy. setAppVersion reads the debug flag at the moment it is called, so setDebug has to come
 * first for the strict version checks to apply. The upload checks defer to the configured
 * IUploadHandler.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.debug.ILogDebugListener;

public class XmLogConfig {

    private IUploadHandler uploadHandler;
    private String appVersion;
    /**
     * Read only by Builder.setAppVersion and exposed through no getter, so it only affects
     * validation done after setDebug.
     */
    private boolean isDebug;
    private String pubKey = null;
    private boolean writFileEnable = true;      //是否写入本地日志
    private boolean syncEnable = true;      //是否开启同步
    private boolean encryptEnable = false;  //文本加密开关
    /**
     * Can be changed only through Builder.setCacheMax, since there is no instance setter for it.
     */
    private int cacheMax = 15728640;
    private ILogDebugListener logDebugListener;
    private boolean singleLogDebug;

    private IExpendInquiry expendInquiry;

    private boolean isNewUser;

    /**
     * Private, so a config can only be obtained from Builder.build().
     */
    private XmLogConfig(){
    }

    /**
     * Returns false while no handler is set; otherwise the answer comes entirely from the
     * handler's canUpdate().
     */
    public boolean canUpload() {
        return uploadHandler != null && uploadHandler.canUpdate();
    }

    /**
     * Same null guard as canUpload, but it asks the handler whether sync logs may be uploaded.
     */
    public boolean canUploadSync() {
        return uploadHandler != null && uploadHandler.canUploadSyncLog();
    }

    public IUploadHandler getUploadHandler() {
        return uploadHandler;
    }

    public String getPubKey() {
        return pubKey;
    }

    public boolean isWritFileEnable() {
        return writFileEnable;
    }

    public boolean isSyncEnable() {
        return syncEnable;
    }

    public void setUploadHandler(IUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setWritFileEnable(boolean enable) {
        this.writFileEnable = enable;
    }

    public void setSyncEnable(boolean syncEnable) {
        this.syncEnable = syncEnable;
    }


    public void setEncryptEnable(boolean encryptEnable) {
        this.encryptEnable = encryptEnable;
    }

    public boolean isEncryptEnable() {
        return encryptEnable;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public IExpendInquiry getExpendInquiry(){
        return expendInquiry;
    }

    public boolean isSingleLogDebug(){
        return singleLogDebug;
    }

    public void setSingleLogDebug(boolean singleLogDebug){
        this.singleLogDebug = singleLogDebug;
    }

    public int getCacheMax() {
        return cacheMax;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public ILogDebugListener getLogDebugListener() {
        return logDebugListener;
    }

    public void setLogDebugListener(ILogDebugListener logDebugListener) {
        this.logDebugListener = logDebugListener;
    }

    public static class Builder {

        private XmLogConfig config;

        /**
         * The config exists from the moment the builder is created, and every later setter mutates
         * this one object.
         */
        public Builder() {
            config = new XmLogConfig();
        }

        public Builder setUploadHandler(IUploadHandler uploadHandler) {
            config.setUploadHandler(uploadHandler);
            return this;
        }

        public Builder setPubKey(String pubKey) {
            config.setPubKey(pubKey);
            return this;
        }

        public Builder setWritFileEnable(boolean isEnable) {
            config.setWritFileEnable(isEnable);
            return this;
        }

        public Builder setSyncEnable(boolean syncEnable) {
            config.setSyncEnable(syncEnable);
            return this;
        }

        public Builder setEncryptEnable(boolean isEnable) {
            config.setEncryptEnable(isEnable);
            return this;
        }

        /**
         * debug 模式下对版本号格式进行严格校验，不合法时直接抛出异常
         */
        public Builder setDebug(boolean isDebug) {
            // Must be called before setAppVersion, because setAppVersion checks this flag at the
            // time it runs.
            config.isDebug = isDebug;
            return this;
        }

        public Builder setCacheMax(int cacheMax) {
            config.cacheMax = cacheMax;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            // An empty or null version throws only in debug mode; otherwise the call returns and
            // leaves any previously set appVersion untouched.
            if (TextUtils.isEmpty(appVersion)) {
                if (config.isDebug) {
                    throw new NullPointerException("版本号不能为空");
                }
                return this;
            }
            // Keeps the leading run of dot-separated segments that Util.isNumber accepts, so
            // "2.3.1.test" becomes "2.3.1".
            String[] versionArr = appVersion.split("\\.");
            StringBuilder version = null;

            for (int i = 0; i < versionArr.length; i++) {
                String s = versionArr[i];
                if(!Util.isNumber(s)){
                    // Stops at the first rejected segment, so numeric segments after it are
                    // dropped: "1.x.3" yields "1".
                    break;
                }
                if(version == null) {
                    version = new StringBuilder();
                    version.append(s);
                } else {
                    version.append(".");
                    version.append(s);
                }

            }

            // Reaching here with null means the first segment was rejected, for example "beta.1";
            // debug mode throws, and otherwise appVersion stays as it was.
            if(version == null){
                if(config.isDebug){
                    throw new NullPointerException("版本号不能全部为字符串，需要有数字字段，比如：1.2.3.test");
                }
                return this;
            }

            config.appVersion = version.toString();
            return this;
        }


        public Builder setExpendInquiry(IExpendInquiry inquiry){
            config.expendInquiry = inquiry;
            return this;
        }

        public Builder setNewUser(boolean isNewUser) {

            config.isNewUser = isNewUser;
            return this;
        }

        public Builder setLogDebugListener(ILogDebugListener logDebugListener) {
            config.logDebugListener = logDebugListener;
            return this;
        }

        public XmLogConfig build() {
            // Returns the builder's own instance, so calling more builder setters after build()
            // still changes the returned config.
            return config;
        }
    }
}
