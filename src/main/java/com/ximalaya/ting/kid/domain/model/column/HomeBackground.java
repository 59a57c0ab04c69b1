/*
 * A background type code and image address for the home page, set through setters.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class HomeBackground {

    private int type;
    private String imageUrl;

    public void setType(int type) {
        this.type = type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
