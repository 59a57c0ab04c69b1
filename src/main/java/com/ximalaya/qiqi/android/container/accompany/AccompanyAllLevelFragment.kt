/*
 * Shows a horizontal strip of level tabs, L1 to L9, above the audio list inherited from
 * AbstractAccompanyListFragment, and keeps the checked tab in step with the view model's
 * currentPlayPageType. onViewCreated makes the strip visible and builds it. createLevelTitles sets
 * each tab's check flag, then syncLevelSelection scrolls to the matching tab and loads that page's
 * audios from audioListMap into tingAdapter. A tab click moves the single check flag, calls
 * updatePlayPageType with "all-" plus the title, then calls refreshAudioList.
 */
package com.ximalaya.qiqi.android.container.accompany

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talreto.common.android.lib.util.UtilLog
import com.talreto.common.android.lib.util.bindBundle
import com.ximalaya.qiqi.android.R
import com.ximalaya.qiqi.android.model.info.AccompanyLevelTitleBean

class AccompanyAllLevelFragment : AbstractAccompanyListFragment() {

    private var topLevelsAdapter: TopLevelsAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logTag = "AccompanyAllLevelFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.findViewById<RecyclerView>(R.id.topRecyclerView).visibility =
            View.VISIBLE

        initTopLevels()
    }

    private fun initTopLevels() {
        binding.findViewById<RecyclerView>(R.id.topRecyclerView).setHasFixedSize(true)
        binding.findViewById<RecyclerView>(R.id.topRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        topLevelsAdapter = TopLevelsAdapter()

        binding.findViewById<RecyclerView>(R.id.topRecyclerView).adapter = topLevelsAdapter

        topLevelsAdapter?.let { levelAdapter ->
            levelAdapter.setOnItemClickListener { _, _, pos ->
                val preCheck = levelAdapter.data.firstOrNull { item ->
                    item.check
                }
                preCheck?.apply {
                    check = false
                    val preIndex = levelAdapter.data.indexOf(this)
                    levelAdapter.notifyItemChanged(preIndex)
                }
                val item = levelAdapter.data[pos]
                item.apply {
                    check = true
                    // The "update" payload sends this bind through TopLevelsAdapter's payload
                    // path, which restyles the tab without rewriting its title.
                    levelAdapter.notifyItemChanged(pos, "update")

                    // Tapping L3, for example, passes "all-L3".
                    updatePlayPageType("all-${this.title}")
                    refreshAudioList()
                }
            }
            // The check flags are computed before setNewData, so the first bind already highlights
            // the current level.
            levelAdapter.setNewData(createLevelTitles())

            syncLevelSelection()
        }
    }

    private fun syncLevelSelection() {
        val levelName = getAccompanyViewModel().currentPlayPageType.value ?: ""

        // With page type "all-L4" this is index 3. An empty or unmatched page type gives -1, and
        // the method returns without touching the strip or the list. The 0 fallback applies only
        // when the adapter or its data is null.
        val scrollPosition =
            topLevelsAdapter?.data?.indexOfFirst {
                levelName.contains(it.title ?: "")
            } ?: 0
        UtilLog.d(logTag, "scrollPosition = $scrollPosition")
        if (scrollPosition < 0) {
            return
        }
        val checkedItem = topLevelsAdapter?.data?.get(scrollPosition)
        // Every other tab is unchecked, so exactly one stays checked.
        topLevelsAdapter?.data?.forEach {
            it.check = it == checkedItem
        }

        binding.findViewById<RecyclerView>(R.id.topRecyclerView)?.let {
            it.smoothScrollToPosition(scrollPosition)
        }

        topLevelsAdapter?.notifyDataSetChanged()

        // The audio list is looked up by the full page type string, so a missing key passes null
        // to setNewData.
        val newList = getAccompanyViewModel().audioListMap[levelName]
        val ad = tingAdapter
        ad?.setNewData(newList?.audios)

        // Position of the audio currently marked as playing, 0 if none
        var checkedPosition = 0
        // If several audios are checked, the last one wins; a null or empty list leaves 0.
        newList?.audios?.forEachIndexed { index, accompanyAudioBean ->
            if (accompanyAudioBean != null && accompanyAudioBean.isCheck) {
                checkedPosition = index
            }
        }
        scrollToAudioPosition(checkedPosition)
    }

    private fun createLevelTitles(): MutableList<AccompanyLevelTitleBean> {
        // With page type "all-L3", only L3 is created checked; a type that matches no title leaves
        // every tab unchecked.
        val levelTitles = arrayListOf("L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8", "L9")
        val levelTitlesBeans = mutableListOf<AccompanyLevelTitleBean>()
        val levelName = getAccompanyViewModel().currentPlayPageType.value ?: ""
        levelTitles.forEach {
            levelTitlesBeans.add(AccompanyLevelTitleBean(it, levelName.contains(it)))
        }
        return levelTitlesBeans
    }

    companion object {
        fun newInstance(): AccompanyAllLevelFragment =
            AccompanyAllLevelFragment().bindBundle {
                // This fragment uses section_number 2, while AccompanyLatestFragment uses 1.
                it.putInt("section_number", 2)
            }
    }
}
