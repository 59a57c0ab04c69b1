/*
 * Plain holder for a page's url, title and orientation string, all preset.
 */
package com.albera.xmdisney.module.model;

public class WebPageInfo {
    public String url = "";
    public String title = "";
    public String screenOrientation = "1";
}
