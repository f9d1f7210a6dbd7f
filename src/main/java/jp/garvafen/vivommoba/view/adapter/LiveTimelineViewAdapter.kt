/*
 * Turns chat comment entities into display rows and binds them to a RecyclerView timeline.
 * Dto.make picks a CellType from the entity's runtime type and copies its nickname, message,
 * formatted time and image URLs. The adapter uses the ArrayList passed to its constructor as its
 * only store, so setList and addItem change that same list before notifying RecyclerView. Every
 * row inflates one layout whatever its view type; the type only decides whether the stamp image is
 * shown, and missing image URLs fall back to a placeholder drawable.
 */
package jp.garvafen.vivommoba.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.LayoutLiveTimelineItemBinding
import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.domain.entity.ChatStampEntity
import jp.garvafen.vivommoba.domain.entity.ChatTipEntity
import jp.garvafen.vivommoba.shared.PicassoHelper

class LiveTimelineViewAdapter(private val context: Context, val list: ArrayList<Dto>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    data class Dto(
        val type: CellType,
        val name: String,
        val message: String,
        val timeString: String,
        val profileIconImage: String,
        val stampIconImage: String?
    ) {
        companion object {
            /**
             * The ChatStampEntity check runs before ChatTipEntity, so an entity matching both
             * becomes Stamp; any other ChatCommentEntity becomes Comment with a null stamp image.
             */
            fun make(comment: ChatCommentEntity) : Dto {
                if (comment is ChatStampEntity) {
                    return Dto(CellType.Stamp, comment.nickname, comment.message, comment.timeString(), comment.profile_img, comment.stamp_img)
                } else if (comment is ChatTipEntity) {
                    return Dto(CellType.Tip, comment.nickname, comment.message, comment.timeString(), comment.profile_img, comment.stamp_img)
                } else {
                    return Dto(CellType.Comment, comment.nickname, comment.message, comment.timeString(), comment.profile_img, null)
                }
            }
        }
    }

    /**
     * rawValue is what getItemViewType returns (Tip gives 2); onCreateViewHolder ignores it, so it
     * only keeps each kind in its own recycling pool.
     */
    enum class CellType(val rawValue: Int) {
        Comment(0),
        Stamp(1),
        Tip(2),
    }

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var recyclerView: RecyclerView? = null

    private class ChatReceiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var binding = LayoutLiveTimelineItemBinding.bind(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.layout_live_timeline_item, parent, false)
        return ChatReceiveViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holders are reused across rows, so every text, image and visibility is written on each bind;
     * skipping one would leave the previous row's value on screen.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dto = list[position]
            if (holder is ChatReceiveViewHolder) {
            holder.binding.run {
                nameTextView.text = dto.name
                messageTextView.text = dto.message
                timeTextView.text = dto.timeString
                if (dto.profileIconImage.isNullOrEmpty()) {
                    PicassoHelper.load(context, profileIconImageView, R.drawable.noimage)
                } else {
                    PicassoHelper.load(context, profileIconImageView, dto.profileIconImage)
                }
                // Comment rows carry a null stamp URL, so they load the placeholder here and are
                // then hidden by the visibility line below.
                if (dto.stampIconImage.isNullOrEmpty()) {
                    PicassoHelper.load(context, stampIconImageView, R.drawable.noimage)
                } else {
                    PicassoHelper.load(context, stampIconImageView, dto.stampIconImage)
                }
                stampIconImageView.visibility = if (dto.type == CellType.Comment) View.GONE else View.VISIBLE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].type.rawValue
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Copies into the constructor's list instance rather than replacing it, so a caller holding
     * that list sees the new contents; the whole list is redrawn.
     */
    fun setList(list: List<Dto>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The index is read after the add, so a list of 3 grows to 4 and position 3 is reported as
     * inserted.
     */
    fun addItem(item: Dto) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

}
