/*
 * Drives a full-screen audio player built on the process-wide XmPlayerManager. The activity-scoped
 * view model fetches course audios; once they arrive, they become a track playlist that is loaded
 * and started at the recommended track. A player status listener registered in setupListener feeds
 * start, pause, progress and completion events back into the views, mostly by posting to the
 * fragment's Handler. Buttons and the seek bar send commands straight to the player, and a bottom
 * sheet with two tabbed pages shows the other lists. _rootView must be inflated and the handler
 * created before any of this wiring runs, which onCreateView's call order ensures.
 */
package com.ximalaya.huibenguan.android.container.accompany

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.talreto.common.android.lib.util.UtilImage
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.talreto.common.android.lib.util.formatMMSS
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.base.DialogHost
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.tool.BottomSheetUtil
import com.ximalaya.huibenguan.android.tool.NetworkUtil
import com.talreto.common.android.lib.widget.CommonDialog
import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

private const val TAG = "AccompanyTingFragment"

/**
 * The player is a shared singleton that outlives this fragment, so onDestroy must pause it and
 * detach the listener added in setupListener.
 */
class AccompanyTingFragment: BaseFragment() , DialogHost {

    companion object {

        fun newInstance(): AccompanyTingFragment {
            val fragment = AccompanyTingFragment()
            return fragment
        }
    }

    private var _rootView: View? = null
    /**
     * Created in setupViews; every later post and postDelayed uses a safe call, so anything
     * scheduled before setupViews would be dropped without error.
     */
    private var handler: Handler? = null
    override var loadingDialog: CommonDialog? = null //loading框

    private var cachedViews: HashMap<Int, View>? = null
    fun clearCachedViews() {
        cachedViews?.clear()
    }

    private var playerStatusListener: IXmPlayerStatusListener? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    private val viewModel: AccompanyViewModel by activityViewModels()

    /**
     * Throws NullPointerException if read before onCreateView assigns _rootView, which is why
     * inflation is the first step there.
     */
    private val rootView: View
        get() {
            return _rootView!!
        }

    /**
     * Names the same layout that onCreateView inflates directly.
     */
    override val layoutId: Int get() {
        return R.layout.fragment_accompany_ting
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order matters: setupViews creates the handler that setupListener's callbacks post
        // to, and both read rootView, so inflation comes first and data is fetched only after the
        // listeners exist.
        _rootView = inflater.inflate(R.layout.fragment_accompany_ting, container, false)

        setupViews()
        setupListener()
        showLoadingStatusView(rootView, "")
        setupData()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pausing here stops audio from continuing after the screen is gone, and removing the
        // listener stops callbacks from reaching views that no longer exist.
        XmPlayerManager.getInstance(context).pause()
        XmPlayerManager.getInstance(context)
            .removePlayerStatusListener(playerStatusListener)
        playerStatusListener = null
        MainApplication.instance.connectionLiveData?.removeObservers(this)
    }

    override fun onPause() {
        super.onPause()
        // Closes the list sheet whenever the fragment leaves the foreground, so it is not left
        // open over another screen.
        bottomSheetDialog?.dismiss()
    }


    private fun setupViews() {
        // Constructed on the main thread during onCreateView, so the handler is bound to the main
        // looper and every block posted to it updates views there.
        handler = WeakHandler(WeakReference(this))
        val hbBG = rootView.findViewById<ImageView>(R.id.hbBG)
        val hbBGParent = hbBG.parent
        if (hbBGParent is ConstraintLayout) {
            hbBGParent.setBackgroundResource(com.ximalaya.huibenguan.android.R.color.transparent)
        }
        val hbBack = rootView.findViewById<ImageView>(R.id.hbBack)
        hbBack.setImageResource(R.drawable.svg_nav_back_white)
    }

    private fun setupData() {
        // The first two callbacks pass false to showLoadingDialog and the third passes true; the
        // fragment does nothing else with the result, because the tingCourses observer picks up
        // the data.
        viewModel.fetchData(
            { showLoadingDialog(activity, false) },
            { _ -> showLoadingDialog(activity, false) },
            {
                showLoadingDialog(activity, true)
            }
        )
    }

    private fun setupListener() {
        MainApplication.instance.connectionLiveData
            ?.observe(viewLifecycleOwner, Observer { networkAvailable ->
                networkAvailable ?: return@Observer
                val networkType = if (NetworkUtil.isWifiConnected(requireContext())) "NETWORK_TYPE_WIFI" else "NETWORK_TYPE_MOBILE"
                if (networkAvailable && networkType != "NETWORK_TYPE_WIFI") {
                    UtilToast.show(getString(R.string.moerduo_play_with_data))
                }
                UtilLog.d(TAG, "----observer liveData $networkAvailable || $networkType")
            })

        // Removes any listener left from an earlier view creation before making a new one, so
        // callbacks are not delivered twice.
        XmPlayerManager.getInstance(context)
            .removePlayerStatusListener(playerStatusListener)
        playerStatusListener = object : PlayerStatusAdapter() {
            override fun onPlayStart() {
                UtilLog.d(TAG, "------onPlayStart")
                updatePlayerRes(true)
            }

            override fun onPlayPause() {
                UtilLog.d(TAG, "------onPlayPause")
                updatePlayerRes(false)
            }

            override fun onSoundPlayComplete() {
                // Completion may not bring a final progress callback at 100%, so the bar is pinned
                // to its end here.
                handler?.post {
                    val progress = rootView.findViewById<AppCompatSeekBar>(R.id.progress)
                    progress.progress = 100
                }
                UtilLog.d(TAG, "------onSoundPlayComplete")
            }

            override fun onSoundSwitch(lastModel: PlayableModel?, curModel: PlayableModel?) {
                super.onSoundSwitch(lastModel, curModel)
                if (curModel != null && curModel is Track) {
                    // Tracks the user is not authorized for are skipped automatically by moving to
                    // the next track 50 ms after the switch.
                    if (!curModel.isAuthorized) {
                        handler?.postDelayed({ XmPlayerManager.getInstance(context).playNext() }, 50)
                    }
                }
            }

            override fun onError(exception: XmPlayerException?): Boolean {
                UtilLog.d(TAG, "-----onError $exception")
                exception?.message?.let { UtilToast.show(it) }
                return super.onError(exception)
            }

            override fun onPlayProgress(currPos: Int, duration: Int) {
                UtilLog.d(TAG, "------onPlayProgress currPos $currPos duration $duration")
                updatePlayProgress(currPos, duration)
            }
        }
        XmPlayerManager.getInstance(context)
            .addPlayerStatusListener(playerStatusListener)

        // The recommend stream is only logged; it is observed with the view lifecycle, so logging
        // stops when the view is destroyed.
        viewModel.recommend.observe(viewLifecycleOwner, RecommendObserver.INSTANCE)
        viewModel.tingCourses.observe(viewLifecycleOwner, Observer { tingCoursesBean ->
            tingCoursesBean ?: return@Observer
            UtilLog.d(TAG, "-----observe tingCourses size  ${tingCoursesBean.audios?.size}")
            // The 200 ms delay lets the view settle before the player is rebuilt; null entries are
            // removed before setupPlayer builds tracks.
            handler?.postDelayed({
                tingCoursesBean.audios?.filterNotNull()?.let { setupPlayer(it) }
            }, 200)

        })

        rootView.findViewById<ImageView>(R.id.listIV).setOnClickListener { showTingList() }
        rootView.findViewById<ImageView>(R.id.playerIV).setOnClickListener {
            if (XmPlayerManager.getInstance(context).isPlaying) {
                XmPlayerManager.getInstance(context).pause()
            } else {
                XmPlayerManager.getInstance(context).play()
            }
            // Reported 200 ms after the toggle so that reportPlayClick reads the player state
            // after the play or pause call above.
            handler?.postDelayed({ reportPlayClick() }, 200)
        }
        rootView.findViewById<ImageView>(R.id.nextIV).setOnClickListener {
            try {
                val nextTrack = XmPlayerManager.getInstance(context).nextTrack
                // Uses the player's own next step when that track has a download URL; otherwise it
                // searches for the next playable track by hand.
                if (nextTrack != null && !nextTrack.getDownloadUrl().isNullOrEmpty()) {
                    XmPlayerManager.getInstance(context).playNext()
                } else {
                    // Only tracks with a download URL are candidates. For example, with the
                    // playlist [A(url), B(none), C(url)] and C playing, the filtered list is [A,
                    // C], C sits at index 1, the next index wraps to 0, and A is played at its
                    // original index 0.
                    val playList = XmPlayerManager.getInstance(context).playList
                        .filter { t -> !t.getDownloadUrl().isNullOrEmpty() }
                    val currentPlayableModel = XmPlayerManager.getInstance(context).currSound
                    if (currentPlayableModel != null && currentPlayableModel is Track) {
                        // If the current track is not among the candidates, indexOf returns -1 and
                        // nextIndex becomes 0. An empty candidate list makes playList[0] throw,
                        // which the catch below absorbs.
                        val index = playList.indexOf(currentPlayableModel)
                        val nextIndex = if (index >= playList.size - 1) 0 else index + 1
                        val nextTrack = playList[nextIndex]
                        val originIndex = XmPlayerManager.getInstance(context).playList.indexOf(nextTrack)
                        XmPlayerManager.getInstance(context).play(originIndex)
                    }
                }
            } catch (e: Exception) {
                UtilLog.d(TAG, "----play next $e")
            }
        }
        rootView.findViewById<ImageView>(R.id.preIV)
            .setOnClickListener {
                XmPlayerManager.getInstance(context).playPre()
            }
        rootView.findViewById<ImageView>(R.id.sortIV).setOnClickListener {
            changePlayMode()
        }
        rootView.findViewById<AppCompatSeekBar>(R.id.progress)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    UtilLog.d(TAG, "-----seek onProgressChanged fromUser $fromUser progress $progress")
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    UtilLog.d(TAG, "-----seek onStartTracking $seekBar")
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Seeking happens only when the finger lifts, so dragging moves the bar
                    // without jumping the audio on every change.
                    if (seekBar != null) {
                        setAdapterPlayProgress(seekBar.progress)
                    }
                    UtilLog.d(TAG, "-----seek onStopTrackingTouch $seekBar")
                }

            })
    }

    private fun reportPlayClick() {
        try {
            // start_type is 1 when the player is playing at report time and 0 otherwise; any
            // failure while sending is swallowed.
            val startType = if (XmPlayerManager.getInstance(context).isPlaying) 1 else 0
            XMTraceApi.EventBuilder().click(29393).addParam("start_type", startType.toString()).addParam("currPage", "ting fragment").send()
        } catch (e: Exception) {
        }
    }

    private fun setupPlayer(list: List<AccompanyAudioBean>) {
        // An empty list leaves the current playlist untouched.
        if (list.isEmpty()) return
        val trackList = viewModel.buildTrackList(list, viewModel.currentPlayPageType.value)
        if (trackList != null) {
            UtilLog.d(TAG, "-----setupPlayer${trackList}")
            // Clears and stops before loading the new playlist so the old track does not keep
            // playing. The playlist starts in list-loop mode, which changePlayMode later cycles
            // from.
            XmPlayerManager.getInstance(context).clearPlayList()
            XmPlayerManager.getInstance(context).stop()
            XmPlayerManager.getInstance(context).setPlayList(trackList, 0)
            XmPlayerManager.getInstance(context).playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP

            // The start target falls back in order: the current accompany audio id, then the
            // entrance recommendation's id, then 0.
            val recommendId = StoreManager.currentPlayAccompanyAudioId().value
                ?: StoreManager.entranceRecommendCourses().value?.id ?: 0
            UtilLog.d(TAG, "-------setupPlayer recommendId $recommendId currentPlayId ${StoreManager.currentPlayAccompanyAudioId().value}")
            var index = -1
            // The search runs backward from the end, so the last track with a matching uid wins.
            // With uids [5, 7, 5] and recommendId 5, the first previous() returns position 2, and
            // nextIndex() then reports 2. If no track matches, index stays -1.
            var startIndex: ListIterator<Track> = trackList.getTracks().listIterator(trackList.tracks.size)
            while (startIndex.hasPrevious()) {
               val previousTrack = startIndex.previous()
                if (previousTrack.uid == recommendId) {
                    index = startIndex.nextIndex()
                    break;
                }
            }
            UtilLog.d(TAG, "-----index $index")
            XmPlayerManager.getInstance(context).play(index)
        }
    }

    private fun setAdapterPlayProgress(currPos: Int) {
        val duration = XmPlayerManager.getInstance(context).duration
        // seekTo is only logged. The actual seek uses the bar's 0–100 value as a fraction, so a
        // release at 40 seeks to 0.4 of the track.
        val seekTo = duration * currPos / 100
        UtilLog.d(TAG, "-----progressSeek currPos $currPos seekTo $seekTo")
        XmPlayerManager.getInstance(context).seekToByPercent(currPos * 0.01f)
    }

    private fun changePlayMode() {
        val oldMode = XmPlayerManager.getInstance(context).playMode
        // Cycles list loop → single loop → random → list loop; any other mode resets to list loop.
        val newMode = when (oldMode) {
            PlayMode.PLAY_MODEL_LIST_LOOP -> PlayMode.PLAY_MODEL_SINGLE_LOOP
            PlayMode.PLAY_MODEL_SINGLE_LOOP -> PlayMode.PLAY_MODEL_RANDOM
            PlayMode.PLAY_MODEL_RANDOM -> PlayMode.PLAY_MODEL_LIST_LOOP
            else -> PlayMode.PLAY_MODEL_LIST_LOOP
        }
        val itemName = viewModel.playModeName(newMode)
        XMTraceApi.EventBuilder().click(28879).addParam("play_mode", itemName).addParam("currPage", "ting fragment").send()
        UtilLog.d(TAG, "-----changePlayMode oldMode $oldMode newMode $newMode")
        XmPlayerManager.getInstance(context).playMode = newMode
        updatePlayModeRes()
        UtilToast.show(itemName)
    }

    private fun updatePlayModeRes() {
        // The mode is read before posting. List loop has no branch of its own, so it falls to the
        // default sort icon, the same icon as plain list mode.
        val playMode = XmPlayerManager.getInstance(context).playMode
        handler?.post {
            val iv = rootView.findViewById<ImageView>(R.id.sortIV)
            val pic = when (playMode) {
                PlayMode.PLAY_MODEL_LIST -> R.drawable.svg_ic_ting_sort
                PlayMode.PLAY_MODEL_SINGLE_LOOP -> R.drawable.svg_ic_ting_sort_repeat
                PlayMode.PLAY_MODEL_RANDOM -> R.drawable.svg_ic_ting_sort_random
                else -> R.drawable.svg_ic_ting_sort
            }
            iv.setImageResource(pic)
        }
        UtilLog.d(TAG, "------updatePlayModeRes mode $playMode")
    }

    private fun updatePlayerRes(isPlayStart: Boolean) {
        updatePlayModeRes()
        // Reads the player status now and applies it on the main looper. Statuses other than 3, 9
        // and 5 leave the button image unchanged.
        val state = XmPlayerManager.getInstance(context).playerStatus
        handler?.post {
            // player status codes: 3 and 9 show the pause button, 5 shows the play button
            when (state) {
                3, 9 -> {
                    rootView.findViewById<ImageView>(R.id.playerIV)
                        .setImageResource(R.drawable.svg_ic_ting_paused)
                    val duration = XmPlayerManager.getInstance(context).duration
                    val progressRightValue = duration.toString()
                    val formatProgressRight = progressRightValue.formatMMSS()
                    val progressRight = rootView.findViewById<TextView>(R.id.progressRight)
                    progressRight.text = formatProgressRight
                    UtilLog.d(TAG, "-----duration $duration || $formatProgressRight  ")
                }
                5 -> {
                    rootView.findViewById<ImageView>(R.id.playerIV)
                        .setImageResource(R.drawable.svg_ic_ting_play)
                }
            }
        }
        // Title and cover are refreshed only on play start, not on pause. A missing middle cover
        // falls back to the bundled background, and image-loading errors are ignored.
        if (isPlayStart) {
            val currentPlayableModel = XmPlayerManager.getInstance(context).currSound
            if (currentPlayableModel is Track) {
                val trackTitleTV = currentPlayableModel.trackTitle
                val tv = rootView.findViewById<TextView>(R.id.avatarTitleTV)
                tv.text = trackTitleTV
                try {
                    if (!currentPlayableModel.coverUrlMiddle.isNullOrEmpty()) {
                        UtilImage.loadImage(rootView.findViewById<ImageView>(R.id.avatarIV),
                            currentPlayableModel.coverUrlMiddle, R.drawable.svg_ic_accompany_bg)
                    } else {
                        UtilImage.loadImageRes(rootView.findViewById<ImageView>(R.id.avatarIV),
                            R.drawable.svg_ic_accompany_bg)
                    }
                } catch (e: Exception) {
                }
            }
            UtilLog.d(TAG, "-----updatePlayerRes state $state track $currentPlayableModel")
        }
    }

    private fun updatePlayProgress(
        currPos: Int,
        duration: Int
    ) {
        val progress = rootView.findViewById<AppCompatSeekBar>(R.id.progress)
        // Converts the position to a 0–100 bar value: currPos 30000 with duration 120000 gives 25.
        // A zero duration yields NaN (shown as 0) or Infinity (clamped to 100), so the bar stays
        // in range.
        val toProcess = min(100, max(0, (currPos * 100.0 / duration).toInt()))
        handler?.post {
            progress.progress = toProcess
            val progressLeftValue = currPos.toString()
            val formatProgressLeft = progressLeftValue.formatMMSS()
            val progressLeft = rootView.findViewById<TextView>(R.id.progressLeft)
            progressLeft.text = formatProgressLeft
        }

        UtilLog.d(TAG, "-----updatePlayProgress ${progress.progress} ${progress.max} toProcess $toProcess")
    }

    private fun showTingList() {
        // An existing sheet is reused: it is collapsed, its pager is re-pointed at the view
        // model's selected tab, reShowLatestSign is reset to 0, and the sheet is shown again.
        if (bottomSheetDialog != null) {
            reportDialogView()
            bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            bottomSheetDialog?.findViewById<ViewPager2>(R.id.pager)?.let { bindPager(it) }
            viewModel.reShowLatestSign.value = 0
            bottomSheetDialog?.show()
            return
        }

        val view = View.inflate(activity, R.layout.view_dialog_accompany_ting, null)
        view.findViewById<TextView>(R.id.cancelBtn).setOnClickListener { bottomSheetDialog?.dismiss() }
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        val viewPager = view.findViewById<ViewPager2>(R.id.pager)
        
        // The adapter has exactly two pages: position 0 is the latest list and position 1 is the
        // all-levels list. Both are child fragments tied to this fragment's lifecycle.
        viewPager.adapter = object: FragmentStateAdapter(this@AccompanyTingFragment.childFragmentManager, this.lifecycle) {
            override fun getItemCount(): Int {
                return 2
            }
            override fun createFragment(position: Int): Fragment {
                UtilLog.d(TAG, "-----createFragment position $position")
                val fragment = if (position == 0) {
                    AccompanyLatestFragment.newInstance()
                } else {
                    AccompanyAllLevelFragment.newInstance()
                }
                return fragment
            }
        }
        //关联TabLayout导航和ViewPager2
        TabLayoutMediator(tabLayout, viewPager, TabTextStrategy.INSTANCE).attach()
        // The dialog is stored so later calls take the reuse branch above instead of inflating
        // again.
        bottomSheetDialog = BottomSheetUtil.createDialog(view, requireContext())
        bindPager(viewPager)
        reportDialogView()
    }

    private fun reportDialogView() {
        // The event records the current play mode's display name and the view model's current page
        // type; any exception is swallowed so reporting never blocks showing the sheet.
        try {
            val playMode = XmPlayerManager.getInstance(context).playMode
            val typeName = viewModel.playModeName(playMode)
            XMTraceApi.EventBuilder()
                .setMetaId(28880)
                .setServiceId("dialogView")
                .addParam("currPage", "ting fragment")
                .addParam("play_type", typeName)
                .addParam("now_list", viewModel.currentPlayPageType.value)
                .send()
        } catch (e: Exception) {
        }
    }

    private fun bindPager(viewPager: ViewPager2) {
        handler?.post {
            // Posted so the page change happens after the pager is laid out. Tab index 2 selects
            // page 1, and any other value selects page 0.
            val tabIndex = viewModel.selectedTab()
            if (tabIndex == 2) {
                viewPager.setCurrentItem(1)
            } else {
                viewPager.setCurrentItem(0)
            }
        }
    }

    /**
     * Holds the fragment only weakly and handles messages by logging them; the fragment uses it
     * only for post and postDelayed.
     */
    class WeakHandler(outClass: WeakReference<AccompanyTingFragment>) : Handler() {
        private val fragmentRef: WeakReference<AccompanyTingFragment> = outClass
        override fun handleMessage(msg: Message) {
            UtilLog.d(TAG, "----handleMessage msg ${msg} outClass ${fragmentRef}")
        }
    }
}
