/*
 * A named, identified group of albums that serves as one column item.
 */
package com.ximalaya.ting.kid.domain.model.column;

import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.common.Name;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AlbumPackage extends Name implements ColumnItem, Serializable {
    public final List<Album> albums;

    public AlbumPackage(long id, String name, List<Album> albums) {
        super(id, name);
        // Stores a read-only view over the caller's list rather than a copy. A null list throws
        // NullPointerException here.
        this.albums = Collections.unmodifiableList(albums);
    }
}
