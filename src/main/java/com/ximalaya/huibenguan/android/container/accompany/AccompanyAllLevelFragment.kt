/*
 * Adds a horizontal strip of level tabs, L1 to L9, above the audio list that
 * AbstractAccompanyListFragment provides. A tab is checked when pageViewModel.currentPlayPageType
 * contains its title. Tapping a tab moves the check, sets currentType to "all-<title>" and calls
 * setupData to reload the list. On setup, scrollToSelectedLevel scrolls to the current level and
 * fills the list from pageViewModel.audioListsByLevel.
 */
package com.ximalaya.huibenguan.android.container.accompany

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.huibenguan.android.R
import com.ximalaya.huibenguan.android.model.info.AccompanyLevelTitleBean

class AccompanyAllLevelFragment : AbstractAccompanyListFragment() {

    companion object {
        fun newInstance(): AccompanyAllLevelFragment {
            return AccompanyAllLevelFragment().bindBundle {
                // This fragment passes 2 as section_number; AccompanyLatestFragment passes 1.
                putInt("section_number", 2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPageName("AccompanyAllLevelFragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // AccompanyLatestFragment leaves this strip as the layout sets it; only this fragment
        // makes it visible.
        fragmentView.findViewById<RecyclerView>(R.id.topRecyclerView).visibility = View.VISIBLE
        setupTopRecyclerView()
    }

    private fun setupTopRecyclerView() {
        fragmentView.findViewById<RecyclerView>(R.id.topRecyclerView).setHasFixedSize(true)
        fragmentView.findViewById<RecyclerView>(R.id.topRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        topLevelsAdapter = TopLevelsAdapter()
        fragmentView.findViewById<RecyclerView>(R.id.topRecyclerView).adapter = topLevelsAdapter
        topLevelsAdapter?.apply {
            // all keeps a reference to the fragment while this refers to the adapter inside apply.
            this@AccompanyAllLevelFragment.also { all ->
                setOnItemClickListener { _, _, position ->
                    data.firstOrNull { it.check }?.also { check ->
                        check.check = false
                        notifyItemChanged(data.indexOf(check))
                    }
                    data[position].also { checked ->
                        checked.check = true
                        notifyItemChanged(position, "update")
                        all.currentType = "all-${checked.title}"
                    }
                    all.setupData()
                }
                // The data must be set before scrollToSelectedLevel, which looks up titles in the
                // adapter data.
                setNewData(buildLevelTitles())
                scrollToSelectedLevel()
            }
        }
    }

    private var topLevelsAdapter: TopLevelsAdapter? = null

    /**
     * 滚动到当前滚动位置
     */
    private fun scrollToSelectedLevel() {
        // For currentPlayPageType "all-L3", L3 is the first title contained in it, so the position
        // is 2. No match gives -1 and returns early. A null adapter gives 0.
        val levelText = pageViewModel.currentPlayPageType.value ?: ""

        val scrollPosition = topLevelsAdapter?.data?.indexOfFirst {
            levelText.contains(it.title ?: "")
        } ?: 0
        UtilLog.d(TAG, "scrollPosition = $scrollPosition")
        if (scrollPosition < 0) return
        val selectedBean = topLevelsAdapter?.data?.get(scrollPosition)
        // Exactly the matched tab ends up checked, and notifyDataSetChanged rebinds all tabs with
        // the full bind.
        topLevelsAdapter?.data?.forEach {
            it.check = it == selectedBean
        }
        fragmentView.findViewById<RecyclerView>(R.id.topRecyclerView)?.smoothScrollToPosition(scrollPosition)
        topLevelsAdapter?.notifyDataSetChanged()

        // The audio list is keyed by the whole level text. The last audio marked isCheck is
        // selected, or position 0 if none is.
        val audioList = pageViewModel.audioListsByLevel[levelText]
        getAdapter()?.setNewData(audioList?.audios)
        var selectedPosition = 0
        audioList?.audios?.forEachIndexed { i, accompanyAudioBean ->
            if (accompanyAudioBean?.isCheck == true) {
                selectedPosition = i
            }
        }
        selectPosition(selectedPosition)
    }

    private fun buildLevelTitles(): List<AccompanyLevelTitleBean> {
        val levels = listOf("L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8", "L9")
        val levelText = pageViewModel.currentPlayPageType.value ?: ""
        // Each tab's initial check uses the same contains test as scrollToSelectedLevel.
        return levels.map { AccompanyLevelTitleBean(it, levelText.contains(it)) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
