/*
 * Read-only ranking result: a numeric rank plus a beat-info string, exposed only through getters.
 */
package com.ximalaya.ting.kid.domain.model.record;

import java.io.Serializable;

public class UgcRankInfo implements Serializable {

    private long readRank;

    private String beatInfo;


    public long getReadRank() {
        return readRank;
    }

    public String getBeatInfo() {
        return beatInfo;
    }

}
