/*
 * Holds one XlogConfig for the whole process. Callers read it through getInstance().getConfig(),
 * which returns null until setConfig has run. The field is volatile, so a config set on one thread
 * is seen by readers on other threads. Replacing it swaps the whole object at once.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.io.File;

/**
 * Holds the app's identity for the log head (Global); without a config Global keeps its defaults.
 */
public class XlogManager {
    private static final XlogManager INSTANCE = new XlogManager();
    private volatile XlogConfig config;

    public static XlogManager getInstance() {
        return INSTANCE;
    }

    public XlogConfig getConfig() {
        return config;
    }

    public void setConfig(XlogConfig config) {
        this.config = config;
    }

    /**
     * A callback that turns a log file into text describing it, supplied through XlogConfig.
     */
    public interface FileInfoProvider {
        String getFileInfo(File file);
    }

    /**
     * Every field is final and set only in the constructor, so changing one value means building
     * and setting a new config.
     */
    public static class XlogConfig {
        private final int appId;
        private final String version;
        private final String channel;
        private final String deviceId;
        private final String uid;
        private final FileInfoProvider fileInfoProvider;

        public XlogConfig(int appId, String version, String channel, String deviceId, String uid,
                          FileInfoProvider fileInfoProvider) {
            this.appId = appId;
            this.version = version;
            this.channel = channel;
            this.deviceId = deviceId;
            this.uid = uid;
            this.fileInfoProvider = fileInfoProvider;
        }

        public int getAppId() {
            return appId;
        }

        public String getVersion() {
            return version;
        }

        public String getChannel() {
            return channel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getUid() {
            return uid;
        }

        public FileInfoProvider getFileInfoProvider() {
            return fileInfoProvider;
        }
    }
}
