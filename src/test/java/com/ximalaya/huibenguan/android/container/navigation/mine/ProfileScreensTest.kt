/*
 * Drives the child-profile screen under Robolectric: each test seeds the stored user, builds
 * UserInfoActivity and taps one of its rows, then checks the dialog, sheet or upload that follows.
 * The nickname tests work inside the CommonDialog's own view, reached through nameDialog. The sex
 * and avatar tests start StubServers and poll, sleeping and draining the main looper, until the
 * stored user changes or the uploaded bytes appear. They give up after twenty seconds and then let
 * the final assertion report the outcome.
 */
package com.ximalaya.huibenguan.android.container.navigation.mine

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.huibenguan.android.signInAtPassport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubservers.StubServers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The child's profile as the parents' centre opens it: the nickname dialog, the sex sheet saved on the
 * API stand-in, and the avatar upload through the upload server's stand-in (the profile update that
 * follows needs a signed-in session).
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView decodes the picture's file:// uri through ImageDecoder
class ProfileScreensTest {

    /** The profile is reached only after the privacy consent, which starts the app's services. */
    @Before
    fun consentGiven() {
        Store.Login.agreePolicy = true
        MainApplication.instance.initSdkAfterAgreePolicy()
    }

    /**
     * Seeds the stored user before the activity is built, so the screen opens with these values
     * (the nickname the dialog starts with, sex girl). setup runs create through resume, and the
     * idle lets the fragment transaction finish. After that exactly one UserInfoFragment must
     * exist, or single() throws.
     */
    private fun openProfile(): Pair<UserInfoActivity, UserInfoFragment> {
        StoreManager.userInfo().value =
            UserInfo(7L, "2020-03-15", "小读者", "girl", null, null, null, "13800000000", null, null, null, null)
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<UserInfoFragment>().single()
        return activity to fragment
    }

    private fun nameDialog(activity: FragmentActivity): View {
        // Advances the main looper clock by 500 ms before the tap, so anything the screen
        // scheduled up to then has already run when the click lands.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        activity.findViewById<View>(R.id.nickname).performClick()
        ShadowLooper.idleMainLooper()
        // Returns the root view of the single CommonDialog fragment, so callers look up the input
        // and buttons inside the dialog rather than in the activity.
        return activity.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single().requireView()
    }

    @Test
    fun anEmptyNicknameCannotBeConfirmedAndANewOneCan() {
        val (activity, _) = openProfile()
        val dialog = nameDialog(activity)
        val input = dialog.findViewById<EditText>(R.id.infoET)
        val confirm = dialog.findViewById<View>(R.id.confirmBtn)
        assertEquals("小读者", input.text.toString())

        // Clearing the text must disable confirm and hide the clear icon; typing a name must
        // enable and show both again.
        input.setText("")
        assertFalse(confirm.isEnabled)
        assertTrue(dialog.findViewById<View>(R.id.deleteActionIV).visibility != View.VISIBLE)

        input.setText("小明")
        assertTrue(confirm.isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.deleteActionIV).visibility)
    }

    @Test
    fun aNicknameDialogClosedByATapOutsideStaysClosedWhenTheScreenComesBack() {
        // Built through the controller rather than openProfile, so the same activity can later be
        // taken through a pause/stop/restart cycle.
        StoreManager.userInfo().value =
            UserInfo(7L, "2020-03-15", "小读者", "girl", null, null, null, "13800000000", null, null, null, null)
        val controller = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        nameDialog(controller.get())
        val dialog = ShadowDialog.getLatestDialog()
        // cancel() is the path a tap outside the dialog takes; the idle lets the dismissal reach
        // the fragment manager before the lifecycle cycle.
        dialog.cancel()
        ShadowLooper.idleMainLooper()

        // Cycles the activity to the background and back; the cancelled dialog must not reappear
        // when the screen starts again.
        controller.pause().stop().restart().start().resume()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmingTheSexSheetAsOpenedSavesTheSexItShows() {
        StubServers.start()
        // Signs in so that the save and the later fetchCurrentUser both run under the same
        // account.
        signInAtPassport("13800138031")
        val (activity, _) = openProfile()
        // Keeps the exact stored object, because the loop below waits for the store to hold a
        // different instance, which is how a finished save shows up.
        val before = StoreManager.userInfo().value

        activity.findViewById<View>(R.id.userSex).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pop_ok).performClick()

        // Polls for up to 20 s, sleeping 50 ms and draining the main looper each round so the
        // save's main-thread callback can store the new user. The sex is then read back from the
        // server rather than from the store.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (StoreManager.userInfo().value === before && System.nanoTime() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        // The sheet preselects the stored sex (girl); confirming it unscrolled saves that one.
        assertEquals("girl", ApiRepository.fetchCurrentUser().blockingFirst().body()!!.userSex)
    }

    @Test
    fun theBirthdaySheetHasTheDimmedBackground() {
        val (activity, _) = openProfile()
        activity.findViewById<View>(R.id.userBirthday).performClick()
        val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.design_bottom_sheet)
        // The safe cast gives null for any background that is not a ColorDrawable, which fails the
        // comparison just as a wrong colour does.
        assertEquals(0x66000000, (sheet.background as? ColorDrawable)?.color)
    }

    @Test
    fun aCompressedAvatarIsShownAndUploadedToTheUploadServer() {
        StubServers.start()
        val (activity, fragment) = openProfile()
        // What the compress step hands on: a small JPEG in the app's cache.
        val picture = File(activity.cacheDir, "avatar.jpg")
        // An 8 x 8 bitmap compressed at quality 90 keeps the file tiny; its bytes are read back to
        // match against what the upload server stores.
        picture.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        val bytes = picture.readBytes()

        // Hands the file's uri to the callback as the compress step would. The idle lets the
        // avatar image be set on the main thread before its drawable is checked.
        CompressPicCallback(activity, fragment).invoke(Uri.fromFile(picture), "0")
        ShadowLooper.idleMainLooper()
        assertNotNull(activity.findViewById<ImageView>(R.id.avatarIV).drawable)

        // Token, block upload and make-file run on the uploader's threads.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        // Matches by content, because the test does not fix the key the file is stored under. The
        // loop ends as soon as any stored file equals the JPEG bytes.
        while (StubServers.UPLOAD.files.values.none { it.contentEquals(bytes) } && System.nanoTime() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(StubServers.UPLOAD.files.values.any { it.contentEquals(bytes) })
    }
}
