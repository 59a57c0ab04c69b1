package com.ximalaya.huibenguan.android.offline

import android.os.Looper
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.model.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubservers.StubServers
import java.io.File

/** H5 offline packages: the config from the API stand-in, the zip fetched, checked, unpacked and looked up by page URL. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class H5OfflineManagerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start()
        }

        private const val PAGE = "https://m.audio-platform.example/gatekeeper/xmkp-cpb-app-h5/index.html"
    }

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
        H5OfflineManager.refresh()

        val file = await {
            H5OfflineManager.buildFileMap()[PAGE]?.let {
                H5OfflineManager.getModuleFile(it.fileName, it.moduleName, it.version, it.hash)
            }
        }

        assertNotNull(file)
        assertEquals("text/html", H5OfflineManager.buildFileMap()[PAGE]!!.mimeType)
        val shipped = File(System.getProperty("stubservers.dir"), "data/offline/xmkp-cpb-app-h5/index.html")
        assertEquals(shipped.readText(), file!!.readText())
    }

    @Test
    fun aZipIsAcceptedOnlyWithTheHashPrefixItWasListedWith() {
        val zip = File.createTempFile("pkg", ".zip").apply { writeText("abc") }

        assertTrue(H5OfflineManager.verifyFileHash("90015098", zip))
        assertFalse(H5OfflineManager.verifyFileHash("00000000", zip))
        assertFalse(H5OfflineManager.verifyFileHash("90015098", File(zip.parentFile, "missing.zip")))
    }
}
