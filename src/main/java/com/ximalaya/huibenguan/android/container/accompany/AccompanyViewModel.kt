/*
 * Loads accompany audio lists from ApiRepository with RxJava and passes the results out through
 * LiveData. fetchData picks the list for the player and posts the start audio before the list
 * itself, while loadAudioList serves a single page. Both pass through storeList, so after each
 * successful answer audioListsByLevel holds that page type's latest list, and a missing body is
 * stored as an empty list. Every subscription joins one CompositeDisposable, which onCleared
 * disposes. buildTrackList and playModeName are pure helpers for the player.
 */
package com.ximalaya.huibenguan.android.container.accompany

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talreto.common.android.lib.network.ResponseInfo
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.addTo
import com.talreto.common.android.lib.util.attemptGetResponseBody
import com.talreto.common.android.lib.util.composeForApi
import com.ximalaya.huibenguan.android.model.StoreManager
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBeanList
import com.ximalaya.huibenguan.android.schema.ApiRepository
import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode
import io.reactivex.disposables.CompositeDisposable

/**
 * Shared by the accompany screen and its two list pages: the list the player plays
 * ("latestLearned" or "all-L1".."all-L9"), and each page's audios as last loaded.
 */
class AccompanyViewModel : ViewModel() {
    companion object {
        private const val TAG = "AccompanyViewModel"
        private const val LATEST_LEARNED = "latestLearned"
    }

    private val disposables = CompositeDisposable()

    /** The audio the player starts at, out of the list it plays. */
    val recommend = MutableLiveData<AccompanyAudioBean?>()

    /** The list the player plays; each new value rebuilds the play list. */
    val tingCourses = MutableLiveData<AccompanyAudioBeanList?>()

    /** The page type of the list the player plays. */
    val currentPlayPageType = MutableLiveData<String>()

    /** The page type last replaced in the player; that page reloads when next shown. */
    val resetCourseSign = MutableLiveData<String>()

    /** Posted each time the list sheet is shown again. */
    val reShowLatestSign = MutableLiveData<Int>()

    /** Each page's audios by page type, as last loaded. */
    val audioListsByLevel = HashMap<String, AccompanyAudioBeanList>()

    /** The section playing: 1 for the latest-learned page, 2 for a level of all levels. */
    val currentSection: Int
        get() = if (currentPlayPageType.value?.contains("-L") == true) 2 else 1

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any requests still in flight, so none of the callbacks passed in runs
        // after clearing.
        disposables.dispose()
    }

    /** The sheet's tab to show: the section playing. */
    fun selectedTab(): Int = currentSection

    /**
     * Loads the list to play (the page type playing, else the latest learned) and hands it to the
     * player through tingCourses.
     */
    fun fetchData(onComplete: () -> Unit, onError: (Throwable) -> Unit, onPreFetch: () -> Unit) {
        val type = currentPlayPageType.value ?: LATEST_LEARNED
        ApiRepository.fetchAccompanyAudios(type)
            .attemptGetResponseBody()
            .composeForApi { onPreFetch() }
            .subscribe({ info: ResponseInfo<AccompanyAudioBeanList> ->
                val list = storeList(type, info)
                // The page type is written only on success. If the very first load fails, the
                // value stays null and the next call again asks for the latest-learned list.
                currentPlayPageType.value = type
                // The audio playing now is used first. When none is stored, the entrance
                // recommendation's id is used; with neither, the id is null.
                val recommendId = StoreManager.currentPlayAccompanyAudioId().value
                    ?: StoreManager.entranceRecommendCourses().value?.id
                // With a null recommendId, the first null entry or the first audio without an id
                // matches. When nothing matches, recommend is set to null.
                recommend.value = list.audios?.firstOrNull { it?.id == recommendId }
                // recommend is set before tingCourses, so an observer that rebuilds the play list
                // on tingCourses already sees the start audio.
                tingCourses.value = list
                onComplete()
            }, { throwable: Throwable ->
                UtilLog.e(TAG, throwable)
                onError(throwable)
            })
            .addTo(disposables)
    }

    /** Loads one page's audios; an empty page is handed on as an empty list. */
    fun loadAudioList(
        type: String,
        onSuccess: (List<AccompanyAudioBean>) -> Unit,
        onError: (Throwable) -> Unit,
        onPreFetch: () -> Unit
    ) {
        ApiRepository.fetchAccompanyAudios(type)
            .attemptGetResponseBody()
            .composeForApi { onPreFetch() }
            .subscribe({ info: ResponseInfo<AccompanyAudioBeanList> ->
                onSuccess(storeList(type, info).audios?.filterNotNull() ?: emptyList())
            }, { throwable: Throwable ->
                UtilLog.e(TAG, throwable)
                onError(throwable)
            })
            .addTo(disposables)
    }

    private fun storeList(type: String, info: ResponseInfo<AccompanyAudioBeanList>): AccompanyAudioBeanList {
        // A missing body becomes a list built from the requested type with no audios, so neither
        // the callers nor the map ever hold null data.
        val list = info.data ?: AccompanyAudioBeanList(type, emptyList())
        // Each answer replaces the earlier list for the same type; lists of other types are left
        // as they are.
        audioListsByLevel[type] = list
        return list
    }

    /** Keeps the page type being replaced in the player, which has that page reload. */
    fun saveLastPlayPageType(type: String?) {
        // A null type leaves resetCourseSign untouched, so its observers are not notified.
        type ?: return
        resetCourseSign.value = type
    }

    /**
     * The player's tracks for a page's audios, in order; an audio that is closed or has no link is
     * not authorized, so the player skips it. The page type is the tracks' album.
     */
    fun buildTrackList(list: List<AccompanyAudioBean>, type: String?): CommonTrackList<Track> {
        val album = SubordinatedAlbum().apply { albumTitle = type }
        return CommonTrackList<Track>().apply {
            tracks = list.map { audio ->
                Track().apply {
                    kind = PlayableModel.KIND_TRACK
                    // An audio with no id gets 0 for both dataId and uid, and an audio with no
                    // duration gets 0.
                    dataId = audio.id ?: 0
                    uid = audio.id ?: 0
                    trackTitle = audio.title
                    coverUrlMiddle = audio.coverUrl
                    downloadUrl = audio.audioUrl
                    duration = audio.duration ?: 0
                    isAuthorized = !audio.isClose && !audio.audioUrl.isNullOrEmpty()
                    this.album = album
                }
            }
        }
    }

    /** The name a play mode is shown and reported under. */
    fun playModeName(mode: PlayMode?): String {
        // A null or unlisted mode falls to the else label, so the result is never empty.
        return when (mode) {
            PlayMode.PLAY_MODEL_SINGLE_LOOP -> "单曲循环"
            PlayMode.PLAY_MODEL_RANDOM -> "随机播放"
            PlayMode.PLAY_MODEL_LIST -> "顺序播放"
            PlayMode.PLAY_MODEL_SINGLE -> "单曲播放"
            else -> "列表循环"
        }
    }
}
