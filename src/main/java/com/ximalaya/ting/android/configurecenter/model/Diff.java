/*
 * Model of the server's diff answer: a map from group name to that group's changes, each with its
 * new version, item count, refresh flag and lists of added, updated and deleted items. Once the
 * object is filled in, parseDiffItems gathers the three lists into one map keyed by list name.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.collection.ArrayMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's changes since the versions the client sent, by group name.
 */
public class Diff {

    public ArrayMap<String, DiffData> diff;

    /**
     * The changes of one group.
     */
    public static class DiffData {

        public transient String groupName;

        public int version;

        /**
         * Number of items the group holds on the server; negative when not sent.
         */
        public int itemNum = -1;

        public boolean refresh;

        public List<Item> addItems;

        public List<Item> updateItems;

        public List<Item> deleteItems;

        /**
         * The three change lists under the keys "addItems", "updateItems" and "deleteItems".
         */
        public transient Map<String, List<Item>> diffItems;

        /**
         * Builds a new map on each call, dropping anything put there before. A null list gets no
         * key, so a group that has only deletions yields a map holding just "deleteItems".
         */
        public void parseDiffItems() {
            diffItems = new HashMap<>();
            if (addItems != null) {
                diffItems.put("addItems", addItems);
            }
            if (updateItems != null) {
                diffItems.put("updateItems", updateItems);
            }
            if (deleteItems != null) {
                diffItems.put("deleteItems", deleteItems);
            }
        }
    }
}
