/*
 * Static helpers that load an image into an ImageView with Picasso. The URL variants fit the image
 * into the view with centerInside, while the resource variants load it at its decoded size. The
 * circle variants add CircleCornerTransformation with the given ring colour. Any load failure
 * shows R.drawable.noimage.
 */
package jp.garvafen.vivommoba.shared

import android.content.Context
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.squareup.picasso.Picasso

import jp.garvafen.vivommoba.R

class PicassoHelper {
    companion object {
        /**
         * fit() waits until the target view has been measured before loading.
         */
        fun loadAndCircleTransform(context: Context?, target: ImageView?, url: String, bgColor:Int) {
            val transformation = CircleCornerTransformation(bgColor)
            Picasso.with(context)
                    .load(url)
                    .transform(transformation)
                    .centerInside()
                    .fit()
                    .error(R.drawable.noimage)
                    .into(target)
        }

        /**
         * Unlike the URL variant, this one applies no fit or centerInside, so the transformation
         * works on the full-size decoded resource.
         */
        fun loadAndCircleTransform(context: Context?, target: ImageView?, @DrawableRes rid: Int, bgColor: Int) {
            val transformation = CircleCornerTransformation(bgColor)
            Picasso.with(context)
                    .load(rid)
                    .transform(transformation)
                    .error(R.drawable.noimage)
                    .into(target)
        }

        fun load(context: Context?, target: ImageView?, url: String) {
            Picasso.with(context)
                    .load(url)
                    .centerInside()
                    .fit()
                    .error(R.drawable.noimage)
                    .into(target)
        }

        fun load(context: Context?, target: ImageView?, @DrawableRes rid: Int) {
            Picasso.with(context)
                    .load(rid)
                    .error(R.drawable.noimage)
                    .into(target)
        }
    }
}
