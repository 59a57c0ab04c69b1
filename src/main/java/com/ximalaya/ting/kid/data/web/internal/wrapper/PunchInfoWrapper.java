/*
 * Turns a sign-in activity response into a PunchInfo for a given uid. The start and end date
 * strings are parsed with the shared slash-separated year/month/day format.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.userdata.PunchInfo;

import java.text.SimpleDateFormat;

public class PunchInfoWrapper extends BaseWrapper<PunchInfoWrapper.Data> {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    public static class Signs {
        public long albumId;
        public String albumCoverPath;
        public String startTime;
        public String endTime;
        public int signStatus;
        public int userProcessStatus;
        public int activityStatus;
        public int needReadTime;
        public int albumType;

    }

    public static class Data {
        public Signs albumSignDetail;
        public long querySignTime;
    }

    public PunchInfo toPunchInfo(long uid) throws Exception {
        // An album id of zero or below means no activity, and the method throws instead of
        // building; data and albumSignDetail must be set.
        if (data.albumSignDetail.albumId <= 0) {
            throw new Exception("no activity attached!");
        }

        // If the start date fails to parse, both values stay at Long.MAX_VALUE. If only the end
        // date fails, the start is kept and the end stays at Long.MAX_VALUE. The failure itself is
        // swallowed.
        long startTimeMillis = Long.MAX_VALUE;
        long endTimeMillis = Long.MAX_VALUE;

        try {
            Data originData = data;
            startTimeMillis = DATE_FORMAT.parse(originData.albumSignDetail.startTime).getTime();
            endTimeMillis = DATE_FORMAT.parse(originData.albumSignDetail.endTime).getTime();
        } catch (Throwable ignored) {
        }

        // signStatus fills three flags in turn: 1 gives true, true, true; 2 gives false, false,
        // false; 0 gives true, false, false. The eighth and tenth arguments are always 0.
        return new PunchInfo(
                data.albumSignDetail.albumId,
                uid,
                data.albumSignDetail.albumCoverPath,
                data.albumSignDetail.activityStatus,
                data.albumSignDetail.signStatus != 2,
                data.albumSignDetail.signStatus == 1,
                data.albumSignDetail.signStatus == 1,
                0,
                data.albumSignDetail.userProcessStatus,
                0,
                data.albumSignDetail.needReadTime,
                data.querySignTime,
                startTimeMillis,
                endTimeMillis,
                data.albumSignDetail.albumType);
    }

}
