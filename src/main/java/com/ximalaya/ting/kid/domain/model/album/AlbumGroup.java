/*
 * A named, identified group of entries, each holding a title, an image address and a sort value,
 * all set once through the constructors. AlbumDetail carries one as rankShow. The entries list is
 * stored as given, with no copy or null check.
 */
package com.ximalaya.ting.kid.domain.model.album;

import java.util.List;

public class AlbumGroup {

    private List<Entry> entries;
    private long groupId;
    private String groupName;

    public AlbumGroup(List<Entry> entries, long groupId, String groupName) {
        this.entries = entries;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public static class Entry {
        private String title;
        private String imageUrl;
        private int sortOrder;

        public Entry(String title, String imageUrl, int sortOrder) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.sortOrder = sortOrder;
        }
    }

}
