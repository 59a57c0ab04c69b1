/*
 * Plain bean for one module's switch, sample interval, custom settings and exception parameters;
 * the getters return the stored objects themselves, and nothing here checks their values.
 */
package com.ximalaya.ting.android.apmbase;

import java.util.List;
import java.util.Map;

/**
 * The settings of one APM module: whether it runs, how often it samples, its custom settings
 * (name to values) and the parameters of its exception reports.
 */
public class ModuleConfig {
    private boolean enable;
    private long sampleInterval;
    /**
     * Has no setter in this class, and getCustomSettings returns this map itself, so a caller that
     * changes the returned map changes this config.
     */
    private Map<String, List<String>> customSettings;
    private Map<String, Object> exception;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getSampleInterval() {
        return sampleInterval;
    }

    public void setSampleInterval(long sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    public Map<String, List<String>> getCustomSettings() {
        return customSettings;
    }

    public Map<String, Object> getException() {
        return exception;
    }

    public void setException(Map<String, Object> exception) {
        this.exception = exception;
    }
}
