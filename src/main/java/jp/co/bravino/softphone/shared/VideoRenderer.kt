package jp.co.bravino.softphone.shared

import android.content.Context
import android.util.AttributeSet
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSink

/**
 * The video view the layouts place: a SurfaceViewRenderer that a VideoTrack takes as its sink.
 */
class VideoRenderer : SurfaceViewRenderer, VideoSink {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
