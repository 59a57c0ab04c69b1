/*
 * Runs the shared-preference delegate and two image helpers on the Robolectric runtime.
 */
package com.talreto.common.android.lib.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class UtilSharedPreferenceTest {

    @Test
    fun aValueSetOnTheMainThreadIsReadBackAtOnce() {
        // Initialized with the application before the delegate is read or written.
        UtilSharedPreference.initSharedPreference(RuntimeEnvironment.getApplication(), "pref_test")
        // Binds the local property to key "email" with "" as default. A set followed at once by a
        // get on the main thread must return the new value.
        var email by UtilSharedPreference("email", "")
        email = "a@b.example"
        assertEquals("a@b.example", email)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMissingOrUndecodableImageGivesNoBitmap() {
        // Under native graphics, BitmapFactory decodes real data. A missing file and a payload too
        // short to be an image must both give null.
        assertNull(UtilImage.getSmallBitmap("/no/such/picture.jpg", 100, 100))
        assertNull(UtilImage.base64ToBitmap("data:image/jpeg;base64,AAAA"))
    }
}
