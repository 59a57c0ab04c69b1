/*
 * Groups a uid and a babyId with a list of PlayRecordWrapper entries.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

@SuppressWarnings("unused")
public class BulkPlayRecord {

    public long uid;

    public long babyId;

    public List<PlayRecordWrapper> recordList;

}
