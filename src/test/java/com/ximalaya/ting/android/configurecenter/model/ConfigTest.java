/*
 * Exercises the config model: typed reads from an Item, the checks Config.parseBatchDiffData makes
 * on a batch diff body, and Config.mergeCacheAndLocal applying a diff to an ArrayMap cache of
 * Groups. Each merge test builds a cache by hand and wraps the diff JSON with body() so that its
 * signature matches the signer. It then parses the body, merges it, and inspects the cache and the
 * two output lists. The refetch list collects group names to fetch in full, and the broken list
 * collects ExceptionGroup records for count mismatches. The last argument of mergeCacheAndLocal is
 * the attempt number, which decides whether a mismatch is acted on.
 */
package com.ximalaya.ting.android.configurecenter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /** Signs by joining the sorted values, so a changed body gives a different signature. */
    private final ICreateSignature signer = new ICreateSignature() {
        @Override
        public String createSignature(Map<String, String> params) {
            // Only the "json" entry counts: the result is "sig:" followed by that text. A body
            // whose parsed signature field reads "sig:" plus the same JSON therefore passes, and
            // any other prefix fails.
            return "sig:" + params.get("json");
        }

        @Override
        public Map<String, String> getRequestHeader() {
            return new HashMap<>();
        }

        @Override
        public Map<String, String> getRequestParams() {
            return new HashMap<>();
        }

        @Override
        public Map<String, String> getCommonSignatureElement() {
            return new HashMap<>();
        }

        @Override
        public void onLog(String type, String subType, Map<String, Object> data) {
        }
    };

    /**
     * Builds a bare Item; the metaType codes used here are 1 for a boolean, 2 for an int, 3 for a
     * float, 4 for a string and 6 for a list.
     */
    private static Item item(String name, String value, int metaType) {
        Item item = new Item();
        item.name = name;
        item.value = value;
        item.metaType = metaType;
        return item;
    }

    private String body(String json) {
        // Escaping the quotes lets the JSON sit inside the signature string and still decode to
        // the exact text: for {"a":1} the field is written "sig:{\"a\":1}" and reads back as
        // sig:{"a":1}, the same text that appears unescaped under "json".
        return "{\"ret\":0,\"signature\":\"sig:" + json.replace("\"", "\\\"") + "\",\"json\":" + json + "}";
    }

    @Test
    public void typedLookupsFallBackToTheDefaultOnAWrongTypeOrBadValue() throws Exception {
        assertTrue(item("open", "true", 1).getBool(false));
        // A value that parses is not enough: an item of the boolean type asked for an int returns
        // the default 7, as does an int item whose value "abc" does not parse.
        assertEquals(7, item("open", "true", 1).getInt(7));
        assertEquals(7, item("count", "abc", 2).getInt(7));
        assertEquals(3, item("count", "3", 2).getInt(7));
        assertEquals(0.5f, item("ratio", "0.5", 3).getFloat(1f), 0f);
        // any non-empty value reads as a string, an empty non-string value does not
        assertEquals("3", item("count", "3", 2).getString("d"));
        // An int item with an empty value gives the default "d", while a string item (type 4) with
        // the same empty value returns "" itself.
        assertEquals("d", item("count", "", 2).getString("d"));
        assertEquals("", item("text", "", 4).getString("d"));

        Item list = item("ids", "[1,2,3]", 6);
        // Sub-type 2 makes the list elements ints, so "[1,2,3]" becomes Integers; the same item
        // has no map reading and returns null.
        list.metaSubType = 2;
        assertEquals(Arrays.asList(1, 2, 3), list.getList());
        assertNull(list.getMap());
    }

    @Test
    public void aDiffIsOnlyAcceptedWithAMatchingSignatureAndRet0() {
        String json = "{\"AppVersion\":{\"version\":2,\"itemNum\":1}}";
        assertEquals(1, Config.parseBatchDiffData(body(json), signer).diff.size());
        // Each of these breaks exactly one condition of the well-formed body above (the signature
        // prefix, the ret code, or JSON itself), and each yields null rather than a partial diff.
        assertNull(Config.parseBatchDiffData(body(json).replace("sig:", "bad:"), signer));
        assertNull(Config.parseBatchDiffData(body(json).replace("\"ret\":0", "\"ret\":1"), signer));
        assertNull(Config.parseBatchDiffData("not json", signer));
    }

    @Test
    public void mergeAddsUpdatesAndDeletesItemsAndTakesTheServerVersion() throws Exception {
        ArrayMap<String, Group> cache = new ArrayMap<>();
        Group group = new Group();
        group.version = 1;
        group.items.add(item("a", "1", 4));
        group.items.add(item("b", "2", 4));
        cache.put("AppVersion", group);

        String json = "{\"AppVersion\":{\"version\":2,\"itemNum\":2,"
                + "\"addItems\":[{\"name\":\"c\",\"value\":\"3\",\"metaType\":4}],"
                + "\"updateItems\":[{\"name\":\"a\",\"value\":\"10\",\"metaType\":2}],"
                + "\"deleteItems\":[{\"name\":\"b\"}]}}";
        Diff diff = Config.parseBatchDiffData(body(json), signer);
        List<String> refetch = new ArrayList<>();
        List<ExceptionGroup> broken = new ArrayList<>();

        // After the merge the group holds a and c, which matches itemNum 2, so nothing is reported
        // broken and no refetch is asked for; true means the cache changed.
        assertTrue(Config.mergeCacheAndLocal(diff, cache, refetch, broken, 0));

        Group merged = cache.get("AppVersion");
        assertEquals(2, merged.version);
        assertEquals(2, merged.items.size());
        // The updated item keeps its place at index 0 and takes both the new value and the new
        // metaType, while the added item lands after it once b is removed.
        assertEquals("10", merged.items.get(0).value);
        assertEquals(2, merged.items.get(0).metaType);
        assertEquals("c", merged.items.get(1).name);
        assertTrue(refetch.isEmpty());
        assertTrue(broken.isEmpty());
    }

    @Test
    public void aCountMismatchClearsTheGroupForAFullRefetchOnlyOnTheFirstAttempt() throws Exception {
        String json = "{\"AppVersion\":{\"version\":3,\"itemNum\":5}}";
        // The same mismatch is merged twice, each time on a fresh cache, once as attempt 0 and
        // once as attempt 1, to show that only the first attempt reacts.
        for (int attempt = 0; attempt < 2; attempt++) {
            ArrayMap<String, Group> cache = new ArrayMap<>();
            Group group = new Group();
            group.version = 3;
            group.items.add(item("a", "1", 4));
            cache.put("AppVersion", group);
            List<ExceptionGroup> broken = new ArrayList<>();

            boolean updated = Config.mergeCacheAndLocal(Config.parseBatchDiffData(body(json), signer),
                    cache, new ArrayList<String>(), broken, attempt);

            if (attempt == 0) {
                assertTrue(updated);
                assertEquals(1, broken.size());
                // Client count 1 is the local items before merging and server count 5 is the
                // diff's itemNum; itemValues lists local item names each followed by a comma, so
                // one item "a" gives "a,".
                assertEquals(1, broken.get(0).clientItemNum);
                assertEquals(5, broken.get(0).serverItemNum);
                assertEquals("a,", broken.get(0).itemValues);
                // Version 0 with no items leaves the group to be fetched again in full.
                assertEquals(0, cache.get("AppVersion").version);
                assertTrue(cache.get("AppVersion").items.isEmpty());
            } else {
                // On a later attempt the mismatch is left alone: no change is reported and the
                // local item stays.
                assertFalse(updated);
                assertTrue(broken.isEmpty());
                assertEquals(1, cache.get("AppVersion").items.size());
            }
        }
    }

    @Test
    public void aRefreshEmptiesTheGroupAndListsItForRefetch() throws Exception {
        ArrayMap<String, Group> cache = new ArrayMap<>();
        Group group = new Group();
        group.version = 4;
        group.items.add(item("a", "1", 4));
        cache.put("SDKControl", group);
        List<String> refetch = new ArrayList<>();

        // With refresh set, the addItems are not merged: the group is emptied and reset to version
        // 0, and its name goes into the refetch list instead.
        String json = "{\"SDKControl\":{\"version\":5,\"itemNum\":1,\"refresh\":true,"
                + "\"addItems\":[{\"name\":\"x\",\"value\":\"1\",\"metaType\":4}]}}";
        assertTrue(Config.mergeCacheAndLocal(Config.parseBatchDiffData(body(json), signer),
                cache, refetch, new ArrayList<ExceptionGroup>(), 0));

        assertEquals(Arrays.asList("SDKControl"), refetch);
        assertEquals(0, cache.get("SDKControl").version);
        assertTrue(cache.get("SDKControl").items.isEmpty());
    }
}
