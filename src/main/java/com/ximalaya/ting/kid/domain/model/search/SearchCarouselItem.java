/*
 * Carries one title for the search box hint; the class itself exposes it only for reading.
 */
package com.ximalaya.ting.kid.domain.model.search;

/**
 * A rotating hint of the search box.
 */
public class SearchCarouselItem {

    private String title;

    public String getTitle() {
        return title;
    }
}
