/*
 * Immutable reading-progress record for a picture book. It is keyed by resource id through
 * RecordWithResId, so it can be handled alongside other per-resource records.
 */
package com.ximalaya.ting.kid.domain.model.record;

import com.ximalaya.ting.kid.domain.model.ResId;

/**
 * How far a picture book was read: the page reached, whether it was finished, and when.
 */
public class PictureBookRecord implements RecordWithResId {

    private final ResId resId;
    private final int pageIndex;
    /**
     * Kept separately from pageIndex, so a finished book is known without knowing its page count.
     */
    private final boolean complete;
    private final long occurTime;

    public PictureBookRecord(ResId resId, int pageIndex, boolean complete, long occurTime) {
        this.resId = resId;
        this.pageIndex = pageIndex;
        this.complete = complete;
        this.occurTime = occurTime;
    }

    @Override
    public ResId getResId() {
        return resId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isComplete() {
        return complete;
    }

    public long getOccurTime() {
        return occurTime;
    }
}
