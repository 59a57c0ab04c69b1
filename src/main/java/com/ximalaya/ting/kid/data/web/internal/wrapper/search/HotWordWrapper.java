/*
 * One trending search word with its level, type and link, passed to the HotWord constructor in
 * that same order: word, level, type, link.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.search.HotWord;

public class HotWordWrapper implements Convertible<HotWord> {
    public String hotWord;
    public int hotLevel;
    public int type;
    public String linkUrl;

    @Override
    public HotWord convert() {
        return new HotWord(hotWord, hotLevel, type, linkUrl);
    }
}
