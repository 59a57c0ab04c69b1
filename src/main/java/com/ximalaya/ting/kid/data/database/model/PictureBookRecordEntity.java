/*
 * Stores a picture book playback record as flat fields and maps it to and from the domain
 * PictureBookRecord, rebuilding the ResId from bookId.
 */
package com.ximalaya.ting.kid.data.database.model;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.record.PictureBookRecord;

/**
 * 绘本播放记录
 */
public class PictureBookRecordEntity implements Convertible<PictureBookRecord> {

    private long bookId;

    private int pageIndex;

    private boolean isComplete;

    private long occurTime;

    public PictureBookRecordEntity(long bookId, int pageIndex, boolean isComplete, long occurTime) {
        this.bookId = bookId;
        this.pageIndex = pageIndex;
        this.isComplete = isComplete;
        this.occurTime = occurTime;
    }

    public PictureBookRecordEntity() {
    }

    @Override
    public PictureBookRecord convert() {
        // The first ResId argument is always 1, whatever the stored record had; only bookId comes
        // from this entity.
        return new PictureBookRecord(
                new ResId(1, bookId),
                pageIndex,
                isComplete,
                occurTime);
    }

    public static PictureBookRecordEntity from(PictureBookRecord record) {
        PictureBookRecordEntity entity = new PictureBookRecordEntity();
        // Only the id part of the ResId is kept, so its other value is not stored and becomes 1
        // again on convert.
        entity.bookId = record.getResId().getId();
        entity.pageIndex = record.getPageIndex();
        entity.isComplete = record.isComplete();
        entity.occurTime = record.getOccurTime();
        return entity;
    }

    public long getBookId() {
        return this.bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Keeps the Is prefix to match setIsComplete.
     */
    public boolean getIsComplete() {
        return this.isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public long getOccurTime() {
        return this.occurTime;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }
}
