/*
 * Shows an in-call screen that forwards end-call and speaker taps to the host activity and lets
 * the host push the elapsed time, the speaker icon state and the call-ended image into the view.
 * The host receives taps through the Event interface, which is picked up only when the activity
 * implements it. onInitView fires once the view and its listeners exist, so the host can call the
 * setters from there. The setters read the view binding, so they work only between onCreateView
 * and onDestroyView.
 */
package jp.garvafen.vivommoba.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentDmyAudioTalkBinding
import jp.garvafen.vivommoba.extension.secToHms
import timber.log.Timber

class DmyAudioTalkFragment : Fragment() {

    interface Event {
        fun onInitView(sender: DmyAudioTalkFragment)
        fun onTapEndCall(sender: DmyAudioTalkFragment)
        fun onTapSpeakerButton(sender: DmyAudioTalkFragment)
    }

    companion object {
        val TAG: String = javaClass.name

        fun newInstance(): DmyAudioTalkFragment {
            return DmyAudioTalkFragment()
        }
    }

    private var _binding: FragmentDmyAudioTalkBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!
    private var event: Event? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.i(".")
        _binding = FragmentDmyAudioTalkBinding.inflate(inflater, container, false)

        binding.dmyButtonCallEnd.setOnClickListener {
            Timber.d(".")
            this.event?.onTapEndCall(this)
        }

        binding.dmyButtonSpeakerOn.setOnClickListener {
            this.event?.onTapSpeakerButton(this)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)
        // A host activity that does not implement Event leaves this null, so taps are ignored and
        // onInitView is not sent.
        this.event = activity as? Event
        this.event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()
        _binding = null
    }

    /***************************
     * public
     ***************************/

    fun setElapsedTime(elapsedSec: Long) {
        // The format string resource is handed to secToHms, which builds the shown text from the
        // seconds count.
        this.binding.dmyTextviewTalkTime.text =
            elapsedSec.secToHms(getString(R.string.talk_time_format))
    }

    fun setSpeakerButton(speakerEnabled: Boolean) {
        Timber.d(".")
        if (speakerEnabled) {
            this.binding.dmyButtonSpeakerOn.setImageResource(R.drawable.dmy_button_speaker_on)
        } else {
            this.binding.dmyButtonSpeakerOn.setImageResource(R.drawable.dmy_button_speaker_off)
        }
    }

    fun setTalkEndViewVisibility(isShow: Boolean) {
        // GONE takes the image out of the layout entirely rather than leaving an empty gap.
        this.binding.imageviewCallEnd.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
