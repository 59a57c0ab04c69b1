package com.ximalaya.huibenguan.android.container.navigation.dashboard

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubservers.StubServers

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DashboardViewModelTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start()
        }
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
    fun withoutASignedInUserTheDashboardFailsAndShowsNoHomePage() {
        val viewModel = DashboardViewModel()
        var error: Throwable? = null
        var shown = false

        viewModel.loadDashboard(failed = { error = it }, success = { shown = true })

        assertNotNull(await { error })
        assertFalse(shown)
        assertNull(viewModel.homePageInfo().value)
    }

    @Test
    fun anOrderBeforeTheCourseConfigFailsWithoutARequest() {
        val viewModel = DashboardViewModel()
        var error: Throwable? = null
        var bound = false

        viewModel.createCourseTradeOrder(bind = { bound = true }, failed = { error = it }, success = {})

        assertNotNull(error)
        assertFalse(bound)
    }
}
