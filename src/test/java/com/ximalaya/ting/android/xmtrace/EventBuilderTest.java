/*
 * Builds trace events with XMTraceApi.EventBuilder and checks their service ids and props.
 * Separate builder instances share the page history: a pageView sets the current page and records
 * a start entry, later views shift earlier pages into prevPage and lastPage, and a pageExit uses
 * up the start entry to compute its duration. The order of builds inside each test therefore
 * matters. Other tests check that events missing a service id or meta id are dropped, that
 * RNConfigStore.clearCache deletes a registered bundle's config file, and that PageModelCache
 * files models under the right page.
 */
package com.ximalaya.ting.android.xmtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.ximalaya.ting.android.xmtrace.cache.PageModelCache;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBuilderTest {

    @Test
    public void pageViewThenPageExitCarriesPageAndRoundedUpDuration() {
        UploadEvent view = new XMTraceApi.EventBuilder().pageView(100, "home").addParam("k", "v").build();
        assertEquals("pageview", view.serviceId);
        assertEquals(100, view.metaId);
        assertEquals("home", view.props.get("currPage"));
        // Values in props are strings, so the show count is compared as "1".
        assertEquals("1", view.props.get("pageShowNum"));
        assertEquals("v", view.props.get("k"));

        // Moves Robolectric's SystemClock forward, so the exit sees 1001 ms since the view.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        // pageExit takes no page name; currPage comes from the preceding pageView.
        UploadEvent exit = new XMTraceApi.EventBuilder().pageExit(101).build();
        assertEquals("pageExit", exit.serviceId);
        assertEquals("home", exit.props.get("currPage"));
        // 1001 ms is 1.001 s, and rounding up gives "2".
        assertEquals("2", exit.props.get("durationTime"));

        // the start entry is used up by the first exit
        UploadEvent secondExit = new XMTraceApi.EventBuilder().pageExit(101).build();
        // No start entry is left after the first exit, so the duration is "0".
        assertEquals("0", secondExit.props.get("durationTime"));
    }

    @Test
    public void pageViewsChainPreviousPagesAndClickFallsBackToCurrentPage() {
        new XMTraceApi.EventBuilder().pageView(110, "a").build();
        UploadEvent b = new XMTraceApi.EventBuilder().pageView(111, "b").build();
        // Each pageView makes the previous current page prevPage: after a then b, prevPage is a.
        assertEquals("a", b.props.get("prevPage"));
        UploadEvent c = new XMTraceApi.EventBuilder().pageView(112, "c").build();
        assertEquals("b", c.props.get("prevPage"));
        // After a, b and c, prevPage is b and lastPage is a, one step further back.
        assertEquals("a", c.props.get("lastPage"));

        UploadEvent click = new XMTraceApi.EventBuilder().click(120).build();
        assertEquals("click", click.serviceId);
        // The click names no page, so it takes c, the current page from the last pageView.
        assertEquals("c", click.props.get("currPage"));
    }

    @Test
    public void eventWithoutServiceIdOrMetaIdIsDropped() {
        // build returns null when either serviceId or metaId is absent.
        assertNull(new XMTraceApi.EventBuilder().setMetaId(5).build());
        assertNull(new XMTraceApi.EventBuilder().setServiceId("click").build());
    }

    @Test
    public void rnBundleNamedByAVersionCheckHasItsConfigClearedWithTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // TraceConfig.cacheDir is static; pointing it at the app cache makes the config file path
        // writable.
        TraceConfig.cacheDir = app.getCacheDir().getAbsolutePath();
        // The file is named after the bundle "book" and must be gone once the cache is cleared.
        File config = new File(TraceConfig.cacheDir, "book_rn_config.cfg");
        config.createNewFile();
        ConfigInfo.VersionInfo version = new ConfigInfo.VersionInfo();
        version.type = ConfigInfo.TYPE_RN;
        version.bundle = "book";
        version.versionValue = "v1";
        // Registers an RN version for bundle "book" before clearCache runs.
        RNConfigStore.getInstance().updateConfigVersion("book", version);
        RNConfigStore.getInstance().clearCache(app);
        assertFalse(config.exists());
    }

    @Test
    public void modelFiledUnderAnotherPageIsFoundBesideThatPagesEntriesWithProps() {
        PageModelCache<ConfigModel.TrackEvent> cache = new PageModelCache<>();
        ConfigModel.TrackEvent own = new ConfigModel.TrackEvent();
        own.viewId = "Shop-buy";
        List<Map<String, String>> props = Collections.singletonList(Collections.singletonMap("name", "datas.id"));
        // The own model is filed under page a.Shop together with a props list.
        cache.addModels(props, Collections.singletonList(own), "a.Shop");
        ConfigModel.TrackEvent foreign = new ConfigModel.TrackEvent();
        // This viewId starts with a.Shop, but the model is filed under page a.Home.
        foreign.viewId = "a.Shop-share";
        cache.addModels(null, Collections.singletonList(foreign), "a.Home");
        // a.Shop is filled again after the foreign model, so the lookup must still find the
        // foreign one after a later add for that page.
        cache.addModels(props, Collections.singletonList(own), "a.Shop");

        Map<String, List<ConfigModel.TrackEvent>> found =
                cache.findModels("a.Shop", null, new TraceUtils.TraceInfo("a.Shop", null, null, null));
        assertSame(foreign, found.get("a.Shop-share").get(0));
    }
}
