/*
 * A ranked group with title and subtitle, filled only through setters. items is an untyped list,
 * so readers must check each element's type.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.List;

public class Highlight {

    private int rank;
    private String title;
    private String subtitle;
    private List<Object> items;

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
