/*
 * Envelope for the hot word list; the inherited data holds HotWordWrapper items for callers to
 * convert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

import java.util.List;

public class HotWordsWrapper extends BaseWrapper<HotWordsWrapper.Data> {

    public static class Data {
        public List<HotWordWrapper> hotWordList;
    }
}
