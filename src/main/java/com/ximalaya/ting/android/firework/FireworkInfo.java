/*
 * Holds one firework entry: identifiers, target page, URL and dialog title, plus timing values and
 * state flags that callers read and update. Only visible is an AtomicBoolean, so its reads and
 * writes are atomic across threads; every other field is plain and unsynchronized.
 */
package com.ximalaya.ting.android.firework;

import java.util.concurrent.atomic.AtomicBoolean;

public class FireworkInfo {
    public String fireworkId;
    public String pageName;
    public String name;
    public String url;
    public String dialogTitle;
    public int status;

    public long closeTime;
    public long expireTime;
    public long lastShowTime;
    private boolean ready;
    private boolean shown;
    private boolean closed;
    private int priority;

    /**
     * Starts false and changes only through setVisible.
     */
    private AtomicBoolean visible = new AtomicBoolean(false);

    public long beginTime;


    public String getFireworkId() {
        return fireworkId;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public boolean isReady() {
        return ready;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public int getPriority() {
        return priority;
    }

    public void setVisible(boolean visible) {
        this.visible.set(visible);
    }

    public boolean isVisible() {
        return visible.get();
    }
}
