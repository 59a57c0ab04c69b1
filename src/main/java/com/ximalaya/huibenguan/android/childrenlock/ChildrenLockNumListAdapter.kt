/*
 * Adapter for the child lock's number keys. Each item is a key that shows its own position, and a
 * tap reports that position to the listener set with setOnItemClickListener. The supplied list
 * decides only how many keys there are, and its contents are never read.
 */
package com.ximalaya.huibenguan.android.childrenlock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.huibenguan.android.R

class ChildrenLockNumListAdapter(private val numbers: List<Int?>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnItemClickListener? = null

    class NumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numText: TextView = itemView.findViewById(R.id.numTv)
    }

    fun interface OnItemClickListener {
        fun onItemClick(position: Int, value: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(
            R.layout.recycler_item_children_lock_num,
            parent,
            false
        )
        return NumViewHolder(view)
    }

    /**
     * The position is passed as both position and value, so callers can use either one as the
     * digit. Holders of other types are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NumViewHolder) {
            holder.numText.text = position.toString()
            holder.itemView.setOnClickListener {
                listener?.onItemClick(position, position)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives no keys.
        return numbers?.size ?: 0
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }
}
