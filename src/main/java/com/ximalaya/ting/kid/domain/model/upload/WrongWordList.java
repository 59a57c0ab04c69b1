/*
 * Wraps the indices of wrongly read words. The setter stores a private copy, while the getter
 * hands out that copy itself.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import java.util.ArrayList;
import java.util.List;

public class WrongWordList {

    /**
     * 错误字词的索引值
     */
    private List<Integer> wrongWords;

    public List<Integer> getWrongWords() {
        return wrongWords;
    }

    /**
     * The ArrayList copy constructor throws NullPointerException on null, so callers must pass a
     * list, even an empty one.
     */
    public void setWrongWords(List<Integer> wrongWords) {
        this.wrongWords = new ArrayList<>(wrongWords);
    }
}
