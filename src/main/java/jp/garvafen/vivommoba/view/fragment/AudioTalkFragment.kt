/*
 * Displays an ongoing voice call: a header with elapsed time and an optional point balance, the
 * caller's handle and icon, a call state icon, a keypad panel, and buttons for speaker, microphone
 * and ending the call. onCreateView inflates the layout, sets the pre-talk state (keypad button
 * dimmed and disabled, point area hidden and disabled, calling state icon) and wires every button
 * to a method of Event. onViewCreated takes that Event from the host activity and calls
 * onInitView. From then on the activity drives the screen through the public setters, calling
 * onTalkStart once the conversation begins to unlock the keypad and point button. Speaker and
 * microphone taps only notify the activity, so their images change only when it calls
 * setSpeakerButton or setMicStateButton. Every setter goes through binding and throws once
 * onDestroyView has cleared it.
 */
package jp.garvafen.vivommoba.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentAudioTalkBinding
import jp.garvafen.vivommoba.extension.secToHms
import jp.garvafen.vivommoba.shared.DialKey
import jp.garvafen.vivommoba.shared.PicassoHelper

import timber.log.Timber

/**
 * 通話中のFragmentクラス
 */
class AudioTalkFragment : Fragment() {

    companion object {
        /**
         * Inside the companion object, this is the companion, so the name is the companion class
         * name (outer name plus $Companion), not the fragment class.
         */
        val TAG: String = this::class.java.name
        fun newInstance(): AudioTalkFragment {
            return AudioTalkFragment()
        }
    }

    /**
     * Eventインターフェース
     */
    interface Event {
        fun onInitView(sender: AudioTalkFragment)
        fun onTapEndCall(sender: AudioTalkFragment)
        fun onTapKeypad(sender: AudioTalkFragment, dialKey: DialKey)
        fun onTapSpeakerButton(sender: AudioTalkFragment)
        fun onTapMicStateButton(sender: AudioTalkFragment)
        fun onTapPointButton(sender: AudioTalkFragment)
    }

    // Properties ----------------------------------------------------------------------------------

    /**
     * View Binding オブジェクト
     */
    private var _binding: FragmentAudioTalkBinding? = null
    /**
     * Throws once _binding is null, so anything that keeps calling setters, such as a timer
     * feeding setElapsedTime, must stop before onDestroyView.
     */
    private val binding: FragmentAudioTalkBinding
        get() = _binding!!

    /**
     * イベントリスナー
     */
    private var event: Event? = null

    // Override Methods ----------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.i(".")
        _binding = FragmentAudioTalkBinding.inflate(inflater, container, false)

        // 初期表示の設定
        binding.imageviewVolumeCaution.visibility = View.VISIBLE
        // The volume images and seekbar are set to GONE so they take no space, leaving only the
        // caution image; nothing in this class shows them again.
        binding.imageviewVolumeMax.visibility = View.GONE
        binding.imageviewVolumeMin.visibility = View.GONE
        binding.seekbarVolume.visibility = View.GONE
        // The quality seekbar stays visible but cannot be dragged.
        binding.seekbarQuality.isEnabled = false
        // The calling icon stays until onTalkStart or setStateIcon(false) switches it to
        // img_call_voice.
        binding.imageviewState.setImageResource(R.drawable.img_calling_voice)

        // 通話開始までは10キーを使えなくする
        binding.buttonTenkey.isEnabled = false
        // Half alpha marks the disabled keypad button; onTalkStart restores alpha 1 and re-enables
        // it.
        binding.buttonTenkey.alpha = 0.5f

        // 各ボタンの設定
        // 通話終了ボタン
        binding.buttonCallEnd.setOnClickListener {
            Timber.d(".")
            event?.onTapEndCall(this)
        }
        // 10キーボタン
        binding.buttonTenkey.setOnClickListener {
            // Any visibility other than VISIBLE, including INVISIBLE or GONE from the layout,
            // counts as hidden, so that tap opens the keypad. The keypad and the caller icon swap
            // places, with INVISIBLE keeping both in the layout. The button shows the _on drawable
            // while the keypad is hidden and _off while it is shown.
            if(binding.linearlayoutMainTenkey.visibility == View.VISIBLE) {
                // 10キー表示 → OFF
                binding.buttonTenkey.setImageResource(R.drawable.button_tenkey_on)
                binding.linearlayoutMainTenkey.visibility = View.INVISIBLE
                binding.imageviewMain.visibility = View.VISIBLE

            } else {
                // 10キー非表示 → ON
                binding.buttonTenkey.setImageResource(R.drawable.button_tenkey_off)
                binding.linearlayoutMainTenkey.visibility = View.VISIBLE
                binding.imageviewMain.visibility = View.INVISIBLE
            }
        }
        // 10キーボタン各種
        binding.buttonAtKeypad0.setOnClickListener {
            // Each key only forwards a DialKey constant; the fragment keeps no dialed digits. The
            // sharp key maps to HASH and the star key to AST.
            event?.onTapKeypad(this, DialKey.ZERO)
        }
        binding.buttonAtKeypad1.setOnClickListener {
            event?.onTapKeypad(this, DialKey.ONE)
        }
        binding.buttonAtKeypad2.setOnClickListener {
            event?.onTapKeypad(this, DialKey.TWO)
        }
        binding.buttonAtKeypad3.setOnClickListener {
            event?.onTapKeypad(this, DialKey.THREE)
        }
        binding.buttonAtKeypad4.setOnClickListener {
            event?.onTapKeypad(this, DialKey.FOUR)
        }
        binding.buttonAtKeypad5.setOnClickListener {
            event?.onTapKeypad(this, DialKey.FIVE)
        }
        binding.buttonAtKeypad6.setOnClickListener {
            event?.onTapKeypad(this, DialKey.SIX)
        }
        binding.buttonAtKeypad7.setOnClickListener {
            event?.onTapKeypad(this, DialKey.SEVEN)
        }
        binding.buttonAtKeypad8.setOnClickListener {
            event?.onTapKeypad(this, DialKey.EIGHT)
        }
        binding.buttonAtKeypad9.setOnClickListener {
            event?.onTapKeypad(this, DialKey.NINE)
        }
        binding.buttonAtKeypadSharp.setOnClickListener {
            event?.onTapKeypad(this, DialKey.HASH)
        }
        binding.buttonAtKeypadStar.setOnClickListener {
            event?.onTapKeypad(this, DialKey.AST)
        }
        // スピーカーボタン
        binding.buttonSpeaker.setOnClickListener {
            // No image changes here; the activity reports the new speaker state back through
            // setSpeakerButton.
            event?.onTapSpeakerButton(this)
        }
        // マイクボタン
        binding.buttonMicrophone.setOnClickListener {
            event?.onTapMicStateButton(this)
        }
        // ポイント領域
        binding.layoutHeader1Point.setOnClickListener {
            // The listener is installed, but the area starts disabled and invisible, so a tap
            // reaches onTapPointButton only after both onTalkStart(true) and
            // setPointViewVisibility(true).
            event?.onTapPointButton(this)
        }
        binding.layoutHeader1Point.isEnabled = false
        binding.layoutHeader1Point.visibility = View.INVISIBLE
        // ポイントの文字とアイコン領域
        binding.buttonPoint1.visibility = View.INVISIBLE
        // The point text and icon are hidden together with their layout; setPointViewVisibility
        // switches all three at once.
        binding.textviewPoint1.visibility = View.INVISIBLE

        // 画面を返す
        return binding.root
    }

    /**
     * Same pattern as the other call fragments: Event comes from the activity, is null if the
     * activity does not implement it, and onInitView marks when the setters become usable.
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
        // After this, every public setter throws through the binding accessor.
        _binding = null
    }

    // Public methods ------------------------------------------------------------------------------

    /**
     * プロフィール情報を設定する
     * @param context コンテキスト
     * @param handleName ハンドルネーム
     * @param iconImageUrl アイコンのURL    null/空だと noimage が表示される
     */
    fun setUserProfile(context: Context, handleName: String, iconImageUrl: String?) {
        // ハンドルネーム
        binding.textviewHandlename.text = handleName
        // ユーザーアイコン
        setUserIcon(context, iconImageUrl)
    }

    /**
     * 会話状態が開始されたらコール
     * @param pointButtonEnabled ポイントボタンを押せるかどうか
     */
    fun onTalkStart(pointButtonEnabled: Boolean) {
        // Enables the point button but leaves it hidden; it appears only through
        // setPointViewVisibility(true).
        Timber.d(".")
        // ポイントボタンの有効無効
        binding.layoutHeader1Point.isEnabled = pointButtonEnabled
        // 状態アイコンを包帯なしに
        binding.imageviewState.setImageResource(R.drawable.img_call_voice)
        // 10キーを使えるように
        binding.buttonTenkey.isEnabled = true
        binding.buttonTenkey.alpha = 1f
    }

    /**
     * 状態アイコンを設定する
     * @param calling true:包帯あり false:包帯なし
     */
    fun setStateIcon(calling: Boolean) {
        // 状態アイコンを設定
        val res:Int = if(calling) R.drawable.img_calling_voice else R.drawable.img_call_voice
        // true gives the same calling icon as the initial state, and false gives the icon that
        // onTalkStart sets.
        binding.imageviewState.setImageResource(res)
    }

    /**
     * ポイント関連のViewの表示切り替え
     * @param isShow ポイント関連のViewを表示するかどうか
     */
    fun setPointViewVisibility(isShow: Boolean) {
        // ポイント関連のViewの表示切り替え
        val visibility = if(isShow) View.VISIBLE else View.INVISIBLE
        // INVISIBLE keeps the header space reserved, and isEnabled is left as onTalkStart set it.
        binding.layoutHeader1Point.visibility = visibility
        binding.buttonPoint1.visibility = visibility
        binding.textviewPoint1.visibility = visibility
    }

    /**
     * ポイントを設定する
     */
    fun setPoint(point:Int) {
        // %,d inserts the default locale's grouping separator, so in a locale that groups with
        // commas, 12345 becomes "12,345pt" and -5 becomes "-5pt".
        val text = String.format("%,dpt", point)
        binding.textviewPoint1.text = text
    }

    /**
     * 経過時間を設定する
     * @param elapsedSec 経過秒
     */
    fun setElapsedTime(elapsedSec: Long) {
        // The seconds are formatted by the secToHms extension using the talk_time_format string
        // resource as the pattern.
        binding.textviewTimer1.text = elapsedSec.secToHms(getString(R.string.talk_time_format))
    }

    /**
     * スピーカーボタンのステータス設定　ON/OFF
     * @param speakerEnabled スピーカーON状態かどうか
     */
    fun setSpeakerButton (speakerEnabled: Boolean) {
        Timber.d(".")
        // This only swaps the button image; the audio routing itself is not touched here.
        if(speakerEnabled) {
            binding.buttonSpeaker.setImageResource(R.drawable.dmy_button_speaker_on)
        } else {
            binding.buttonSpeaker.setImageResource(R.drawable.dmy_button_speaker_off)
        }
    }

    /**
     * マイクボタンのステータス設定　ON/OFF
     * @param isMute マイクミュート状態かどうか
     */
    fun setMicStateButton (isMute: Boolean) {
        Timber.d(".")
        // Muted (true) shows the mike_off image, and unmuted shows mike_on.
        if(isMute) {
            binding.buttonMicrophone.setImageResource(R.drawable.button_mike_off)
        } else {
            binding.buttonMicrophone.setImageResource(R.drawable.button_mike_on)
        }
    }

    /**
     * 終話時の表示有無を設定する
     *  @param isShow 終話時の表示有無
     */
    fun setTalkEndViewVisibility(isShow: Boolean) {
        // GONE removes the end-call image from the layout when hidden, unlike the INVISIBLE used
        // for the point views.
        binding.imageviewCallEnd.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    // Private methods ----------------------------------------------------------------------------

    /**
     * アイコンを設定する
     * @param context コンテキスト
     * @param imageUrl アイコンのURL    null/空だと noimage が表示される
     */
    private fun setUserIcon(context: Context, imageUrl: String?) {
        // アイコン枠の色
        val circleBorderColor = context.getColor(R.color.color_505a6b)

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
