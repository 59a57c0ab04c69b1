/*
 * Plain holder for a uid, a babyId and brief record entries of track id, item id and type.
 * offLineSign starts at 1.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

@SuppressWarnings("unused")
public class BriefRecordsWrapper {

    public long uid;

    public long babyId;

    public List<BriefRecordWrapper> albumIdList;

    public int offLineSign = 1;

    public static class BriefRecordWrapper {

        public long trackId;

        public long itemId;

        public int type;

    }
}
