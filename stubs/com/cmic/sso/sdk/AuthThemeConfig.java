// Stand-in for the China Mobile (CMIC) one-key sign-in SDK (not served): the theme of its sign-in page.
package com.cmic.sso.sdk;

public class AuthThemeConfig {
    /**
     * These defaults are fixed in this stub; the SDK lets the app set them through its
     * AuthThemeConfig.Builder.
     */
    private int navColor = 0xff0086d0;
    private int clauseColor = 0xff0086d0;
    private int navTextColor = 0xffffffff;
    private int navTextSize = 17;
    private int navReturnImgWidth = 25;
    private int navReturnImgHeight = 25;

    public int getNavColor() {
        return navColor;
    }

    public int getClauseColor() {
        return clauseColor;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    /** In sp. */
    public int getNavTextSize() {
        return navTextSize;
    }

    /** In dp. */
    public int getNavReturnImgWidth() {
        return navReturnImgWidth;
    }

    /** In dp. */
    public int getNavReturnImgHeight() {
        return navReturnImgHeight;
    }
}
