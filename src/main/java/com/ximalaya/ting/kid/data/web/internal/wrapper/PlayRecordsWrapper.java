/*
 * Response envelope whose data content lists play records as PlayRecordM database model objects.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.database.model.PlayRecordM;

import java.util.List;

@SuppressWarnings("unused")
public class PlayRecordsWrapper extends BaseWrapper<PlayRecordsWrapper.Data> {

    public static class Data {
        public List<PlayRecordM> content;
    }

}
