/*
 * Binds one row layout to typed fields, so callers reach its ten child views without repeated
 * lookups. A caller either inflates the layout through inflate, which then calls bind, or passes
 * an already inflated view straight to bind. bind looks up each child by ID in a fixed order and
 * builds the object only after all ten are found; otherwise it throws, naming the first ID it
 * could not find. The fields never change after construction, and getRoot returns the row's
 * top-level LinearLayout.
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

public final class LayoutLiveViewerListTableItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ageAndAraTextView;

  @NonNull
  public final TextView commentCountTextView;

  @NonNull
  public final LinearLayout kickButtonWrappedView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final LinearLayout nameWrappedView;

  @NonNull
  public final ImageView profileIconImageView;

  @NonNull
  public final TextView stampCountTextView;

  @NonNull
  public final TextView tipCountTextView;

  @NonNull
  public final TextView totalCountTextView;

  @NonNull
  public final TextView viewerCountTextView;

  private LayoutLiveViewerListTableItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView ageAndAraTextView, @NonNull TextView commentCountTextView,
      @NonNull LinearLayout kickButtonWrappedView, @NonNull TextView nameTextView,
      @NonNull LinearLayout nameWrappedView, @NonNull ImageView profileIconImageView,
      @NonNull TextView stampCountTextView, @NonNull TextView tipCountTextView,
      @NonNull TextView totalCountTextView, @NonNull TextView viewerCountTextView) {
    this.rootView = rootView;
    this.ageAndAraTextView = ageAndAraTextView;
    this.commentCountTextView = commentCountTextView;
    this.kickButtonWrappedView = kickButtonWrappedView;
    this.nameTextView = nameTextView;
    this.nameWrappedView = nameWrappedView;
    this.profileIconImageView = profileIconImageView;
    this.stampCountTextView = stampCountTextView;
    this.tipCountTextView = tipCountTextView;
    this.totalCountTextView = totalCountTextView;
    this.viewerCountTextView = viewerCountTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveViewerListTableItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the row is inflated on its own and gets no layout params
    // from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveViewerListTableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach set to false, because attaching there would return
    // the parent instead of the row; the row is then added by hand below.
    View root = inflater.inflate(R.layout.layout_live_viewer_list_table_item, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveViewerListTableItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the ID of the first missing view.
    int id;
    // Every failed lookup breaks out of this labeled block and skips the return, so the code below
    // runs only when a view is missing, and id then holds that view's ID.
    missingId: {
      id = R.id.ageAndAraTextView;
      // Searches the views under rootView for the ID and returns null if none matches; that null
      // is what sends control to the throw.
      TextView ageAndAraTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageAndAraTextView == null) {
        break missingId;
      }

      id = R.id.commentCountTextView;
      TextView commentCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (commentCountTextView == null) {
        break missingId;
      }

      id = R.id.kickButtonWrappedView;
      LinearLayout kickButtonWrappedView = ViewBindings.findChildViewById(rootView, id);
      if (kickButtonWrappedView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.nameWrappedView;
      LinearLayout nameWrappedView = ViewBindings.findChildViewById(rootView, id);
      if (nameWrappedView == null) {
        break missingId;
      }

      id = R.id.profileIconImageView;
      ImageView profileIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (profileIconImageView == null) {
        break missingId;
      }

      id = R.id.stampCountTextView;
      TextView stampCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (stampCountTextView == null) {
        break missingId;
      }

      id = R.id.tipCountTextView;
      TextView tipCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (tipCountTextView == null) {
        break missingId;
      }

      id = R.id.totalCountTextView;
      TextView totalCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalCountTextView == null) {
        break missingId;
      }

      id = R.id.viewerCountTextView;
      TextView viewerCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (viewerCountTextView == null) {
        break missingId;
      }

      // The cast requires the layout's top-level element to be a LinearLayout; any other root type
      // fails here with a ClassCastException.
      return new LayoutLiveViewerListTableItemBinding((LinearLayout) rootView, ageAndAraTextView,
          commentCountTextView, kickButtonWrappedView, nameTextView, nameWrappedView,
          profileIconImageView, stampCountTextView, tipCountTextView, totalCountTextView,
          viewerCountTextView);
    }
    // Converts the numeric ID into its resource name, so the error message names the view rather
    // than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
