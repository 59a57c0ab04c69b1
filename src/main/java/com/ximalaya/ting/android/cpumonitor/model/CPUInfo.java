/*
 * Plain value holder for one CPU sample: user time, system time, total jiffies and a usage figure.
 * toString prints all four.
 */
package com.ximalaya.ting.android.cpumonitor.model;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class CPUInfo
{
    public double utime;

    public double stime;

    public double totalJiff;

    public double usage;

    /**
     * Takes its arguments as totalJiff, utime, stime, usage, which is not the field order, so
     * callers must pass them in this order.
     */
    public CPUInfo(double totalJiff, double utime, double stime, double usage)
    {
        this.totalJiff = totalJiff;
        this.utime = utime;
        this.stime = stime;
        this.usage = usage;
    }

    @Override
    public String toString()
    {
        AppMethodBeat.i(24261);
        String toString = "CPUInfo{" +
                "utime=" + utime +
                ", stime=" + stime +
                ", totalJiff=" + totalJiff +
                ", usage=" + usage +
                '}';
        AppMethodBeat.o(24261);
        return toString;
    }
}
