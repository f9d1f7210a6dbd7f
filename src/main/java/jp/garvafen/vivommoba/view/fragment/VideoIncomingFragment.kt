/*
 * Shows an incoming video call screen with accept and decline buttons and the caller's profile,
 * and passes taps to the hosting activity when it implements Event. The view binding exists only
 * from onCreateView until onDestroyView. The host is looked up in onViewCreated, and its
 * onInitView call is the first point where setUserProfile can run. A call before that or after the
 * view is destroyed throws.
 */
package jp.garvafen.vivommoba.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentVideoIncomingBinding
import jp.garvafen.vivommoba.shared.PicassoHelper

import timber.log.Timber

/**
 * Fragment: ビデオ着信
 */
class VideoIncomingFragment : Fragment() {
    companion object {
        val TAG: String = javaClass.name

        /**
         * インスタンスの生成
         */
        fun newInstance(): VideoIncomingFragment {
            return VideoIncomingFragment()
        }
    }

    /**
     * Callbacks the hosting activity must implement to receive this fragment's lifecycle and tap
     * notifications; each passes the fragment itself as sender.
     */
    interface Event {
        fun onInitView(sender: VideoIncomingFragment)
        fun onTapAccept(sender: VideoIncomingFragment)
        fun onTapDecline(sender: VideoIncomingFragment)
    }

    private var _binding: FragmentVideoIncomingBinding? = null
    /**
     * Non-null accessor; it throws a NullPointerException whenever _binding is null, i.e. before
     * onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private var event: Event? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.i(".")

        _binding = FragmentVideoIncomingBinding.inflate(inflater, container, false)

        // 着信拒否ボタン
        binding.imageviewDecline.setOnClickListener {
            Timber.i(".")
            // Uses a safe call, so taps are ignored when the host does not implement Event.
            event?.onTapDecline(this@VideoIncomingFragment)
        }

        // 着信承諾ボタン
        binding.imageviewAccept.setOnClickListener {
            Timber.i(".")
            event?.onTapAccept(this@VideoIncomingFragment)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)

        // Resolved on each view creation, so a recreated view picks up the current host activity.
        event = if (activity is Event) {
            (activity as Event)
        } else {
            null
        }
        // Runs after event is set, so the host can fill in the profile here.
        event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()
        // The fragment can outlive its view, so the reference is dropped to release the destroyed
        // views.
        _binding = null
    }

    /**
     * ユーザプロファイルの設定
     */
    fun setUserProfile(
        context: Context, age: String, area: String, memo: String, talkCount: String,
        handleName: String, isFollow: Boolean, iconImageUrl: String?
    ) {
        binding.textviewProfile.text = getString(R.string.talk_incoming_profile, age, area)
        binding.textviewTalkCnt.text = getString(R.string.talk_incoming_talk_cnt, talkCount)
        binding.textviewHandlename.text = handleName
        binding.textviewMemo.text = memo
        // INVISIBLE keeps the follow icon's layout space, so the surrounding layout does not
        // shift.
        binding.imageviewFollow.visibility = (if (isFollow) View.VISIBLE else View.INVISIBLE)
        setUserIcon(context, iconImageUrl)
    }

    /**
     * ユーザアイコンを設定する
     */
    private fun setUserIcon(context: Context, imageUrl: String?) {
        val colorBorder = context.getColor(R.color.color_e7638a)
        // Both null and "" fall back to the noimage drawable, with the same circular crop and
        // border colour as a remote image.
        if (imageUrl.isNullOrEmpty()) {
            PicassoHelper.loadAndCircleTransform(context, binding.imageviewMain, R.drawable.noimage, colorBorder)
        } else {
            PicassoHelper.loadAndCircleTransform(context, binding.imageviewMain, imageUrl, colorBorder)
        }
    }
}
