/*
 * Groups a strategy id with two int arrays of delays and block sizes; toString prints the array
 * contents through Arrays.toString, so a null array shows as null.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import java.util.Arrays;

/**
 * 分片上传策略
 */
public class Strategy {
    public long       strategyId;
    public int[]      delays;
    public int[]      blockSizes;

    @Override
    public String toString() {
        return "Strategy{" +
                "id=" + strategyId +
                ", delays=" + Arrays.toString(delays) +
                ", blockSizes=" + Arrays.toString(blockSizes) +
                '}';
    }
}
