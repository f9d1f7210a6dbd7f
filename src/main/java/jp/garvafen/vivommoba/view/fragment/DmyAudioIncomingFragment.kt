/*
 * Runs the same incoming-call flow as AudioIncomingFragment on its own layout. onCreateView
 * inflates FragmentDmyAudioIncomingBinding and routes the dmyButtonAccept and dmyButtonDecline
 * taps to Event. onViewCreated takes Event from the host activity and sends onInitView, and
 * onDestroyView drops the binding. There are no setters, so the activity only receives taps and
 * nothing in this class writes caller data into the view.
 */
package jp.garvafen.vivommoba.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.garvafen.vivommoba.databinding.FragmentDmyAudioIncomingBinding

import timber.log.Timber

/**
 * 音声応答時の通話着信　DMY の Fragment
 */
class DmyAudioIncomingFragment : Fragment() {

    companion object {
        /**
         * Because this refers to the companion object, the name is that of the companion class,
         * not of DmyAudioIncomingFragment.
         */
        val TAG: String = this::class.java.name
        fun newInstance(): DmyAudioIncomingFragment {
            return DmyAudioIncomingFragment()
        }
    }

    /**
     * Eventインターフェース
     */
    interface Event {
        fun onInitView(sender: DmyAudioIncomingFragment)
        fun onTapAccept(sender: DmyAudioIncomingFragment)
        fun onTapDecline(sender: DmyAudioIncomingFragment)
    }

    // Properties ----------------------------------------------------------------------------------

    /**
     * View Binding オブジェクト
     */
    private var _binding: FragmentDmyAudioIncomingBinding? = null
    private val binding: FragmentDmyAudioIncomingBinding
        get() = _binding!!

    /**
     * イベントリスナー
     */
    private var event: Event? = null

    // Override Methods ----------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.i(".")
        _binding = FragmentDmyAudioIncomingBinding.inflate(inflater, container, false)

        // ボタンのイベント登録
        binding.dmyButtonAccept.setOnClickListener {
            Timber.i(".")
            // When the activity does not implement Event, event is null and the tap does nothing.
            event?.onTapAccept(this)
        }
        binding.dmyButtonDecline.setOnClickListener {
            Timber.i(".")
            event?.onTapDecline(this)
        }

        // 画面を返す
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)

        // 親クラスにインターフェースがある場合はセットする
        event = activity as? Event

        // 親クラスにイベントを投げる
        event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()
        // Drops the view hierarchy after super; the binding accessor throws if it is used after
        // this.
        _binding = null
    }

}
