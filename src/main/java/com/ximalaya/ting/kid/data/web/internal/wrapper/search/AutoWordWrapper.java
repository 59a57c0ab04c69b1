/*
 * Converts a search suggestion response into an AutoWord holding the matching albums and tracks
 * with their counts and last-page flags. convert reads the inherited data payload, copies the
 * scalar values, then converts the two nested lists through SearchAlbumWrapper and
 * SearchTrackWrapper. The nested classes exist to be filled from the response and converted here.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.search.AutoWord;
import com.ximalaya.ting.kid.domain.model.search.SearchAlbum;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;

import java.util.List;

public class AutoWordWrapper extends BaseWrapper<AutoWordWrapper.Data> implements Convertible<AutoWord> {
    @Override
    public AutoWord convert() {
        // The local copy keeps the reads below short. The field is read once, so every value comes
        // from the same Data instance.
        Data data = this.data;

        AutoWord autoWord = new AutoWord();
        autoWord.setKeyValue(data.keyValue);
        autoWord.setAlbumTotalCount(data.albumTotalCount);
        autoWord.setAlbumIsLast(data.albumIsLast);
        autoWord.setRecordTotalCount(data.recordTotalCount);
        autoWord.setRecordIsLast(data.recordIsLast);
        // Albums and records are converted separately. Each element of albumList goes through
        // SearchAlbumWrapper.convert and each element of recordList through
        // SearchTrackWrapper.convert.
        autoWord.setAlbumList(bulkConvert(data.albumList));
        autoWord.setRecordList(bulkConvert(data.recordList));
        return autoWord;
    }

    /**
     * The fields are package-private with no setters, so only code in this package or a
     * deserializer that writes fields directly can fill them.
     */
    public static class Data {
        String keyValue;
        int albumTotalCount;
        boolean albumIsLast;
        int recordTotalCount;
        boolean recordIsLast;
        List<SearchAlbumWrapper> albumList;
        List<SearchTrackWrapper> recordList;
    }

    /**
     * Being static, this class can be created without an enclosing AutoWordWrapper; it maps one
     * album hit field by field.
     */
    public static class SearchAlbumWrapper implements Convertible<SearchAlbum> {
        int totalRecordCount;
        long albumUid;
        long albumId;
        String title;
        String coverPath;
        int vipType;
        String shortIntro;
        int playCount;
        int labelType;
        int albumPlayCount;
        int albumType;
        String albumTitle;
        int trackCount;
        /**
         * isRead is passed to setRead, so the domain side drops the "is" prefix.
         */
        boolean isRead;

        @Override
        public SearchAlbum convert() {
            SearchAlbum searchAlbum = new SearchAlbum();
            searchAlbum.setAlbumId(albumId);
            searchAlbum.setAlbumUid(albumUid);
            searchAlbum.setCoverPath(coverPath);
            searchAlbum.setPlayCount(playCount);
            searchAlbum.setShortIntro(shortIntro);
            searchAlbum.setTitle(title);
            searchAlbum.setTrackCount(trackCount);
            searchAlbum.setVipType(vipType);
            searchAlbum.setLabelType(labelType);
            searchAlbum.setAlbumPlayCount(albumPlayCount);
            searchAlbum.setTotalRecordCount(totalRecordCount);
            searchAlbum.setRead(isRead);
            searchAlbum.setAlbumTitle(albumTitle);
            searchAlbum.setAlbumType(albumType);
            return searchAlbum;
        }
    }

    /**
     * Unlike SearchAlbumWrapper, this class is not static, so each instance is tied to an
     * enclosing AutoWordWrapper instance.
     */
    public class SearchTrackWrapper implements Convertible<SearchTrack> {

        long recordId;
        String recordTitle;
        long recordDuration;
        long albumId;
        String albumTitle;
        long trackId;
        int hasRichIntro;
        /**
         * isClass maps to setClass, and courseId is copied alongside it unchanged.
         */
        boolean isClass;
        long courseId;

        @Override
        public SearchTrack convert() {
            SearchTrack track = new SearchTrack();
            track.setRecordId(recordId);
            track.setRecordTitle(recordTitle);
            track.setRecordDuration(recordDuration);
            track.setAlbumId(albumId);
            track.setAlbumTitle(albumTitle);
            track.setTrackId(trackId);
            track.setHasRichIntro(hasRichIntro);
            track.setClass(isClass);
            track.setCourseId(courseId);
            return track;
        }
    }
}
