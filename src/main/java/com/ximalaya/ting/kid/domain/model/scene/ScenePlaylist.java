/*
 * Immutable playlist of a scene category, holding its tracks together with the type id and
 * category id it was constructed with.
 */
package com.ximalaya.ting.kid.domain.model.scene;

import java.util.List;

/**
 * The tracks of a scene category.
 */
public class ScenePlaylist {

    private final long id;
    private final String name;
    private final List<SceneTrack> tracks;
    private final long typeId;
    private final long categoryId;

    public ScenePlaylist(long id, String name, List<SceneTrack> tracks, long typeId, long categoryId) {
        this.id = id;
        this.name = name;
        this.tracks = tracks;
        this.typeId = typeId;
        this.categoryId = categoryId;
    }
}
