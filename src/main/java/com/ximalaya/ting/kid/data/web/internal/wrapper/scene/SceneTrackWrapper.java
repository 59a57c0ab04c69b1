/*
 * Holds one track record of a scene playlist as deserialized fields and copies them into a
 * SceneTrack through its builder. ScenePlaylistWrapper converts lists of these, so this convert
 * runs once per record.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.scene;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.scene.SceneTrack;

public class SceneTrackWrapper implements Convertible<SceneTrack> {

    public long albumId;
    public String albumTitle;
    public String albumShortInfo;
    public long albumUid;
    public String albumCoverPath;
    public String title;
    public String viewTitle;
    public long trackSourceId;
    public int duration;
    public int no;
    public boolean isTryOut;
    public int vipType;
    public int hasRichIntro;
    public int status;

    @Override
    public SceneTrack convert() {
        // Each of the fourteen fields goes to its own builder method exactly once. A new field
        // needs both a member here and a matching with-call, or it is dropped without any error.
        return SceneTrack.builder()
                .withAlbumCoverPath(albumCoverPath)
                .withAlbumId(albumId)
                .withAlbumShortInfo(albumShortInfo)
                .withAlbumTitle(albumTitle)
                .withAlbumUid(albumUid)
                .withDuration(duration)
                .withTryOut(isTryOut)
                .withNo(no)
                .withHasRichIntro(hasRichIntro)
                .withStatus(status)
                .withTitle(title)
                .withTrackSourceId(trackSourceId)
                .withViewTitle(viewTitle)
                .withVipType(vipType)
                .build();
    }
}
