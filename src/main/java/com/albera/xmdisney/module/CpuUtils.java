/*
 * Samples Linux /proc counters to turn cumulative CPU tick counts into usage percentages, plus
 * helpers for the process name, reading a text file and decimal arithmetic. System-wide usage in
 * getCpuUsage keeps its baseline in static fields shared by every caller, so its first call only
 * records a baseline and returns 0. Per-process usage keeps its baseline in each instance, so two
 * callers tracking the same pid should use separate instances. Each usage value is the change in
 * busy ticks since the previous call, divided by the change in total ticks, scaled to 100 by div.
 */
package com.albera.xmdisney.module;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigDecimal;

public class CpuUtils {
    /**
     * True until the first getCpuUsage call. It is cleared before the file is read, so a failed
     * first read still leaves later calls in delta mode.
     */
    private static boolean initCpu = true;
    private static double oldIdle;
    private static double oldCpu;
    /**
     * Last utime plus stime seen, kept for getJif even when the pid is negative.
     */
    private double processJif = 0;
    private double pCpu = 0;
    private double pUTime = 0;
    private double pSTime = 0;
    private double aCpu = 0;
    private double oldProcessCpu = 0;
    private double oldACpu = 0;
    private static int sMyPid;
    private static String sProcessName;

    public CpuUtils() {
        initCpuData();
    }

    /**
     * Casting truncates toward zero, so a fractional tick count is dropped.
     */
    long getJif() {
        return (long) processJif;
    }

    /**
     * Fields are read from index 2 on: index 5 counts as idle, and indexes 2 to 4 and 6 to 8 count
     * as busy.
     */
    public static double getCpuUsage() {
        if (initCpu) {
            initCpu = false;
            RandomAccessFile procStat = null;
            try {
                procStat = new RandomAccessFile("/proc/stat", "r");
                String line = procStat.readLine();
                String[] temp = line.split(" ");
                oldIdle = Double.parseDouble(temp[5]);
                oldCpu = Double.parseDouble(temp[2]) + Double.parseDouble(temp[3])
                        + Double.parseDouble(temp[4]) + Double.parseDouble(temp[6])
                        + Double.parseDouble(temp[8]) + Double.parseDouble(temp[7]);
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeRandomAccessFile(procStat);
            }
        } else {
            RandomAccessFile rafProcess = null;
            double cpuUsage = 0;
            try {
                rafProcess = new RandomAccessFile("/proc/stat", "r");
                String cpuStatsHead = rafProcess.readLine();
                String[] cpuStats = cpuStatsHead.split(" ");

                double newIdle = Double.parseDouble(cpuStats[5]);
                double newCpu = Double.parseDouble(cpuStats[2]) + Double.parseDouble(cpuStats[3]) + Double
                        .parseDouble(cpuStats[4]) + Double.parseDouble(cpuStats[6]) + Double.parseDouble(cpuStats[8])
                        + Double.parseDouble(cpuStats[7]);

                // Worked case: busy goes from 1000 to 1100 and idle from 3000 to 3300, so the
                // total change is 400 and usage is 100*100/400 = 25.00. A zero change skips the
                // division and returns 0.
                if (0 != (newCpu + newIdle - (oldIdle + oldCpu))) {
                    cpuUsage = div((newCpu - oldCpu) * 100, (newCpu + newIdle - (oldIdle + oldCpu)), 2);
                    if (cpuUsage < 0d) {
                        cpuUsage = 0;
                    }
                    if (cpuUsage > 100d) {
                        cpuUsage = 100;
                    }
                }
                // The baselines advance on every successful read, so each result covers only the
                // time since the previous call.
                oldCpu = newCpu;
                oldIdle = newIdle;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeRandomAccessFile(rafProcess);
            }
            return cpuUsage;
        }
        return 0;
    }

    /**
     * Returns three strings, which stay null if the file is missing, unreadable or empty. Indexes
     * 13 and 14 of the space-split line are taken as user and system ticks.
     */
    public String[] getProcessCpuAction(int pid) {
        String procStat = "/proc/" + pid + "/stat";
        File procFileStat = new File(procStat);
        String[] procStats = new String[3];
        if (procFileStat.exists() && procFileStat.canRead()) {
            BufferedReader reader = null;
            try {
                FileReader fileReader = new FileReader(procFileStat);
                reader = new BufferedReader(fileReader, 8192);
                String line = reader.readLine();
                if (line != null) {
                    String[] fields = line.split(" ");
                    procStats[0] = fields[1];
                    procStats[1] = fields[13];
                    procStats[2] = fields[14];
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            closeReader(reader);
        }
        return procStats;
    }

    /**
     * Returns every space-split field of the first /proc/stat line, or seven nulls when the file
     * cannot be read.
     */
    public String[] getCpuAction() {
        File cpuFileStat = new File("/proc/stat");
        String[] cpuStats = new String[7];
        if (cpuFileStat.exists() && cpuFileStat.canRead()) {
            BufferedReader reader = null;

            try {
                FileReader fileReader = new FileReader(cpuFileStat);
                reader = new BufferedReader(fileReader, 8192);
                String line = reader.readLine();
                if (line != null) {
                    cpuStats = line.split(" ");
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            closeReader(reader);
        }
        return cpuStats;
    }

    /**
     * Resets only the delta baselines. pUTime, pSTime and processJif keep their field defaults.
     */
    private void initCpuData() {
        oldProcessCpu = 0;
        pCpu = 0;
        oldACpu = 0;
        aCpu = 0;
    }

    /**
     * The first call on a new instance compares against zero baselines, so it gives the share of
     * ticks accumulated since boot rather than a recent rate.
     */
    public double getProcessCpuUsage(int pid) {
        double processCpu = 0;
        if (pid >= 0) {
            String[] procStats = getProcessCpuAction(pid);
            if (procStats != null) {
                if (procStats[1] != null) {
                    // If a field is null, the value from the previous reading is kept, so pCpu can
                    // repeat a stale figure.
                    pUTime = Double.parseDouble(procStats[1]);
                }
                if (procStats[2] != null) {
                    pSTime = Double.parseDouble(procStats[2]);
                }
                pCpu = pUTime + pSTime;
            }
            String[] cpuStats = getCpuAction();
            if (cpuStats != null) {
                aCpu = 0;
                // Sums every field from index 2 to get total ticks. Index 1 is skipped because it
                // is never numeric for this line.
                for (int i = 2; i < cpuStats.length; ++i) {
                    if (cpuStats[i] != null) {
                        aCpu += Double.parseDouble(cpuStats[i]);
                    }
                }
            }
            if (aCpu - oldACpu != 0) {
                // Worked case: process ticks go from 500 to 530 and total ticks from 100000 to
                // 100600, giving 30*100/600 = 5.00. Only negative results are clamped; there is no
                // upper cap.
                processCpu = div((pCpu - oldProcessCpu) * 100, (aCpu - oldACpu), 2);
                if (processCpu < 0) {
                    processCpu = 0;
                }
            }
            oldProcessCpu = pCpu;
            oldACpu = aCpu;
        }
        processJif = pCpu;
        return processCpu;
    }

    public double getOldACpu() {
        return oldACpu;
    }

    /**
     * Refreshes the tick count without touching the baselines, so it does not affect the next
     * getProcessCpuUsage result.
     */
    public double getProcessCpuJif(int pid) {
        if (pid >= 0) {
            String[] procStats = getProcessCpuAction(pid);
            if (procStats != null) {
                if (procStats[1] != null) {
                    pUTime = Double.parseDouble(procStats[1]);
                }
                if (procStats[2] != null) {
                    pSTime = Double.parseDouble(procStats[2]);
                }
                pCpu = pUTime + pSTime;
            }
        }
        processJif = pCpu;
        return processJif;
    }

    public double getpUTime() {
        return pUTime;
    }

    public double getpSTime() {
        return pSTime;
    }

    public static void closeRandomAccessFile(RandomAccessFile raf) {
        if (null != raf) {
            try {
                raf.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * 精确乘法运算
     */
    public static double mul(double v1, double v2) {
        // Building from Double.toString uses the decimal form, so 0.1 times 3 gives 0.3 instead of
        // 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        try {
            return b1.multiply(b2).doubleValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        try {
            // ROUND_DOWN truncates toward zero, so div(2, 3, 2) is 0.66. A zero divisor throws
            // ArithmeticException, which is caught, and the method returns 0.
            return b1.divide(b2, scale, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * The name is cached only after a non-empty read. A failed read returns null and is retried on
     * the next call.
     */
    public static String getProcessName() {
        if (!TextUtils.isEmpty(sProcessName))
            return sProcessName;

        if (sMyPid == 0) {
            sMyPid = android.os.Process.myPid();
        }

        byte[] buffer = new byte[128];
        FileInputStream is = null;
        try {
            is = new FileInputStream("/proc/" + sMyPid + "/cmdline");
            int len = is.read(buffer);
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    // A signed byte is <= 0 for NUL and for every byte at or above 128, so the
                    // name stops at the first NUL or non-ASCII byte. Because cmdline separates
                    // arguments with NUL, only the first argument is kept, up to 128 bytes.
                    if ((buffer[i] & 0xFF) > 128 || buffer[i] <= 0) {
                        len = i;
                        break;
                    }
                }
                // Decoded with the platform default charset. Only ASCII bytes remain at this
                // point, so the result does not depend on that charset.
                sProcessName = new String(buffer, 0, len);
            }
        } catch (Exception ex) {
            Log.e("GetProcessName", "getProcessNameInternal exception:" + ex.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }
        return sProcessName;
    }


    /**
     * The file is closed in the finally block even when reading throws, and the IOException still
     * reaches the caller.
     */
    public static String getStringFromFile(String filePath) throws IOException {
        File fl = new File(filePath);
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fl);
            String ret = convertStreamToString(fin);
            return ret;
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
    }

    private static String convertStreamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            // readLine strips CR, LF and CRLF line endings, and each line gets a single '\n'. So
            // non-empty output always ends with a newline, and Windows line endings become '\n'.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return sb.toString();
    }
}
