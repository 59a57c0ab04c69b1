/*
 * Holds one text value, set only through setText.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class InfoCard {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
