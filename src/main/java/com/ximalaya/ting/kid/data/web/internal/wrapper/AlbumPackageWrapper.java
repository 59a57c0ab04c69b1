/*
 * Converts a theme id, name and album list into an AlbumPackage, converting each album. A null
 * album list stays null.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.AlbumPackage;

import java.util.List;

@SuppressWarnings("unused")
public class AlbumPackageWrapper implements Convertible<AlbumPackage> {

    public long themeId;

    public String themeName;

    public List<AlbumWrapper> albumList;

    @Override
    public AlbumPackage convert() {
        return new AlbumPackage(themeId, themeName, BaseWrapper.bulkConvert(albumList));
    }
}
