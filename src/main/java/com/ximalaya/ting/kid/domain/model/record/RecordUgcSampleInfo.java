/*
 * Serializable result of a recorded reading sample: score text, wrong words, duration and ranking,
 * all read through getters. practiceType is the only field with a setter.
 */
package com.ximalaya.ting.kid.domain.model.record;

import java.io.Serializable;

public class RecordUgcSampleInfo implements Serializable {

    private int readType;

    private long recordId;

    private String scoreInfo;

    private String wrongWord;

    private int practiceType;

    private UgcRankInfo rankInfo;

    private long duration;

    public int getReadType() {
        return readType;
    }

    /**
     * True only for readType 1; every other value, including the default 0, counts as not read.
     */
    public boolean isRead() {
        return readType == 1;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getScoreInfo() {
        return scoreInfo;
    }

    public String getWrongWord() {
        return wrongWord;
    }

    public int getPracticeType() {
        return practiceType;
    }

    public void setPracticeType(int practiceType) {
        this.practiceType = practiceType;
    }

    public UgcRankInfo getRankInfo() {
        return rankInfo;
    }
}
