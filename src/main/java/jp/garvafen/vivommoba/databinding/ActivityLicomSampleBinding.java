/*
 * Binds the activity_licom_sample layout's two SurfaceViewRenderer video views and start and stop
 * buttons into one object of final fields. Both inflate paths end in bind, which looks up each
 * child by id and either builds the binding or throws with the name of a missing one.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

import org.webrtc.SurfaceViewRenderer;

public final class ActivityLicomSampleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SurfaceViewRenderer localVideoView;

  @NonNull
  public final SurfaceViewRenderer remoteVideoView;

  @NonNull
  public final Button startButton;

  @NonNull
  public final Button stopButton;

  private ActivityLicomSampleBinding(@NonNull RelativeLayout rootView,
      @NonNull SurfaceViewRenderer localVideoView, @NonNull SurfaceViewRenderer remoteVideoView,
      @NonNull Button startButton, @NonNull Button stopButton) {
    this.rootView = rootView;
    this.localVideoView = localVideoView;
    this.remoteVideoView = remoteVideoView;
    this.startButton = startButton;
    this.stopButton = stopButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicomSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicomSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root matching layout params, and
    // attaching is done separately below. When attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.activity_licom_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicomSampleBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a null result breaks out with id still naming
    // that view. The error therefore reports the first missing view in this order: local video,
    // remote video, start, stop.
    missingId: {
      id = R.id.localVideoView;
      SurfaceViewRenderer localVideoView = ViewBindings.findChildViewById(rootView, id);
      if (localVideoView == null) {
        break missingId;
      }

      id = R.id.remoteVideoView;
      SurfaceViewRenderer remoteVideoView = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoView == null) {
        break missingId;
      }

      id = R.id.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.stopButton;
      Button stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, and any other root type ends in a ClassCastException
      // instead of the missing-view error.
      return new ActivityLicomSampleBinding((RelativeLayout) rootView, localVideoView,
          remoteVideoView, startButton, stopButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
