/*
 * Wraps the activity_top layout, exposing its end button image and version text view as final
 * fields alongside the RelativeLayout root. The inflate methods create the view tree and pass it
 * to bind, which checks that both children exist before building the binding.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

public final class ActivityTopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView endButton;

  @NonNull
  public final TextView versionTextView;

  private ActivityTopBinding(@NonNull RelativeLayout rootView, @NonNull ImageView endButton,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.endButton = endButton;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root stands alone until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTopBinding bind(@NonNull View rootView) {
    int id;
    // If either lookup returns null, control jumps past the return with id set to that view's id.
    // For example, a missing versionTextView skips construction and reaches the throw with the
    // version text id.
    missingId: {
      id = R.id.endButton;
      ImageView endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // Reached only when both children were found, and the cast requires the root to be a
      // RelativeLayout.
      return new ActivityTopBinding((RelativeLayout) rootView, endButton, versionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
