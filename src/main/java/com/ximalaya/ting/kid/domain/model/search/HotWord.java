/*
 * Immutable trending search word with its level, type and link, all fixed at construction and
 * stored as given.
 */
package com.ximalaya.ting.kid.domain.model.search;

/**
 * A trending search word, with its heat level, type and link.
 */
public class HotWord {

    private final String word;
    private final int level;
    private final int type;
    private final String linkUrl;

    public HotWord(String word, int level, int type, String linkUrl) {
        this.word = word;
        this.level = level;
        this.type = type;
        this.linkUrl = linkUrl;
    }
}
