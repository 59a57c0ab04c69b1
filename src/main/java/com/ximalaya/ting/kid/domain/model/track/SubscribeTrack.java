/*
 * Carries a subscribed track as a flat serializable record. It places the record's own fields (id,
 * title, duration, paid and try-out flags, shelf status, two audio sizes, VIP type, number, delete
 * flag) next to album-level fields such as title, intro, cover, tags and paid flag. All state is
 * set through plain setters with no validation. The derived checks read integer codes: VIP looks
 * at recordVipType, shelf status at recordStatus, and rich intro at hasRichIntro.
 */
package com.ximalaya.ting.kid.domain.model.track;

import com.ximalaya.ting.kid.domain.model.common.Tag;

import java.io.Serializable;
import java.util.List;

public class SubscribeTrack implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The recordStatus value that marks a record as off-shelf.
	 */
	public static final int TRACK_OUT_OF_STOCK = 0;

	private long recordId;
	private String recordTitle;
	private long trackId;
	private long albumId;//外层albumId
	private long sourceId;//外层sourceId
	private long albumUid;//所属专辑uid

	private long recordDuration;//录音时长
	private int recordIsPaid;
	private boolean recordIsTryOut;
	private int recordStatus;
	private int recordAacv164Size;
	private int recordAacv224Size;
	private int recordVipType;

	private String title;//专辑标题
	private String shortIntro;//专辑简介
	private String coverPath;//专辑封面
	private boolean isPaid;//是否需要购买
	private List<Tag> tags;
	private String playPath;
	private int hasRichIntro;

	private int vipType;
	private int recordNo;
	private int playCount;
	private boolean recordIsDelete;
    
	/**
	 * Reads recordVipType, not vipType; only the value 1 counts as VIP.
	 */
	public boolean isVip(){
		return recordVipType == 1;
	}
	
	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}
	
	public long getAlbumUid() {
		return albumUid;
	}

	public void setAlbumUid(long albumUid) {
		this.albumUid = albumUid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortIntro() {
		return shortIntro;
	}

	public void setShortIntro(String shortIntro) {
		this.shortIntro = shortIntro;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getRecordTitle() {
		return recordTitle;
	}

	public void setRecordTitle(String recordTitle) {
		this.recordTitle = recordTitle;
	}

	public long getRecordDuration() {
		return recordDuration;
	}

	public void setRecordDuration(long recordDuration) {
		this.recordDuration = recordDuration;
	}

	public int getRecordIsPaid() {
		return recordIsPaid;
	}

	public void setRecordIsPaid(int recordIsPaid) {
		this.recordIsPaid = recordIsPaid;
	}

	public boolean getRecordIsTryOut() {
		return recordIsTryOut;
	}

	public void setRecordIsTryOut(boolean recordIsTryOut) {
		this.recordIsTryOut = recordIsTryOut;
	}

	public int getRecordStatus() {
		return recordStatus;
	}

    /**
     * A freshly constructed object has recordStatus 0, so it reports off-shelf until
     * setRecordStatus gives it another value.
     */
    public boolean isOutOfShelf() {
        // TRACK_OUT_OF_STOCK 0 下架
        return recordStatus == TRACK_OUT_OF_STOCK;
    }

	public void setRecordStatus(int recordStatus) {
		this.recordStatus = recordStatus;
	}
	
	public boolean isPaid() {
		return isPaid;
	}

	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	/**
	 * Returns the same field as getRecordIsTryOut; both accessor names read recordIsTryOut.
	 */
	public boolean isRecordIsTryOut() {
		return recordIsTryOut;
	}

	public int getRecordAacv164Size() {
		return recordAacv164Size;
	}

	public void setRecordAacv164Size(int recordAacv164Size) {
		this.recordAacv164Size = recordAacv164Size;
	}

	public int getRecordAacv224Size() {
		return recordAacv224Size;
	}

	public void setRecordAacv224Size(int recordAacv224Size) {
		this.recordAacv224Size = recordAacv224Size;
	}
	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public int getRecordNo() {
		return recordNo;
	}

	public void setRecordNo(int recordNo) {
		this.recordNo = recordNo;
	}

	public int getRecordVipType() {
		return recordVipType;
	}

	public void setRecordVipType(int recordVipType) {
		this.recordVipType = recordVipType;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isRecordIsDelete() {
		return recordIsDelete;
	}

	public void setRecordIsDelete(boolean isDelete) {
		this.recordIsDelete = isDelete;
	}

	public String getPlayPath() {
		return playPath;
	}

	public void setPlayPath(String playPath) {
		this.playPath = playPath;
	}

	public int getVipType() {
		return vipType;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public void setHasRichIntro(int hasRichIntro) {
		this.hasRichIntro = hasRichIntro;
	}

	/**
	 * Only 1 counts as having a rich intro, and 0 or any other code returns false; getHasRichIntro
	 * returns the raw code instead.
	 */
	public boolean hasRichIntro() {
		return hasRichIntro == 1;
	}
	public int getHasRichIntro() {
		return hasRichIntro;
	}
}
