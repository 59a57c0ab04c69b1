/*
 * Turns a scene playlist response into a ScenePlaylist, reading the payload from the inherited
 * data field. The nested track wrappers are converted together through BaseWrapper's bulkConvert
 * helper, which goes through SceneTrackWrapper.convert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.scene;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;

import java.util.List;

public class ScenePlaylistWrapper extends BaseWrapper<ScenePlaylistWrapper.Data> implements Convertible<ScenePlaylist> {

    @Override
    public ScenePlaylist convert() {
        // The constructor takes id, name, tracks, typeId, categoryId in that order, and the last
        // two are both longs, so swapping them would still compile.
        return new ScenePlaylist(data.tingListId, data.tingListName,
                bulkConvert(data.tingListRecordList), data.typeId, data.categoryId);
    }

    public static class Data {
        public long tingListId;
        public String tingListName;
        public long typeId;
        public long categoryId;
        public List<SceneTrackWrapper> tingListRecordList;
    }
}
