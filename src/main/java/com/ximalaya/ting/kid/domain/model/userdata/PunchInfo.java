/*
 * Immutable snapshot of a user's check-in state for one album's punch activity, with every field
 * fixed at construction. It carries both the overall flags and today's flags, the count of signed
 * days, the read time against the read time needed, and the activity's start and end times.
 */
package com.ximalaya.ting.kid.domain.model.userdata;

/**
 * The user's state in an album's daily check-in (punch) activity.
 */
public class PunchInfo {

    private final long albumId;
    private final long uid;
    private final String albumCoverPath;
    private final int activityStatus;
    private final boolean signed;
    private final boolean signedToday;
    private final boolean finishedToday;
    private final int signedDays;
    private final int userProcessStatus;
    /**
     * Paired with needReadTime. This class stores both as given and neither compares them nor
     * derives finishedToday from them.
     */
    private final int readTime;
    private final int needReadTime;
    private final long querySignTime;
    private final long startTime;
    private final long endTime;
    private final int albumType;

    /**
     * Arguments are positional and many share a type, so their order must match the fields. The
     * compiler will not catch signedToday and finishedToday swapped, or startTime and endTime.
     */
    public PunchInfo(long albumId, long uid, String albumCoverPath, int activityStatus,
                     boolean signed, boolean signedToday, boolean finishedToday, int signedDays,
                     int userProcessStatus, int readTime, int needReadTime, long querySignTime,
                     long startTime, long endTime, int albumType) {
        this.albumId = albumId;
        this.uid = uid;
        this.albumCoverPath = albumCoverPath;
        this.activityStatus = activityStatus;
        this.signed = signed;
        this.signedToday = signedToday;
        this.finishedToday = finishedToday;
        this.signedDays = signedDays;
        this.userProcessStatus = userProcessStatus;
        this.readTime = readTime;
        this.needReadTime = needReadTime;
        this.querySignTime = querySignTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.albumType = albumType;
    }
}
