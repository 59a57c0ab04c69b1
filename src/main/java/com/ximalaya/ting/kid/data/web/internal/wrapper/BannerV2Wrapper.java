/*
 * Converts a banner entry into a Banner, passing the link, cover, video and data type fields
 * through.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Banner;

@SuppressWarnings("unused")
public class BannerV2Wrapper implements Convertible<Banner> {

    public String coverPath;

    public int type;

    public Banner.VideoObject videoObject;

    public String link;

    public int dataTypeId;

    public String dataType;

    @Override
    public Banner convert() {
        // A zero type, which is also the value when nothing is assigned, becomes 1: type 0 yields
        // 1, while type 3 stays 3.
        return new Banner(
                (type == 0) ? 1 : type,
                link,
                coverPath,
                videoObject,
                dataTypeId,
                dataType
        );
    }
}
