/*
 * Maps a tag id and name straight onto a domain Tag through convert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.common.Tag;

public class TagWrapper implements Convertible<Tag> {
    public long tagId;
    public String name;

    @Override
    public Tag convert() {
        return new Tag(tagId, name);
    }
}
