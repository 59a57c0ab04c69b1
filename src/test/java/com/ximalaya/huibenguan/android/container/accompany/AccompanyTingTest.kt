/*
 * Tests the accompany listening screen against the stub servers. Setup gives consent, starts the
 * SDKs and host audio, signs in through the passport, creates the player service and empties the
 * play list. Each test opens AccompanyTingActivity by intent, waits while the main looper runs
 * until the player or an adapter reaches the expected state, then checks the play list, the view
 * model and, in one test, the order of player events. Every opened screen is kept and torn down
 * after the test, so none keeps driving the shared player.
 */
package com.ximalaya.huibenguan.android.container.accompany

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ximalaya.huibenguan.android.HostAudio
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.Store
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.signInAtPassport
import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService
import com.ximalaya.ting.kid.domain.model.account.Account
import com.ximalaya.ting.kid.domain.service.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubservers.StubServers
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Accompany listening as its intent opens it, for a signed-in user: the lists come from the API
 * server's stand-in (data/accompany.json) and go to the opensdk player, which plays the stand-in's
 * audio files (a 10 s tone) through its ExoPlayer wrapper.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccompanyTingTest {

    /**
     * The servers start once for the class, before any setup signs in against them.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() {
            StubServers.start()
        }
    }

    private val player get() = XmPlayerManager.getInstance(MainApplication.instance)

    @Before
    fun consentSignInAndPlayer() {
        // Stored off the main thread and joined, so the flag is in place before the SDK start
        // below.
        thread { Store.Login.agreePolicy = true }.join()
        MainApplication.instance.initSdkAfterAgreePolicy()
        HostAudio.setUp(MainApplication.instance)
        signInAtPassport("13800138021")
        // The player service, as its process would run it.
        Robolectric.buildService(XmPlayerService::class.java).create()
        // Clears what an earlier test left in the shared player, so play list checks start from
        // empty.
        player.clearPlayList()
    }

    /**
     * Polls every 50 ms of wall time, moving the looper clock on 100 ms each round, for up to 20
     * s; the assertion checks done once more, so a success at the deadline still passes and a
     * failure reports what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (!done() && System.nanoTime() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        assertTrue(what, done())
    }

    private val screens = mutableListOf<ActivityController<AccompanyTingActivity>>()

    /** The screens close at the end, as the user leaves them, so that no earlier screen still drives the player. */
    @After
    fun closeScreens() {
        screens.forEach { it.pause().stop().destroy() }
    }

    /**
     * Added to screens before setup, so closeScreens tears it down even if setup throws.
     */
    private fun open(): AccompanyTingActivity = Robolectric.buildActivity(
        AccompanyTingActivity::class.java, Intent(MainApplication.instance, AccompanyTingActivity::class.java)
    ).also { screens.add(it) }.setup().get()

    private fun openAndLoad(): AccompanyTingActivity {
        val activity = open()
        // Opening alone starts the load; the screen is ready once the player holds a list.
        waitFor("the play list is set") { player.playList.isNotEmpty() }
        return activity
    }

    private fun uids() = player.playList.map { it.uid }

    /**
     * Waits 450 ms of wall time past the rows' double-tap guard, runs pending work so the row is
     * laid out, then clicks it; a position not laid out fails on the null holder.
     */
    private fun tap(list: RecyclerView, position: Int) {
        Thread.sleep(450)
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * single fails if the sheet fragment is missing or there are two of them.
     */
    private fun ting(activity: AccompanyTingActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<AccompanyTingFragment>().single()

    private fun openSheet(activity: AccompanyTingActivity): AccompanyTingFragment {
        activity.findViewById<View>(R.id.listIV).performClick()
        ShadowLooper.idleMainLooper()
        return ting(activity)
    }

    /** Opens the list sheet on its "all" page and taps a level; answers the page's audio list. */
    private fun openLevel(activity: AccompanyTingActivity, level: Int): RecyclerView {
        val ting = openSheet(activity)
        // The pager sits in one of the sheet's child fragments; the first whose view tree holds it
        // is used, and page 1 is the all page.
        ting.childFragmentManager.fragments.firstNotNullOf { it.view?.rootView?.findViewById<ViewPager2>(R.id.pager) }
            .setCurrentItem(1, false)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val all = ting.childFragmentManager.fragments.filterIsInstance<AccompanyAllLevelFragment>().single()
        // The top list holds the three level tabs once loaded; level n is tapped at position n -
        // 1.
        waitFor("level 1 loads") { all.getAdapter()!!.data.size == 3 }
        tap(all.fragmentView.findViewById(R.id.topRecyclerView), level - 1)
        assertEquals("all-L$level", all.currentType)
        return all.fragmentView.findViewById(R.id.recyclerView)
    }

    @Test
    fun theLatestLearnedListIsPlayedFromTheRecommendedAudio() {
        // Set before opening, so the screen starts from this audio as the recommended one.
        StoreManager.currentPlayAccompanyAudioId().value = 5004L
        val activity = openAndLoad()

        // Only the latest-learned list goes to the player, in this order.
        assertEquals(listOf(5002L, 5004L), uids())
        assertEquals(listOf("L1 song 2", "L2 song 1"), player.playList.map { it.trackTitle })
        waitFor("the recommended audio is current") { (player.currSound as? Track)?.uid == 5004L }
        val model = ViewModelProvider(activity)[AccompanyViewModel::class.java]
        assertEquals("latestLearned", model.currentPlayPageType.value)
        assertEquals(5004L, model.recommend.value?.id)
    }

    @Test
    fun aClosedAudioIsNotPlayedAndAnOpenOnePlaysToItsEndInItsLevelWhichMovesOnPastTheClosedOne() {
        val activity = openAndLoad()
        val list = openLevel(activity, 3)
        waitFor("level 3 loads") { (list.adapter as AccompanyTingAdapter).data.map { it.id } == listOf(5007L, 5008L, 5009L) }

        // Position 2 is 5009, the closed audio: it only toasts, and the play list stays as it was.
        tap(list, 2)
        assertEquals(activity.getString(R.string.moerduo_audio_no_authorized), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(5002L, 5004L), uids())

        val events = mutableListOf<String>()
        // Records the player's callbacks in order; progress counts only strictly between 0 and the
        // duration, so first and last positions are left out.
        player.addPlayerStatusListener(object : PlayerStatusAdapter() {
            private fun current() = (player.currSound as? Track)?.uid
            override fun onPlayStart() { events.add("start ${current()}") }
            override fun onPlayProgress(currPos: Int, duration: Int) {
                if (currPos in 1 until duration) events.add("progress ${current()}")
            }
            override fun onSoundPlayComplete() { events.add("complete ${current()}") }
            override fun onSoundSwitch(lastModel: PlayableModel?, curModel: PlayableModel?) { events.add("switch ${curModel?.dataId}") }
        })
        tap(list, 1)
        waitFor("level 3 is played") { uids() == listOf(5007L, 5008L, 5009L) }
        // The closed audio stays in the play list, marked as not authorized.
        assertEquals(listOf(true, true, false), player.playList.map { it.isAuthorized })
        waitFor("the tapped audio is current") { (player.currSound as? Track)?.uid == 5008L }
        val model = ViewModelProvider(activity)[AccompanyViewModel::class.java]
        assertEquals("all-L3", model.currentPlayPageType.value)
        // A level tap records latestLearned as the page to reset to.
        assertEquals("latestLearned", model.resetCourseSign.value)

        // the served file plays through the ExoPlayer wrapper to its end; the list loop then
        // passes the closed audio by and plays the first one
        waitFor("the tapped audio plays") { player.isPlaying }
        waitFor("the list moves on to the first audio") { "start 5007" in events }
        // distinct folds repeated progress events into one; 5009 is switched to and passed without
        // a start before 5007 starts.
        assertEquals(listOf("switch 5008", "start 5008", "progress 5008", "complete 5008", "switch 5009", "switch 5007", "start 5007"),
            events.takeWhile { it != "start 5007" }.distinct() + "start 5007")
    }

    @Test
    fun anEmptyLevelShowsTheEmptyView() {
        val activity = openAndLoad()
        val list = openLevel(activity, 4)
        val adapter = list.adapter as AccompanyTingAdapter

        // Level 4 has no audio, so the adapter's empty view appears while the player keeps the
        // latest list.
        waitFor("the empty view shows") { adapter.emptyView?.findViewById<View>(R.id.tvEmpty) != null }
        assertTrue(adapter.data.isEmpty())
        assertEquals(listOf(5002L, 5004L), uids())
    }

    @Test
    fun whenTheServerRefusesTheListsTheLoadingEndsAndTheLatestPageShowsEmpty() {
        // Set before opening, so every list request goes out with a token the server refuses.
        ServiceManager.getInstance().accountService.setBasicInfo(Account.BasicInfo().apply { uid = 1; token = "signed-out" })
        val activity = open()
        val ting = openSheet(activity)
        val latest = ting.childFragmentManager.fragments.filterIsInstance<AccompanyLatestFragment>().single()

        waitFor("the latest page shows the empty view") {
            latest.getAdapter()!!.emptyView?.findViewById<View>(R.id.tvEmpty) != null
        }
        // loadingDialog becomes null once the load ends, also on failure.
        waitFor("the loading dialog closes") { ting.loadingDialog == null }
        assertTrue(latest.getAdapter()!!.data.isEmpty())
        assertTrue(player.playList.isEmpty())
    }
}
