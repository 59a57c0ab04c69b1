/*
 * An upload strategy with an id plus per-step delays and block sizes. convert copies these into a
 * Strategy, and toString prints the arrays element by element.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.Strategy;

import java.util.Arrays;

public class StrategyWrapper implements Convertible<Strategy> {
    public long id;
    public int[] delays;
    public int[] blockSizes;

    @Override
    public String toString() {
        return "Strategy{" +
                "id=" + id +
                ", delays=" + Arrays.toString(delays) +
                ", blockSizes=" + Arrays.toString(blockSizes) +
                '}';
    }

    @Override
    public Strategy convert() {
        Strategy s = new Strategy();
        s.strategyId = id;
        // The arrays are assigned by reference, not copied, so the Strategy shares them with this
        // wrapper.
        s.delays = delays;
        s.blockSizes = blockSizes;
        return s;
    }
}
