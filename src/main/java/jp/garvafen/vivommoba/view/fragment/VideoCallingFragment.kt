/*
 * Shows a video calling screen with a fixed calling-state image, a handle name, a round icon and
 * an end-call button. If the hosting activity implements Event, it is told when the view is ready
 * and when end call is tapped. It fills in the name and icon through setUserProfile, which needs
 * the view to exist.
 */
package jp.garvafen.vivommoba.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentVideoCallingBinding
import jp.garvafen.vivommoba.shared.PicassoHelper

import timber.log.Timber

class VideoCallingFragment : Fragment() {

    // region public

    companion object {

        val TAG: String = javaClass.name

        fun newInstance(): VideoCallingFragment {
            return VideoCallingFragment()
        }
    }

    interface Event {

        fun onInitView(sender: VideoCallingFragment)

        fun onTapEndCall(sender: VideoCallingFragment)
    }

    // endregion public

    // region LifecycleEvents

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.i(".")

        _binding = FragmentVideoCallingBinding.inflate(inflater, container, false)

        binding.buttonCallEnd.setOnClickListener {
            Timber.i(".")
            // With no Event activity, the tap is ignored.
            this@VideoCallingFragment.event?.onTapEndCall(this)
        }

        binding.imageviewState.setImageResource(R.drawable.img_calling_video)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")

        super.onViewCreated(view, savedInstanceState)

        this.event = activity as? Event

        // Binding exists by this point, so the activity may call setUserProfile from this
        // callback.
        this.event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")

        super.onDestroyView()
        _binding = null
    }

    // endregion LifecycleEvents

    // region Public

    fun setUserProfile(context: Context, handleName: String, iconImageUrl: String?) {
        // Throws if called before onCreateView or after onDestroyView, since binding is then null.
        binding.textviewHandlename.text = handleName

        this.setUserIcon(context, iconImageUrl)
    }

    // endregion Public

    // region Private methods

    private var _binding: FragmentVideoCallingBinding? = null
    private val binding get() = _binding!!

    private var event: Event? = null

    private fun setUserIcon(context: Context, url: String?) {
        // One border color is used for both branches, so the placeholder and a loaded icon look
        // alike.
        val circleBorderColor = context.getColor(R.color.color_505a6b)

        // A null or empty URL falls back to the bundled noimage drawable with the same circular
        // crop and border.
        if (url.isNullOrEmpty()) {
            PicassoHelper.loadAndCircleTransform(context, binding.imageviewMain, R.drawable.noimage, circleBorderColor)
        } else {
            PicassoHelper.loadAndCircleTransform(context, binding.imageviewMain, url, circleBorderColor)
        }
    }

    // endregion Private
}
