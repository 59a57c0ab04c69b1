/*
 * Keeps one display location's settings and its daily show counter, and decides in inLimit whether
 * a firework may show there at a given time. The count lives both in showCount and as a day-tagged
 * string in dayCount, which is checked against the static day origin date that all locations
 * share. initDayShowCount rebuilds showCount from that string for a loaded list, and setters raise
 * the class-wide changed flag.
 */
package com.ximalaya.ting.android.firework.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.firework.FireworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Location extends Model {
    public String name;
    public int locationId;
    /**
     * Maximum shows per day; a negative value lifts the daily cap in inLimit.
     */
    public int limitCount;
    /**
     * Minimum gap after lastShowTime: a last show at T and 60000 here block every call before
     * T+60000, even when limitCount is negative.
     */
    public long intervalMilliSeconds;
    public List<Integer> planIds = new ArrayList<>();
    private int locationType;
    public String value;
    public boolean ignoreGlobalFrequence;
    private int showCount;
    /**
     * Holds "D:N", count N tagged with its day D, so a count kept from an earlier day can be told
     * apart and dropped.
     */
    private String dayCount;
    /**
     * Zero means never shown and skips the interval check in inLimit.
     */
    private long lastShowTime;
    /**
     * 记录运营位展示日期，相对时间，一天划分，这里的一天是一个自然天
     */
    private static long date = Location.getOneDayOriginTime();
    /**
     * 当有一些计数被修改时置为 true, 在恰当时机触发保存后置为 false
     */
    private static boolean changed;

    public boolean isLogicEventLocation() {
        return locationType == LOCATION_TYPE_LOGIC;
    }

    public boolean isClickEventLocation() {
        return locationType == LOCATION_TYPE_CLICK;
    }

    public boolean isPageLocation() {
        return locationType == LOCATION_TYPE_PAGE;
    }

    /**
     * 是否忽略全局触发频率
     */
    public boolean isIgnoreGlobalFrequence() {
        return ignoreGlobalFrequence;
    }

    private static final int LOCATION_TYPE_PAGE = 0;
    private static final int LOCATION_TYPE_CLICK = 1;
    private static final int LOCATION_TYPE_LOGIC = 2;

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        // The flag is static, so this marks the whole location set as needing a save, not just
        // this instance.
        this.changed = true;
        this.showCount = showCount;
        this.dayCount = date + ":" + showCount;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.changed = true;
        this.lastShowTime = lastShowTime;
    }

    /**
     * Takes newer settings; showCount, dayCount, lastShowTime, locationType and value keep their
     * current values, and a null argument changes nothing.
     */
    public void update(Location newLocation) {
        if (newLocation == null) {
            return;
        }
        this.intervalMilliSeconds = newLocation.intervalMilliSeconds;
        this.name = newLocation.name;
        this.limitCount = newLocation.limitCount;
        // The list object itself is shared with newLocation; null becomes an empty list.
        this.planIds = newLocation.planIds;
        if (planIds == null) {
            planIds = new ArrayList<>();
        }
        this.locationId = newLocation.locationId;
        this.ignoreGlobalFrequence = newLocation.ignoreGlobalFrequence;
    }

    public long getIntervalMilliSeconds() {
        return intervalMilliSeconds;
    }

    public int getLocationId() {
        return locationId;
    }

    /**
     * Keeps a stored count only if its day equals the current date: with date D, "D:4" gives 4,
     * while "E:4", "abc" or "D:x" give 0. dayCount is then rewritten with the current date.
     */
    public static synchronized void initDayShowCount(List<Location> locations) {
        if (locations == null || locations.size() <= 0)
            return;
        for (Location location : locations) {
            if (!TextUtils.isEmpty(location.dayCount)) {
                String[] countAndDay = location.dayCount.split(":");
                if (countAndDay.length != 2) {
                    location.showCount = 0;
                } else {
                    try {
                        // This local shadows the static date, hence Location.date below.
                        long date = Long.valueOf(countAndDay[0]);
                        if (date != Location.date) {
                            location.showCount = 0;
                        } else {
                            location.showCount = Integer.valueOf(countAndDay[1]);
                        }
                    } catch (Exception e) {
                        location.showCount = 0;
                    }
                }
            } else {
                location.showCount = 0;
            }
            location.dayCount = date + ":" + location.showCount;
        }
    }

    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean changed) {
        Location.changed = changed;
    }

    @Override
    public boolean inLimit(long currTime) {
        if (this.getLastShowTime() > 0 && this.getLastShowTime() + intervalMilliSeconds > currTime) {
            FireworkManager.getInstance().reportFireworkTrace("f_location", null, null, null, null, null, false, "14", "page interval limit: curr: " + currTime + " last: " + this.getLastShowTime(), this);
            return false;
        }
        if (limitCount < 0)
            return true;
        // The day rolls over only after 24h plus 3 to 10 random minutes, so with date at midnight
        // a call at 00:02 still counts toward the previous day. Rolling over resets the shared
        // date and this location's count; other locations reset theirs on their next check.
        if (currTime > date + 24 * 60 * 60 * 1000L + this.getRandomTime()) {
            date = getOneDayOriginTime();
            this.setShowCount(0);
            return true;
        } else if (currTime >= date && currTime <= date + 24 * 60 * 60 * 1000L) {
            if (dayCount != null && !dayCount.startsWith(date + ":"))
                this.setShowCount(0);
            if (showCount < limitCount)
                return true;
            FireworkManager.getInstance().reportFireworkTrace("f_location", null, null, null, null, null, false, "14", "page count limit: show: " + showCount, this);
            return false;
        } else {
            FireworkManager.getInstance().reportFireworkTrace("f_location", null, null, null, null, null, false, "14", "time error : curr: " + currTime + " this day: " + date, this);
            return false;
        }
    }

    /**
     * 生成随机时间, 3分钟到10分钟之间
     */
    private long getRandomTime() {
        // nextInt gives 0 to 599999, the modulo trims it to 0 to 420000, and the offset moves it
        // to 180000 to 600000 ms.
        return new Random(System.currentTimeMillis()).nextInt(10 * 60 * 1000) % (7 * 60 * 1000 + 1)
                + 3 * 60 * 1000;
    }

}
