/*
 * Binds LiveViewer rows that show a profile icon, name, age and area, several counts and a kick
 * button. Taps on the button reach an optional Event listener, which receives this adapter and the
 * tapped viewer. Kicked viewers get a disabled background and a listener that does nothing; others
 * get the enabled background and a listener that calls onTapKick. Rows live in the ArrayList
 * passed to the constructor, which setList and delete change in place before notifying
 * RecyclerView.
 */
package jp.garvafen.vivommoba.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.LayoutLiveViewerListTableItemBinding
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.shared.PicassoHelper

class LiveViewerTableViewAdapter(private val context: Context, val list: ArrayList<LiveViewer>, private var event: Event?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The callback gets the adapter as sender together with the viewer whose kick button was
     * tapped.
     */
    interface Event {
        fun onTapKick(sender: LiveViewerTableViewAdapter, data: LiveViewer)
    }


    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var recyclerView: RecyclerView? = null

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var binding = LayoutLiveViewerListTableItemBinding.bind(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.layout_live_viewer_list_table_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * A missing profile URL, null or empty, loads the placeholder drawable instead.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewer = list[position]
        if (holder is ViewHolder) {
            if (viewer.profile_img.isNullOrEmpty()) {
                PicassoHelper.load(context, holder.binding.profileIconImageView, R.drawable.noimage)
            } else {
                PicassoHelper.load(context, holder.binding.profileIconImageView, viewer.profile_img)
            }
            holder.binding.run {
                nameTextView.text = viewer.name()
                ageAndAraTextView.text = viewer.ageAndArea()
                viewerCountTextView.text = viewer.viewCount()
                commentCountTextView.text = viewer.commentCount()
                stampCountTextView.text = viewer.stampCount()
                tipCountTextView.text = viewer.tipCount()
                totalCountTextView.text = viewer.totalCount()

                // Both branches set background, clickability and listener because holders are
                // reused; the empty listener replaces any earlier row's kick closure so a kicked
                // row cannot fire it.
                if (viewer.kicked()) {
                    kickButtonWrappedView.background = ContextCompat.getDrawable(context, R.drawable.live_kick_button_background_disabled)
                    kickButtonWrappedView.isClickable = false
                    kickButtonWrappedView.setOnClickListener {}
                } else {
                    kickButtonWrappedView.background = ContextCompat.getDrawable(context, R.drawable.live_kick_button_background_enabled)
                    kickButtonWrappedView.isClickable = true
                    // The lambda captures this bind's viewer, and event is read at tap time, so a
                    // null event makes the tap do nothing.
                    kickButtonWrappedView.setOnClickListener { event?.onTapKick(this@LiveViewerTableViewAdapter, viewer) }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    fun setList(list: List<LiveViewer>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Removes the first viewer equal to item: deleting B from [A, B, C] removes index 1 and
     * notifies only that position.
     */
    fun delete(item: LiveViewer) {
        val index: Int = list.indexOfFirst { item == it }
        list.removeAt(index)
        notifyItemRemoved(index)
    }

}
