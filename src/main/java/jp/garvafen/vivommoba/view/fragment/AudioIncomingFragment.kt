/*
 * Shows an incoming voice call screen with accept and decline controls and the caller's profile,
 * and passes the taps on to the host activity. onCreateView inflates the layout and wires the two
 * image buttons to Event. onViewCreated then takes Event from the activity and sends onInitView,
 * after which the activity can call setUserProfile. setUserProfile fills in the age and area, talk
 * count, handle name, memo and follow marker, then loads the icon through PicassoHelper with a
 * circular border color, using the noimage drawable when the URL is null or empty. All of this
 * goes through the binding, which exists only between onCreateView and onDestroyView.
 */
package jp.garvafen.vivommoba.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentAudioIncomingBinding
import jp.garvafen.vivommoba.shared.PicassoHelper

import timber.log.Timber

/**
 * 音声応答時の通話着信 の Fragment
 */
class AudioIncomingFragment: Fragment() {

    companion object {
        /**
         * Inside the companion object, this is the companion itself, so the name is that of the
         * companion class (the outer class name followed by $Companion), not the fragment class.
         */
        val TAG: String = this::class.java.name
        fun newInstance(): AudioIncomingFragment {
            return AudioIncomingFragment()
        }
    }

    /**
     * Eventインターフェース
     */
    interface Event {
        fun onInitView(sender: AudioIncomingFragment)
        fun onTapAccept(sender: AudioIncomingFragment)
        fun onTapDecline(sender: AudioIncomingFragment)
    }

    // Properties ----------------------------------------------------------------------------------

    /**
     * View Binding オブジェクト
     */
    private var _binding: FragmentAudioIncomingBinding? = null
    /**
     * Non-null accessor over _binding that throws NullPointerException if read before onCreateView
     * or after onDestroyView, so setUserProfile may only be called while the view exists.
     */
    private val binding: FragmentAudioIncomingBinding
        get() = _binding!!

    /**
     * イベントリスナー
     */
    private var event: Event? = null

    // Override Methods ----------------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        Timber.i(".")
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        _binding = FragmentAudioIncomingBinding.inflate(inflater, container, false)

        // ボタンのイベント登録
        binding.imageviewAccept.setOnClickListener {
            Timber.i(".")
            // If the activity does not implement Event, event stays null and the tap is silently
            // dropped.
            event?.onTapAccept(this)
        }
        binding.imageviewDecline.setOnClickListener {
            Timber.i(".")
            event?.onTapDecline(this)
        }

        // 画面を返す
        return binding.root
    }

    /**
     * The listener is taken from the activity here, so it is null until the view has been created,
     * and onInitView is sent only when the activity implements Event.
     */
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
        // Clearing after super releases the view hierarchy held by the binding; any later
        // setUserProfile call hits the !! in binding and throws.
        _binding = null
    }

    // Public methods ----------------------------------------------------------------------------

    /**
     * プロフィール情報を設定する
     * @param context コンテキスト
     * @param age 年齢
     * @param area エリア
     * @param memo メモ
     * @param talkCount 通話回数
     * @param handleName ハンドルネーム
     * @param isFollow お気に入りか
     * @param iconImageUrl アイコンのURL    null/空だと noimage が表示される
     */
    fun setUserProfile(context: Context, age: String, area: String, memo: String, talkCount: String, handleName: String,
                                     isFollow: Boolean, iconImageUrl: String?) {
        // 年齢・エリア
        binding.textviewProfile.text = getString(R.string.talk_incoming_profile, age, area)
        // 通話回数
        binding.textviewTalkCnt.text = getString(R.string.talk_incoming_talk_cnt, talkCount)
        // ハンドルネーム
        binding.textviewHandlename.text = handleName
        // メモ
        binding.textviewMemo.text = memo
        // お気に入り
        binding.imageviewFollow.visibility = if (isFollow) View.VISIBLE else View.INVISIBLE
        // ユーザーアイコン
        setUserIcon(context, iconImageUrl)
    }

    // Private methods ----------------------------------------------------------------------------

    /**
     * アイコンを設定する
     * @param context コンテキスト
     * @param imageUrl アイコンのURL    null/空だと noimage が表示される
     */
    private fun setUserIcon(context: Context, imageUrl: String?) {
        // アイコン枠の色
        val circleBorderColor = context.getColor(R.color.color_84b629)

        // アイコンの設定
        if (imageUrl.isNullOrEmpty()) {
            // noimage 設定
            PicassoHelper.loadAndCircleTransform(context, binding.imageviewMain, R.drawable.noimage, circleBorderColor)

        } else {
            // URLから読み込み
            PicassoHelper.loadAndCircleTransform(context, binding.imageviewMain, imageUrl, circleBorderColor)
        }
    }

}
