/*
 * Runs a dial pad screen: keypad taps append characters to a number label, a delete button trims
 * it, and setting, call and privacy-policy taps are forwarded to the host activity through Event.
 * Edits made through setDialNumber, which covers every keypad tap, are trimmed to
 * maxDialNumberLength; the label itself holds the current number and no separate string is kept.
 * The host is expected to call setDialNumberMaxLength before dialing, because the limit starts at
 * zero and would clear every typed character. Public methods use the binding and work only while
 * the view exists.
 */
package jp.garvafen.vivommoba.view.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentDmyTopBinding
import jp.garvafen.vivommoba.shared.DialKey
import timber.log.Timber

class DmyTopFragment : Fragment() {

    interface Event {
        fun onInitView(sender: DmyTopFragment)
        fun onTapSetting(sender: DmyTopFragment)
        fun onTapPrivacyPolicy(sender: DmyTopFragment)
        fun onTapCall(sender: DmyTopFragment)
    }

    companion object {
        val TAG: String = javaClass.name

        fun newInstance(): DmyTopFragment {
            return DmyTopFragment()
        }
    }

    private var _binding: FragmentDmyTopBinding? = null
    private val binding get() = _binding!!
    private var event: Event? = null
    /**
     * Upper bound on the label length, enforced by adjustDialNumberLabel; at the default of 0 any
     * typed character is removed at once.
     */
    private var maxDialNumberLength = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.i(".")
        _binding = FragmentDmyTopBinding.inflate(inflater, container, false)

        // Each keypad button appends its DialKey rawValue to the label, and setDialNumber then
        // drops anything past the limit, e.g. with a limit of 3, "123" plus "4" becomes "1234" and
        // is cut back to "123".
        binding.buttonKeypad0.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.ZERO.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad1.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.ONE.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad2.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.TWO.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad3.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.THREE.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad4.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.FOUR.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad5.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.FIVE.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad6.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.SIX.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad7.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.SEVEN.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad8.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.EIGHT.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypad9.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.NINE.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypadSharp.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.HASH.rawValue
            this.setDialNumber(number)
        }
        binding.buttonKeypadStar.setOnClickListener {
            val number = this.currentDialNumber() + DialKey.AST.rawValue
            this.setDialNumber(number)
        }
        binding.buttonDelete.setOnClickListener {
            this.deleteDialNumber()
        }
        binding.buttonSetting.setOnClickListener {
            this.event?.onTapSetting(this)
        }
        binding.dmyButtonCall.setOnClickListener {
            this.event?.onTapCall(this)
        }

        // Underline the privacy policy label
        val style = UnderlineSpan()
        val strText = this.getString(R.string.privacy_policy)
        val spannable = SpannableString(strText)
        // The span covers the whole string, from index 0 to its length, with no flags.
        spannable.setSpan(style, 0, strText.length, 0)
        binding.buttonPrivacyPolicy.text = spannable
        binding.buttonPrivacyPolicy.setOnClickListener {
            this.event?.onTapPrivacyPolicy(this)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)

        // Without an Event host, all forwarded taps are dropped and onInitView is not sent; keypad
        // and delete still work because they only touch the label.
        this.event = activity as? Event
        this.event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()
        _binding = null
    }

    /***************************
     * private
     ***************************/

    private fun deleteDialNumber() {
        val currentText = this.currentDialNumber()
        // Nothing to delete on an empty label; without this return the substring below would throw
        // on the range 0..-2.
        if (currentText.count() == 0) {
            return
        }
        // The IntRange is inclusive, so 0..count-2 keeps all but the last character: "123" gives
        // 0..1 and "12", a single "5" gives 0..-1 and an empty string. The label is set directly,
        // since shortening can never exceed the limit.
        val rawText = currentText.substring(0..currentText.count() - 2)
        this.binding.textviewDialnumber.text = rawText
    }

    private fun adjustDialNumberLabel() {
        val currentText = this.currentDialNumber()
        if (currentText.count() <= this.maxDialNumberLength) {
            return
        }
        // Keeps the first maxDialNumberLength characters, so a limit of 4 turns "12345" into
        // "1234". The nested setDialNumber call runs this check again, which then returns because
        // the length now equals the limit. The limit is expected to be zero or more, since a
        // negative one makes this substring call throw.
        this.setDialNumber(currentText.substring(0..this.maxDialNumberLength - 1))
    }

    /***************************
     * public
     ***************************/

    fun setKeypadButtonImage(dmyAuthenticated: Boolean) {
        // False selects the plain keypad drawables and true the set with the _b suffix; the click
        // handlers stay the same.
        if (!dmyAuthenticated) {
            binding.buttonKeypad0.setImageResource(R.drawable.dmy_keypad_0)
            binding.buttonKeypad1.setImageResource(R.drawable.dmy_keypad_1)
            binding.buttonKeypad2.setImageResource(R.drawable.dmy_keypad_2)
            binding.buttonKeypad3.setImageResource(R.drawable.dmy_keypad_3)
            binding.buttonKeypad4.setImageResource(R.drawable.dmy_keypad_4)
            binding.buttonKeypad5.setImageResource(R.drawable.dmy_keypad_5)
            binding.buttonKeypad6.setImageResource(R.drawable.dmy_keypad_6)
            binding.buttonKeypad7.setImageResource(R.drawable.dmy_keypad_7)
            binding.buttonKeypad8.setImageResource(R.drawable.dmy_keypad_8)
            binding.buttonKeypad9.setImageResource(R.drawable.dmy_keypad_9)
            binding.buttonKeypadSharp.setImageResource(R.drawable.dmy_keypad_sharp)
            binding.buttonKeypadStar.setImageResource(R.drawable.dmy_keypad_star)
        } else {
            binding.buttonKeypad0.setImageResource(R.drawable.dmy_keypad_0_b)
            binding.buttonKeypad1.setImageResource(R.drawable.dmy_keypad_1_b)
            binding.buttonKeypad2.setImageResource(R.drawable.dmy_keypad_2_b)
            binding.buttonKeypad3.setImageResource(R.drawable.dmy_keypad_3_b)
            binding.buttonKeypad4.setImageResource(R.drawable.dmy_keypad_4_b)
            binding.buttonKeypad5.setImageResource(R.drawable.dmy_keypad_5_b)
            binding.buttonKeypad6.setImageResource(R.drawable.dmy_keypad_6_b)
            binding.buttonKeypad7.setImageResource(R.drawable.dmy_keypad_7_b)
            binding.buttonKeypad8.setImageResource(R.drawable.dmy_keypad_8_b)
            binding.buttonKeypad9.setImageResource(R.drawable.dmy_keypad_9_b)
            binding.buttonKeypadSharp.setImageResource(R.drawable.dmy_keypad_sharp_b)
            binding.buttonKeypadStar.setImageResource(R.drawable.dmy_keypad_star_b)
        }
    }


    fun currentDialNumber(): String {
        // Reads the label's text, so the value reflects every edit, including trimming.
        return this.binding.textviewDialnumber.text.toString()
    }

    /**
     * A null text leaves the label empty. Every call, including ones from the host, is trimmed to
     * the current limit.
     */
    fun setDialNumber(text: String?) {
        this.binding.textviewDialnumber.text = text
        this.adjustDialNumberLabel()
    }

    fun setDialNumberMaxLength(value: Int) {
        // Only stores the limit; text already in the label is trimmed on the next setDialNumber
        // call or keypad tap, not here.
        this.maxDialNumberLength = value
    }
}
