/*
 * Holds an interval with inclusive begin and end bounds. Intervals compare by value, so two
 * instances with the same bounds are equal and hash alike.
 */
package com.ximalaya.ting.android.interactiveplayerengine.model;

public class DisplayTime {
    private long begin;
    private long end;

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Both bounds are inclusive and t widens to long: for begin 10 and end 20, contains(10) and
     * contains(20) are true and contains(21) is false.
     */
    public boolean contains(int t) {
        return t >= begin && t <= end;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DisplayTime) {
            DisplayTime other = (DisplayTime) obj;
            return other.begin == begin && other.end == end;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new Long(begin).hashCode() + new Long(end).hashCode();
    }
}
