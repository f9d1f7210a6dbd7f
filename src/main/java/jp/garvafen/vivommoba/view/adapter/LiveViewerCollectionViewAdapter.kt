/*
 * Shows viewer profile icons from a list of LiveViewer values, loading each through PicassoHelper
 * with a placeholder drawable when the image URL is null or empty. The adapter changes the
 * ArrayList handed to its constructor in place: setList swaps its contents and redraws everything,
 * while delete removes one viewer and reports only that position.
 */
package jp.garvafen.vivommoba.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.LayoutLiveViewerListCollectionItemBinding
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.shared.PicassoHelper

class LiveViewerCollectionViewAdapter(private val context: Context, val list: ArrayList<LiveViewer>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var recyclerView: RecyclerView? = null

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var binding = LayoutLiveViewerListCollectionItemBinding.bind(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.layout_live_viewer_list_collection_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only the icon is bound; both branches load an image so a reused holder never keeps another
     * viewer's picture.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dto = list[position]
        if (holder is ViewHolder) {
            if (dto.profile_img.isNullOrEmpty()) {
                PicassoHelper.load(context, holder.binding.profileIconImageView, R.drawable.noimage)
            } else {
                PicassoHelper.load(context, holder.binding.profileIconImageView, dto.profile_img)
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
     * Matches by equals and removes the first hit: for [A, B, C], deleting B finds index 1,
     * removes it and notifies position 1, leaving [A, C].
     */
    fun delete(item: LiveViewer) {
        val index: Int = list.indexOfFirst { item == it }
        list.removeAt(index)
        notifyItemRemoved(index)
    }

}
