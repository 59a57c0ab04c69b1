/*
 * A link and cover path pair; YouZanBlock holds a list of these.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class HomeYouZanImage {

    public String link;
    public String coverPath;
}
