/*
 * A HomeSection with a show-title flag and four spacing values: top and bottom padding, and start
 * and end margin. Each is set through its own setter, while the inherited section data goes
 * through HomeSection's setters.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class HomeStyledSection extends HomeSection {

    private boolean showTitle;
    private int paddingTop;
    private int paddingBottom;
    private int marginStart;
    private int marginEnd;

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
    }

    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }
}
