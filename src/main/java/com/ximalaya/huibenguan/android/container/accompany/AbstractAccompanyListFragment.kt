/*
 * Shows one section's accompaniment audio list, loaded through an activity-scoped view model, and
 * drives the shared player from it. onCreateView reads the section number, inflates the layout,
 * wires the list, observes view model signals and starts the first load. Tapping an item either
 * plays that index in the current player queue or replaces the queue with this page's list and
 * publishes the new play type. A player status listener is kept only while the view model's play
 * type belongs to this section, and it highlights and scrolls to the playing track.
 */
package com.ximalaya.huibenguan.android.container.accompany

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.UtilToast
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.base.BaseFragment
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl
import com.ximalaya.ting.android.xmtrace.XMTraceApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class AbstractAccompanyListFragment : BaseFragment() {
    // Shared with the host activity
    val pageViewModel: AccompanyViewModel by activityViewModels()

    /**
     * Created in initRecyclerView; before that, every call made through it with ?. does nothing.
     */
    private var listAdapter: AccompanyTingAdapter? = null
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Set and cleared by setupPlayerStatusListener and removePlayerListener; null means no
     * listener is registered with the player.
     */
    @Volatile
    private var playerStatusListener: IXmPlayerStatusListener? = null
    /**
     * List type that is loaded and sent to the player: "latestLearned" for section 1, otherwise a
     * type containing "-L".
     */
    var currentType = ""
    /**
     * Set when resetCourseSign names this page's type; the reload waits until the next onResume or
     * reShowLatestSign.
     */
    private var needRefresh = false
    /**
     * Compared with pageViewModel.currentSection to decide whether this page is the one currently
     * shown.
     */
    private var sectionNumber = 1
    /**
     * Runs delayed scrolls and posted updates on the main thread; all pending work is dropped in
     * onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper());


    override val layoutId: Int get() {
        return R.layout.fragment_accompany_list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Must run before setupData and the click handler, which both use currentType.
        initArguments()
        rootView = inflater.inflate(R.layout.fragment_accompany_list, container, false)
        initRecyclerView()
        observeViewModel()
        setupData()
        return fragmentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player listener and pending handler work are cleared only when the fragment is
        // destroyed, not when its view is.
        removePlayerListener()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here until the next onCreateView, fragmentView throws.
        rootView = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list if it was marked stale while the page was in the background.
        checkNeedRefresh()
        UtilLog.d(TAG, "----onResume needRefresh $needRefresh")
    }

    /**
     * checkNotNull throws IllegalStateException when read outside the view's lifetime.
     */
    val fragmentView: View
        get() = checkNotNull(rootView)

    private fun initRecyclerView() {
        recyclerView = fragmentView.findViewById(R.id.recyclerView)
        listAdapter = AccompanyTingAdapter()
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = listAdapter
        // Each tap is reported first, even if the item has no audio URL and only shows the toast.
        listAdapter?.setOnItemClickListener { _, _, position ->
            UtilLog.d(TAG, "------onItem click position $position view $view")
            val item = listAdapter?.getItem(position)
            reportPlay(item)
            if (item?.audioUrl.isNullOrEmpty()) {
                UtilToast.show(getString(R.string.moerduo_audio_no_authorized))
                return@setOnItemClickListener
            }
            checkCurrentPlayPageType(currentType, position)
        }
    }

    private fun observeViewModel() {
        // When the play type changes, only the page whose section matches currentSection keeps a
        // listener; every other page removes its listener.
        pageViewModel.currentPlayPageType.observe(viewLifecycleOwner) {
            it ?: return@observe
            UtilLog.d(TAG, "-----observe currentPlayPageType $it mSectionNum $sectionNumber")

            if (pageViewModel.currentSection == sectionNumber) {
                setupPlayerStatusListener()
            } else removePlayerListener()
        }

        // The signal carries a type name, so only the page showing that type marks itself stale.
        pageViewModel.resetCourseSign.observe(viewLifecycleOwner) {
            it ?: return@observe
            UtilLog.d(TAG, "------resetCourseSign currentType $currentType ob $it")
            if (it == currentType) {
                needRefresh = true
            }
        }

        pageViewModel.reShowLatestSign.observe(viewLifecycleOwner) {
            it ?: return@observe
            UtilLog.d(TAG, "------reShowLatestSign need $needRefresh ")
            checkNeedRefresh()
            if (pageViewModel.currentSection == sectionNumber) {
                scrollToCurrentTrack()
            }

        }
    }

    fun setupData() {
        // The callbacks handle, in order: a loaded list, an empty result and the loading state
        // before the fetch.
        pageViewModel.loadAudioList(
            currentType, {
                updateRecyclerview(it)
            }, {
                showEmptyView()
            }, {
                UtilLog.d(TAG, "-----onPreFetch setupData")
                showLoadingView()
            })
    }

    private fun removePlayerListener() {
        XmPlayerManager.getInstance(context).removePlayerStatusListener(playerStatusListener)
        // Clearing the field lets a later setupPlayerStatusListener call register a new listener.
        playerStatusListener = null
    }

    @Synchronized
    private fun setupPlayerStatusListener() {
        val label = pageViewModel.currentPlayPageType.value ?: ""
        // Example: section 1 listens when the label is "latestLearned"; section 2 listens when it
        // is "all-L1". So the listener exists only on the page whose list the player is using.
        val shouldListener = (sectionNumber == 1 && label.contains("latest"))
                || (sectionNumber != 1 && label.contains("-L"))
        UtilLog.d(TAG, "-----setupPlayerStatusListener shouldListener $shouldListener")
        // The null check keeps one listener per page however often this runs.
        if (playerStatusListener == null && (shouldListener)) {
            playerStatusListener = object : PlayerStatusAdapter() {
                override fun onPlayStart() {
                    UtilLog.d(
                        TAG,
                        "-------PlayerStatusListenerAdapter onPlayStart section $sectionNumber $this || $context"
                    )
                    if (pageViewModel.currentSection == sectionNumber) {
                        scrollToCurrentTrack()
                    }
                }

            }
            XmPlayerManager.getInstance(context).addPlayerStatusListener(playerStatusListener)
        }
        // Runs whether or not a listener was just added, so new data is lined up with the playing
        // track.
        if (pageViewModel.currentSection == sectionNumber) {
            scrollToCurrentTrack()
        }
    }

    private fun checkCurrentPlayPageType(toType: String, position: Int) {
        UtilLog.d(
            TAG,
            "-----checkCurrentPlayPageType toType $toType modelType ${pageViewModel.currentPlayPageType.value}"
        )
        // A different type means the player's queue holds another list: the old type is saved,
        // this list is loaded from the tapped position, and the new type is published. The same
        // type only jumps within the current queue.
        if (toType != pageViewModel.currentPlayPageType.value) {
            pageViewModel.saveLastPlayPageType(pageViewModel.currentPlayPageType.value)
            listAdapter?.let {
                // toList takes a snapshot, so the coroutine uses the items as they were at tap
                // time.
                updatePlayerTrackList(it.data.toList(), position, toType)
                selectPosition(position)
            }
            postCurrentType(toType)
        } else {
            selectPosition(position)
            XmPlayerManager.getInstance(context).play(position)
        }
    }

    private fun checkNeedRefresh() {
        if (needRefresh) {
            needRefresh = false
            pageViewModel.loadAudioList(
                currentType,
                { updateRecyclerview(it) },
                { showEmptyView() },
                {
                    UtilLog.d(TAG, "-----onPreFetch setupData")
                    showLoadingView()
                }
            )
        }
    }

    protected fun selectPosition(position: Int) {
        UtilLog.d(TAG, "----selectPosition position $position")
        listAdapter?.let { adapter ->
            if (position < 0 || position >= adapter.data.size) return
            val tracks = adapter.data
            val select = tracks.firstOrNull { it?.isCheck == true } //过滤选中的item
            // Tapping the already checked row only scrolls.
            if (select != null && tracks.indexOf(select) == position) {
                scrollToItem(position)
                return
            }
            select?.let {
                it.isCheck = false
                adapter.notifyItemChanged(tracks.indexOf(it), "item")
            }
            val selectedItem = tracks[position]
            selectedItem?.let {
                it.isCheck = true
                adapter.notifyItemChanged(position, "item")
            }
            scrollToItem(position)
        }
    }

    fun scrollToItem(position: Int) {
        // Does nothing while the user is dragging, so it does not fight the gesture.
        if (recyclerView?.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) return
        // The 200 ms delay lets a new layout settle before the visible positions are read.
        handler.postDelayed({
            val manager = recyclerView?.layoutManager as LinearLayoutManager
            // A target at or above the first fully visible row is nudged up 100 px before
            // scrolling. A target at or below the last one is nudged down and scrolled to position
            // + 1 so the row after it also shows.
            if (position <= manager.findFirstCompletelyVisibleItemPosition()) {
                recyclerView?.scrollBy(0, -100)
                recyclerView?.smoothScrollToPosition(position)
            } else if (position >= manager.findLastCompletelyVisibleItemPosition()) {
                recyclerView?.scrollBy(0, 100)
                recyclerView?.smoothScrollToPosition(position + 1)
            } else {
                recyclerView?.smoothScrollToPosition(position)
            }
        }, 200)
    }

    private fun showLoadingView() {
        // The data is cleared so that the adapter shows the empty view set next.
        listAdapter?.setNewData(emptyList())
        listAdapter?.emptyView = createLoadingView()
    }

    private fun showEmptyView() {
        listAdapter?.setNewData(emptyList())
        listAdapter?.emptyView = createEmptyView()
    }

    private fun updateRecyclerview(list: List<AccompanyAudioBean>) {
        listAdapter?.setNewData(list)
        // Runs after the new data is set, so scrollToCurrentTrack searches the fresh list.
        setupPlayerStatusListener()
        UtilLog.d(TAG, "-----updateRecyclerview sectionNum $sectionNumber listSize ${list.size}")
        if (list.isEmpty()) {
            listAdapter?.emptyView = createEmptyView()
        }
    }

    fun getAdapter() = listAdapter

    private fun initArguments() {
        // A bundle without the key gives 0 from getInt, so the default of 1 applies only when
        // arguments is null.
        sectionNumber = arguments?.getInt(ARG_SECTION_NUMBER) ?: 1
        currentType = if (sectionNumber == 1) {
            "latestLearned"
        } else pageViewModel.currentPlayPageType.value?.takeIf { it.contains("-L") } ?: "all-L1"
        UtilLog.d(TAG, "-----initArguments mSectionNum $sectionNumber")
    }

    private fun reportPlay(bean: AccompanyAudioBean?) {
        // Any failure while building or sending the event is ignored, so the tap still goes on to
        // playback.
        try {
            val mode = XmPlayerManager.getInstance(context).playMode
            val modeInfo = pageViewModel.playModeName(mode)
            XMTraceApi.EventBuilder().click(29119)
                .addParam("BCK_audio_name", bean?.title.toString())
                .addParam("now_list", currentType)
                .addParam("play_type", modeInfo)
                .addParam("currPage", "ting latest list").send()
        } catch (e: Exception) {
        }
    }

    private fun updatePlayerTrackList(
        list: List<AccompanyAudioBean>,
        position: Int?,
        type: String
    ) {
        // An empty list leaves the player's current queue alone.
        if (list.isEmpty()) return
        // Tied to the view's lifecycle, so it is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            UtilLog.d(TAG, "------setupPlayer list ${list.size}")
            XmPlayerManager.getInstance(context).stop()
            // The queue starts at index 0; play(it) then jumps to the tapped item.
            XmPlayerManager.getInstance(context)
                .setPlayList(pageViewModel.buildTrackList(list, type), 0)
            XmPlayerManager.getInstance(context)
                .setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP)
            position?.let {
                XmPlayerManager.getInstance(context).play(it)
            }
        }
    }

    private fun postCurrentType(type: String) {
        // Posting delays the LiveData update, and so its observers, until the click handling has
        // returned.
        handler.post {
            pageViewModel.currentPlayPageType.value = type
        }
    }

    private fun scrollToCurrentTrack() {
        val track = XmPlayerManager.getInstance(context).currSound
        // Returns with nothing done when the current sound is not a Track, including when it is
        // null.
        if (track !is Track) return
        val radio = listAdapter?.data?.firstOrNull { it?.id == track.uid }
        // Items are matched by id against the track's uid. With no match, indexOf gives -1 unless
        // the list holds a null item, and selectPosition ignores -1.
        val position = listAdapter?.data?.indexOf(radio)
        position?.let {
            // Posted so the selection runs after the current update finishes.
            handler.post {
                selectPosition(it)
            }
        }
    }

    companion object {
        private const val ARG_SECTION_NUMBER = "section_number"
    }
}
