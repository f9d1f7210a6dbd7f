package jp.garvafen.vivommoba.shared

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

/**
 * Draws the source as a circle on a bitmap 30 px larger and overlays a ring in bgColor at alpha
 * 204/255 (80%).
 */
class CircleCornerTransformation(bgColor: Int) : Transformation {
    private var mColor: Int = bgColor

    override fun transform(source: Bitmap?): Bitmap? {
        source?:return null
        if (source.isRecycled) return null

        val borderSize = 30
        val borderOffset = borderSize / 2

        // E.g. a 100x80 source gives a 130x110 output, a 110 diameter and a radius of 55.
        val width = source.width + borderSize
        val height = source.height + borderSize
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)

        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The source is shifted by the border offset, so it sits at the centre of the larger output.
        shader.setLocalMatrix(Matrix().apply { setTranslate(borderOffset.toFloat(), borderOffset.toFloat()) })
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = shader

        val canvas = Canvas(output)
        val diam = if (width > height) height else width
        val r = diam.toFloat() / 2f
        canvas.drawCircle(
                (width / 2).toFloat(),
                (height / 2).toFloat(),
                r,
                paint
        )

        paint.shader = null

        // 縁を追加
        paint.style = Paint.Style.STROKE
        paint.color = mColor
        paint.alpha = 204
        paint.strokeWidth = borderSize.toFloat()
        canvas.drawCircle(
                (width / 2).toFloat(),
                (height / 2).toFloat(),
                r - borderOffset,
                paint
        )

        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (output != source) {
            source.recycle()
        }

        return output
    }

    override fun key(): String {
        // The ring colour is part of the key, so the same image with another ring is not taken
        // from Picasso's cache.
        return "circleCorner$mColor"
    }
}
