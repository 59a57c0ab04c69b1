package com.ximalaya.huibenguan.android.container.accompany

import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccompanyViewModelTest {

    @Test
    fun playListKeepsEveryAudioInOrderAndOnlyThoseWithAUrlMayPlay() {
        val viewModel = AccompanyViewModel()
        val audios = listOf(
            AccompanyAudioBean("https://audio.example/1.mp3", null, 60, 11L, "One"),
            AccompanyAudioBean(null, null, null, 12L, "Two"),
            AccompanyAudioBean("https://audio.example/3.mp3", null, 90, 13L, "Three")
        )

        val tracks = viewModel.buildTrackList(audios, "all-L2")!!.tracks

        assertEquals(listOf(11L, 12L, 13L), tracks.map { it.uid })
        assertEquals(listOf(true, false, true), tracks.map { it.isAuthorized })
        assertEquals("https://audio.example/3.mp3", tracks[2].downloadUrl)
        assertNull(viewModel.buildTrackList(emptyList(), "all-L2"))
    }

    @Test
    fun aLevelListPlaysInTheSecondSectionAndTheListItReplacesIsReloaded() {
        val viewModel = AccompanyViewModel()
        assertEquals(1, viewModel.currentSection)

        viewModel.currentPlayPageType.value = "all-L3"
        assertEquals(2, viewModel.currentSection)
        assertEquals(2, viewModel.selectedTab())

        viewModel.saveLastPlayPageType("latestLearned")
        viewModel.currentPlayPageType.value = "latestLearned"
        assertEquals(1, viewModel.currentSection)
        assertEquals("latestLearned", viewModel.resetCourseSign.value)
    }
}
