/*
 * Wraps one inflated layout_live_timeline_item view tree: a LinearLayout root with two ImageViews
 * and three TextViews located by id. inflate builds the tree and passes it to bind. bind fetches
 * the five views in order and returns a binding holding them, or throws naming the first id it did
 * not find.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

/**
 * Instances can be obtained only from bind, so all five public fields refer to views that were
 * present with the declared types.
 */
public final class LayoutLiveTimelineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView profileIconImageView;

  @NonNull
  public final ImageView stampIconImageView;

  @NonNull
  public final TextView timeTextView;

  private LayoutLiveTimelineItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageTextView, @NonNull TextView nameTextView,
      @NonNull ImageView profileIconImageView, @NonNull ImageView stampIconImageView,
      @NonNull TextView timeTextView) {
    this.rootView = rootView;
    this.messageTextView = messageTextView;
    this.nameTextView = nameTextView;
    this.profileIconImageView = profileIconImageView;
    this.stampIconImageView = stampIconImageView;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveTimelineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the item view itself. parent, when given, only
    // supplies layout params until the optional addView below.
    View root = inflater.inflate(R.layout.layout_live_timeline_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can wrap an existing tree as well; rootView must be a LinearLayout because of the cast at the
   * end.
   */
  @NonNull
  public static LayoutLiveTimelineItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // A failed lookup leaves id set to its own id. So if messageTextView and timeTextView are both
    // absent, the error names messageTextView, the first one tried.
    missingId: {
      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.profileIconImageView;
      ImageView profileIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileIconImageView == null) {
        break missingId;
      }

      id = R.id.stampIconImageView;
      ImageView stampIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (stampIconImageView == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      return new LayoutLiveTimelineItemBinding((LinearLayout) rootView, messageTextView, nameTextView,
          profileIconImageView, stampIconImageView, timeTextView);
    }
    // Resolves id to a resource name such as jp.garvafen.vivommoba:id/nameTextView for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
