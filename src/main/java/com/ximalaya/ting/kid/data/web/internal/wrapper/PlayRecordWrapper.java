/*
 * Plain holder for one play record: ids, track title and index, length, break position, start and
 * end times, type and language.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

@SuppressWarnings("unused")
public class PlayRecordWrapper {

    public long recordId;

    public long itemId;

    public long trackId;

    public String trackTitle;

    public long length;

    public int breakSecond;

    public long endedAt;

    public int trackIndex;

    public long startedAt;

    public int type;

    public long language = 0;

}
