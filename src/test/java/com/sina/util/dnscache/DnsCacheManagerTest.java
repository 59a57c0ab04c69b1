/*
 * Exercises DnsCacheManager end to end under Robolectric. setUp starts the manager, waits until it
 * reports that it may refresh, then applies a config that whitelists one host and maps it to a
 * group whose domain is localhost. The tests resolve a URL for that host and watch the answers
 * change as the background lookup of localhost completes and as failures are recorded. Each test
 * polls with await for the address it needs instead of assuming when the lookup finishes.
 */
package com.sina.util.dnscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sina.util.dnscache.model.DomainInfoWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DnsCacheManagerTest {

    private static final String HOST = "api.test.example";
    private static final String URL = "http://" + HOST + "/book/list?page=2";
    private static final String CONFIG = "{\"timestamp\":5,\"whitelist\":[\"" + HOST + "\"],"
            + "\"domainDetails\":{\"" + HOST + "\":{\"IDC_GROUP\":[{\"idcName\":\"sh-bs\",\"domain\":\"localhost\","
            + "\"backupDomain\":\"\",\"weight\":100}],\"IPV6\":0,\"PROTOCOL\":\"1\",\"LOG_COMPRESS_COUNT\":\"5\"}},"
            + "\"idcRules\":\"\"}";

    private DnsCacheManager manager;

    @Before
    public void setUp() throws Exception {
        DnsCacheManager.environment = 4;
        DnsCacheManager.initWithDefaultChannel(RuntimeEnvironment.getApplication(), "app", "1", null);
        manager = DnsCacheManager.getInstance();
        // apply runs only after this returns true, which must happen within await's 10 s limit.
        await(() -> manager.shouldRefresh(Long.MAX_VALUE));
        // apply returns true only for config it can parse, as the "not json" check shows. A false
        // here fails every test at setup.
        assertTrue(new DnsRefreshController().apply(CONFIG));
    }

    @Test
    public void whitelistedHostIsRewrittenToItsLookedUpAddressesOtherHostsKeepTheSystemResolver() throws Exception {
        assertTrue(manager.isEnabled());
        // The config gives PROTOCOL as the string "1", yet getProtocol reports the number 1.
        assertEquals(1, manager.getProtocol(HOST));
        assertEquals(5, manager.getDomainTtl(HOST));

        // the first lookup answers with the IDC alias while its addresses are looked up
        assertNotNull(find(manager.resolveDomain(URL, null), "localhost"));
        // The alias replaces only the host, so the path and the page=2 query survive.
        assertEquals("http://localhost/book/list?page=2", find(manager.resolveDomain(URL, null), "localhost").replacedUrl);

        await(() -> find(manager.resolveDomain(URL, null), "127.0.0.1") != null);
        DomainInfo ip = find(manager.resolveDomain(URL, null), "127.0.0.1");
        assertEquals("http://127.0.0.1/book/list?page=2", ip.replacedUrl);
        // originalUrl holds just the host, not the full URL.
        assertEquals(HOST, ip.originalUrl);

        // A host outside the whitelist gets an empty list, which leaves it to the system resolver.
        assertTrue(manager.resolveDomain("http://other.example/a", null).domainInfos.isEmpty());
        assertFalse(new DnsRefreshController().apply("not json"));
    }

    @Test
    public void failedAddressIsLeftOutUntilItsFailureExpires() throws Exception {
        await(() -> find(manager.resolveDomain(URL, null), "127.0.0.1") != null);

        // A failure stamped with the current time hides the address from the next resolve.
        manager.recordResult("127.0.0.1", System.currentTimeMillis(), HOST);
        assertNull(find(manager.resolveDomain(URL, null), "127.0.0.1"));

        // A failure stamped 301 s ago is old enough for the address to be offered again, and this
        // later record overrides the first one.
        manager.recordResult("127.0.0.1", System.currentTimeMillis() - 301_000, HOST);
        assertNotNull(find(manager.resolveDomain(URL, null), "127.0.0.1"));
    }

    @Test
    public void addressesAreSwappedIntoTheUrlKeepingPathAndBracketingIpv6() {
        DomainInfo v4 = DomainInfo.create("10.1.2.3", "https://m.test.example:8443/p?q=m.test.example", "m.test.example");
        // Only the host in the authority is swapped. Port 8443 stays, and the same name inside the
        // query is left untouched.
        assertEquals("https://10.1.2.3:8443/p?q=m.test.example", v4.replacedUrl);
        assertEquals("m.test.example", v4.hostHeader);

        DomainInfo v6 = DomainInfo.create("2001:db8::1", "http://m.test.example/p", "m.test.example");
        // An address containing colons is wrapped in brackets so that the URL still parses.
        assertEquals("http://[2001:db8::1]/p", v6.replacedUrl);

        DomainInfo alias = DomainInfo.create("m2.test.example", "http://m.test.example/p", "m.test.example");
        // Even when the domain is another name rather than an address, hostHeader stays the
        // original host.
        assertEquals("m2.test.example", alias.hostHeader);
    }

    /**
     * A linear scan that returns the first entry whose domain matches, or null.
     */
    private static DomainInfo find(DomainInfoWrapper wrapper, String domain) {
        for (DomainInfo info : wrapper.domainInfos) {
            if (domain.equals(info.domain)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Polls every 20 ms for up to 10 s of wall-clock time. A condition that is already true
     * returns at once without sleeping.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
