/*
 * Builds a Banner of fixed type 1 with no video, placing action in the link slot and url in the
 * cover slot.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.Banner;

@SuppressWarnings("unused")
public class BannerWrapper implements Convertible<Banner> {

    public long dataTypeId;

    public String action;

    public String url;

    public String dataType;

    @Override
    public Banner convert() {
        return new Banner(1, action, url, null, dataTypeId, dataType);
    }

}
