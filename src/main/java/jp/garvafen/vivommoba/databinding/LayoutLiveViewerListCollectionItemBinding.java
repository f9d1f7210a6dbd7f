/*
 * Binds the layout_live_viewer_list_collection_item layout, a LinearLayout root with a single
 * ImageView found by id. inflate builds the tree, and bind either wraps the root with that view or
 * throws.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

public final class LayoutLiveViewerListCollectionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView profileIconImageView;

  private LayoutLiveViewerListCollectionItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView profileIconImageView) {
    this.rootView = rootView;
    this.profileIconImageView = profileIconImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveViewerListCollectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveViewerListCollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns root itself, which bind needs. Attaching to
    // parent, if asked for, is done separately below.
    View root = inflater.inflate(R.layout.layout_live_viewer_list_collection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, as the return statement casts it, and it must contain
   * profileIconImageView below it.
   */
  @NonNull
  public static LayoutLiveViewerListCollectionItemBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.profileIconImageView;
      ImageView profileIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileIconImageView == null) {
        break missingId;
      }

      // Reached only when the lookup has returned a view.
      return new LayoutLiveViewerListCollectionItemBinding((LinearLayout) rootView,
          profileIconImageView);
    }
    // The message then carries the full name, for example
    // jp.garvafen.vivommoba:id/profileIconImageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
