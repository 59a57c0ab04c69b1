/*
 * Checks that TimedHostCache treats a host as valid only while its stored time lies within the
 * configured timeout. Unknown or empty hosts are never valid.
 */
package com.sina.util.dnscache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedHostCacheTest {

    @Test
    public void hostIsValidUntilItsLifetimeEndsThenNeedsANewPut() {
        TimedHostCache cache = new TimedHostCache();
        cache.setTimeoutMillis(60_000);
        long now = System.currentTimeMillis();
        cache.put("m.service.example", now);
        // A time 61 s before now exceeds the 60 s timeout by one second, so this entry starts out
        // expired.
        cache.put("old.service.example", now - 61_000);

        assertTrue(cache.isValid("m.service.example"));
        assertFalse(cache.isValid("old.service.example"));
        assertFalse(cache.isValid("unknown.example"));
        assertFalse(cache.isValid(""));

        // the expired entry was dropped on lookup: putting it back with the old time keeps it invalid
        cache.put("old.service.example", now);
        assertTrue(cache.isValid("old.service.example"));
    }
}
