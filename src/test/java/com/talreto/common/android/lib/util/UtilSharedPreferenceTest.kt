package com.talreto.common.android.lib.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilSharedPreferenceTest {

    @Test
    fun aValueSetOnTheMainThreadIsReadBackAtOnce() {
        UtilSharedPreference.initSharedPreference(RuntimeEnvironment.getApplication(), "pref_test")
        var email by UtilSharedPreference("email", "")
        email = "a@b.example"
        assertEquals("a@b.example", email)
    }
}
