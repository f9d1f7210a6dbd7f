/*
 * Shows a settings form whose send, reset and back buttons report to the host activity through
 * Event, and lets the host set the displayed id and the reset button's visibility. The Event is
 * taken from the activity in onViewCreated, after the listeners exist, and onInitView then lets
 * the host fill the view. The setters read the binding, so they must be called only while the view
 * exists.
 */
package jp.garvafen.vivommoba.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.garvafen.vivommoba.databinding.FragmentDmySettingBinding
import timber.log.Timber

class DmySettingFragment : Fragment() {

    interface Event {
        fun onInitView(sender: DmySettingFragment)
        fun onTapBack(sender: DmySettingFragment)
        fun onTapReset(sender: DmySettingFragment)
        fun onTapSend(sender: DmySettingFragment, id: String, pass: String)
    }

    companion object {
        val TAG: String = javaClass.name

        fun newInstance(): DmySettingFragment {
            return DmySettingFragment()
        }
    }

    private var _binding: FragmentDmySettingBinding? = null
    private val binding get() = _binding!!
    private var event: Event? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.i(".")
        _binding = FragmentDmySettingBinding.inflate(inflater, container, false)

        binding.dmyButtonSend.setOnClickListener {
            // Both fields are read at tap time and passed on unchecked, so empty strings reach
            // onTapSend as they are.
            val id = binding.dmyEditId.text.toString()
            val pass = binding.dmyEditPass.text.toString()
            this.event?.onTapSend(this, id, pass)
        }

        binding.dmyButtonReset.setOnClickListener {
            this.event?.onTapReset(this)
        }

        binding.dmyButtonBack.setOnClickListener {
            this.event?.onTapBack(this)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)
        this.event = activity as? Event
        this.event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()
        // Cleared so the view hierarchy is not held after destruction; setters called afterwards
        // throw through the binding getter.
        _binding = null
    }

    /***************************
     * public
     ***************************/

    fun setId(id: String) {
        binding.dmyTextviewYourId.text = id
    }

    fun setResetButtonVisibility(isShow: Boolean) {
        // INVISIBLE hides the button but keeps its space, so the surrounding layout does not
        // shift.
        binding.dmyButtonReset.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }
}
