package com.ximalaya.huibenguan.android.container.accompany

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBeanList
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode
import io.reactivex.disposables.CompositeDisposable

/**
 * State of the accompany listening screen, shared by the player fragment and its two list pages:
 * the list types ("latestLearned", "all-L1".."all-L9") are loaded from the API and kept by type.
 */
class AccompanyViewModel : ViewModel() {

    /** The recommended audio the entrance showed; the player starts at it. */
    val recommend = MutableLiveData<AccompanyAudioBean?>()

    /** The list the player plays when the screen opens. */
    val tingCourses = MutableLiveData<AccompanyAudioBeanList?>()

    /** Type of the list the player plays now. */
    val currentPlayPageType = MutableLiveData<String>()

    /** Carries a list type whose page must reload when it is shown again. */
    val resetCourseSign = MutableLiveData<String>()

    /** Set each time the list sheet is shown again. */
    val reShowLatestSign = MutableLiveData<Int>()

    /** Loaded lists by type. */
    val audioListsByLevel = HashMap<String, AccompanyAudioBeanList>()

    private val disposables = CompositeDisposable()

    /** Section of the list that plays now: 1 for the latest list, 2 for a level list. */
    val currentSection: Int
        get() = if (currentPlayPageType.value?.contains("-L") == true) 2 else 1

    /** Tab page to show: 2 when a level list plays, else 1. */
    fun selectedTab(): Int = currentSection

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Loads the list the player starts with: the one that played last in this screen, else the
     * latest learned list.
     */
    fun fetchData(success: () -> Unit, failed: (Throwable) -> Unit, start: () -> Unit) {
        recommend.value = StoreManager.entranceRecommendCourses().value
        val type = currentPlayPageType.value ?: LATEST
        loadAudioList(type, {
            if (currentPlayPageType.value == null) currentPlayPageType.value = type
            tingCourses.value = audioListsByLevel[type]
            success()
        }, failed, start)
    }

    fun loadAudioList(
        type: String,
        success: (List<AccompanyAudioBean>) -> Unit,
        failed: (Throwable) -> Unit,
        start: () -> Unit
    ) {
        ApiRepository.fetchAccompanyAudios(type)
            .attemptGetResponseBody()
            .composeForApi { start() }
            .subscribe({ info ->
                val list = info.data ?: AccompanyAudioBeanList(type, emptyList())
                audioListsByLevel[type] = list
                success(list.audios?.filterNotNull() ?: emptyList())
            }, { failed(it) })
            .addTo(disposables)
    }

    /** The list that played before is marked for reload, so its checked item is cleared. */
    fun saveLastPlayPageType(type: String?) {
        type?.let { resetCourseSign.value = it }
    }

    /** The player list for these audios; an audio without a URL is kept but not authorized. */
    fun buildTrackList(list: List<AccompanyAudioBean>, type: String?): CommonTrackList<Track>? {
        if (list.isEmpty()) return null
        val tracks = list.map { bean ->
            Track().apply {
                uid = bean.id ?: 0
                dataId = bean.id ?: 0
                kind = "track"
                trackTitle = bean.title
                coverUrlMiddle = bean.coverUrl
                downloadUrl = bean.audioUrl
                playUrl32 = bean.audioUrl
                playUrl64 = bean.audioUrl
                duration = bean.duration ?: 0
                isAuthorized = !bean.audioUrl.isNullOrEmpty()
            }
        }
        return CommonTrackList<Track>().apply { setTracks(tracks) }
    }

    fun playModeName(mode: PlayMode?): String = when (mode) {
        PlayMode.PLAY_MODEL_SINGLE_LOOP -> "单曲循环"
        PlayMode.PLAY_MODEL_RANDOM -> "随机播放"
        PlayMode.PLAY_MODEL_LIST -> "顺序播放"
        else -> "列表循环"
    }

    companion object {
        const val LATEST = "latestLearned"
    }
}
