/*
 * Shows a downloaded image as a short-lived stamp at a random spot over an activity, then fades it
 * out and removes it. Picasso first loads the image into the view so its intrinsic size is known.
 * show then scales it to a fraction of the screen width, picks a random top-left margin that keeps
 * it on screen and adds it to the activity's content. Other images start the fade at once; gifs
 * are loaded again through Glide, which starts the fade when ready or detaches the view on
 * failure.
 */
package jp.garvafen.vivommoba.view.shared

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.Random

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.extension.suffix

import timber.log.Timber

class StampImageView(context: Context): AppCompatImageView(context) {
    /**
     * ratioForDeviceWidth is the stamp's width as a fraction of screenSize.width, and secForHide
     * is the fade length in seconds; if Picasso fails, only a warning is logged and nothing is
     * shown.
     */
    fun showImageAtRandomPositionAndHide(activity: Activity, screenSize: Size,
                                         imageUrl: String,
                                         ratioForDeviceWidth: Double, secForHide: Double) {
        val picasso = Picasso.with(context)

        picasso.load(imageUrl).into(this, object: Callback {
            override fun onSuccess() {
                Timber.v(".")
                this@StampImageView.show(activity, screenSize, imageUrl,
                    ratioForDeviceWidth, secForHide)
            }
            override fun onError() {
                Timber.w("error on image load")
            }
        })
    }

    private fun show(activity: Activity, screenSize: Size,
                     imageUrl: String,
                     ratioForDeviceWidth: Double, secForHide: Double) {
        // Nothing is shown when no drawable was set, and a non-positive width is rejected before
        // it is used as a divisor for the aspect ratio.
        val originalImageHeight = drawable?.intrinsicHeight?: return
        val originalImageWidth = drawable?.intrinsicWidth?: return
        Timber.v("originalImageWidth = $originalImageWidth")
        Timber.v("originalImageHeight = $originalImageHeight")
        if(originalImageWidth <= 0) return
        val screenWidth = screenSize.width
        val screenHeight = screenSize.height
        Timber.v("screenWidth = $screenWidth")
        Timber.v("screenHeight = $screenHeight")

        // Example: ratio 0.3 on a 1080x1920 screen with a 200x100 image gives a 324x162 stamp,
        // keeping the image's aspect ratio.
        val imageWidth = ratioForDeviceWidth * screenWidth.toDouble()
        val imageHeight = imageWidth * originalImageHeight.toDouble() / originalImageWidth.toDouble()
        Timber.v("imageWidth = $imageWidth")
        Timber.v("imageHeight = $imageHeight")

        // The offset range is the space left beside the stamp, so it stays inside the screen;
        // nextInt needs a positive bound, so with no spare room the stamp sits at the edge. In the
        // example above, x falls in 0..755 and y in 0..1757.
        val x = ((screenWidth - imageWidth).toInt()).let {
            if(it > 1) Random().nextInt(it) else 0
        }
        val y = ((screenHeight - imageHeight).toInt()).let {
            if(it > 1) Random().nextInt(it) else 0
        }

        Timber.v("x = $x")
        Timber.v("y = $y")

        // The top and left margins position the stamp; the size is fixed here, before any gif is
        // loaded.
        activity.addContentView(this, ViewGroup.MarginLayoutParams(
            imageWidth.toInt(), imageHeight.toInt()
        ).also { it.setMargins(x, y, 0, 0) })
        // Picasso decodes only a still frame, so gifs must be reloaded through Glide to animate.
        if(imageUrl.suffix() != "gif") {
            startAnimation(secForHide)
            return
        }

        Timber.v("start gif")
        Glide.with(context)
            .load(imageUrl)
            .placeholder(R.drawable.noimage)
            .centerCrop()
            .addListener(object: RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.w("error on gif load")
                    // On failure the view is detached with no fade; returning false still lets
                    // Glide hand the error to the target.
                    return if(this@StampImageView == null) false else {
                        this@StampImageView.let {
                            (it.parent as ViewGroup).removeView(it)
                        }
                        false
                    }
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Timber.v(".")
                    this@StampImageView.startAnimation(secForHide)
                    // Returning false lets Glide put the animated drawable into the view.
                    return false
                }
            })
            .into(this)
    }

    /**
     * Fades opacity from full to 10% over secForHide seconds (1.5 gives 1500 ms), then detaches
     * the view when the animation ends.
     */
    private fun startAnimation(secForHide: Double) {
        AlphaAnimation(1.0f, 0.1f).also {
            it.duration = (secForHide * 1000).toLong()
            it.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    Timber.v(".")
                    if(this@StampImageView == null) return
                    this@StampImageView.let {
                        (it.parent as ViewGroup).removeView(it)
                    }
                }
                override fun onAnimationStart(p0: Animation?) {}
            })
        }.let {
            this@StampImageView.startAnimation(it)
        }
    }
}
