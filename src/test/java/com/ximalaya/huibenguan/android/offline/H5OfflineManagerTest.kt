/*
 * Tests H5OfflineManager, a singleton whose private fields some tests reach by reflection. Package
 * lookup runs end to end: refresh fetches the config and zip, and await polls until the page's
 * file is unpacked on disk. Version pruning works on a temporary cache directory, which is put
 * back afterwards. Hash checking runs on a small file, and Downloader tasks are checked for
 * release once nothing holds them. await drains the main looper between polls, so main-thread
 * answers from background work are delivered while it waits.
 */
package com.ximalaya.huibenguan.android.offline

import android.os.Looper
import com.galtefen.android.download.DownloadListenerAdapter
import com.galtefen.android.download.Downloader
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubservers.StubServers
import java.io.File
import java.lang.ref.WeakReference
import java.nio.file.Files
import kotlinx.coroutines.GlobalScope

/** H5 offline packages: the config from the API stand-in, the zip fetched, checked, unpacked and looked up by page URL. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class H5OfflineManagerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Started once for the whole class; the config and the zip that refresh downloads are
            // served from here.
            StubServers.start()
        }

        /**
         * The page URL that the offline config maps to the shipped index.html; it is the lookup
         * key in buildFileMap.
         */
        private const val PAGE = "https://m.audio-platform.example/gatekeeper/xmkp-cpb-app-h5/index.html"
    }

    /**
     * Polls for up to 30 s, idling the main looper and sleeping 20 ms each round, until the
     * supplier gives a non-null value. It returns the last value, which is null on timeout, so the
     * caller's assertNotNull fails.
     */
    private fun <T> await(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 30_000
        while (value() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value()
    }

    @Test
    fun packageFromTheConfigIsServedFromDiskForItsPageUrl() {
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
        // A fetch that an earlier test's app started may have lost its main-thread answer with that test's looper.
        H5OfflineManager::class.java.getDeclaredField("isFetching").apply { setAccessible(true) }.setBoolean(H5OfflineManager, false)
        H5OfflineManager.refresh()

        // Non-null only once the page is in the file map and getModuleFile finds the unpacked file
        // for its name, module, version and hash.
        val file = await {
            H5OfflineManager.buildFileMap()[PAGE]?.let {
                H5OfflineManager.getModuleFile(it.fileName, it.moduleName, it.version, it.hash)
            }
        }

        assertNotNull(file)
        assertEquals("text/html", H5OfflineManager.buildFileMap()[PAGE]!!.mimeType)
        // The unpacked file must match the copy shipped under the directory named by the
        // stubservers.dir system property.
        val shipped = File(System.getProperty("stubservers.dir"), "data/offline/xmkp-cpb-app-h5/index.html")
        assertEquals(shipped.readText(), file!!.readText())
    }

    @Test
    fun aThirdVersionOfAModulePushesOutTheOldestAndKeepsTheOneJustUnpacked() {
        // cacheDir is private; it is pointed at a temp directory and restored in finally, so later
        // tests keep the real one.
        val cacheDir = H5OfflineManager::class.java.getDeclaredField("cacheDir").apply { setAccessible(true) }
        val saved = cacheDir.get(H5OfflineManager)
        val root = Files.createTempDirectory("h5offline").toFile()
        try {
            cacheDir.set(H5OfflineManager, root.absolutePath)
            // Three version folders named module-version-hash, each with a marker index.html.
            // Their modification times rise one minute per version, so 1.0.1 is the oldest.
            val versions = (1..3).map { v ->
                File(root, "xmkp-cpb-app-h5-1.0.$v-hash$v").apply {
                    mkdirs()
                    File(this, "index.html").writeText("v$v")
                    setLastModified(1_700_000_000_000L + v * 60_000L)
                }
            }

            // With three versions present, only the oldest is removed; the newest must also keep
            // its content intact.
            H5OfflineManager.cleanRedundantVersions("xmkp-cpb-app-h5")

            assertFalse(versions[0].exists())
            assertTrue(versions[1].exists())
            assertEquals("v3", File(versions[2], "index.html").readText())
        } finally {
            cacheDir.set(H5OfflineManager, saved)
        }
    }

    @Test
    fun aZipIsAcceptedOnlyWithTheHashPrefixItWasListedWith() {
        val zip = File.createTempFile("pkg", ".zip").apply { writeText("abc") }

        // Only the prefix the zip was listed with accepts it; a different prefix and a file that
        // does not exist are both rejected.
        assertTrue(H5OfflineManager.verifyFileHash("90015098", zip))
        assertFalse(H5OfflineManager.verifyFileHash("00000000", zip))
        assertFalse(H5OfflineManager.verifyFileHash("90015098", File(zip.parentFile, "missing.zip")))
    }

    /** Created in a frame of its own, so that no local of the test still holds the task. */
    private fun taskOfAGoneCreator() =
        WeakReference(with(Downloader) { GlobalScope.createTask(PAGE, File("pkg.zip"), object : DownloadListenerAdapter() {}) })

    @Test
    fun aDownloadTaskNothingHoldsAnyMoreIsReleased() {
        val task = taskOfAGoneCreator()
        // Up to 50 collections, 20 ms apart. The loop stops as soon as the weak reference clears,
        // and the assertion fails if the task is still reachable afterwards.
        for (i in 0 until 50) {
            if (task.get() == null) break
            System.gc()
            Thread.sleep(20)
        }
        assertNull(task.get())
    }
}
