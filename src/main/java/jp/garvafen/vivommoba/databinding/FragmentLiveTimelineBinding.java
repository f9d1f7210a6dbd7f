/*
 * Binds the fragment_live_timeline layout: the inflate overloads build the tree and pass its root
 * to bind, which checks five required children by id and then constructs an instance through the
 * private constructor. Unlike the children, backgroundLayout is the root view itself, so rootView
 * and backgroundLayout always refer to one object and getRoot returns it.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;
import jp.garvafen.vivommoba.view.shared.MaxHeightRecyclerView;

public final class FragmentLiveTimelineBinding implements ViewBinding {
  /**
   * Same object as backgroundLayout; two names for the one RelativeLayout root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout backgroundLayout;

  @NonNull
  public final EditText chatEditText;

  @NonNull
  public final LinearLayout chatInputLayout;

  @NonNull
  public final MaxHeightRecyclerView chatRecyclerView;

  @NonNull
  public final Button chatSendButton;

  @NonNull
  public final TextView commentCountTextView;

  private FragmentLiveTimelineBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backgroundLayout, @NonNull EditText chatEditText,
      @NonNull LinearLayout chatInputLayout,
      @NonNull MaxHeightRecyclerView chatRecyclerView, @NonNull Button chatSendButton,
      @NonNull TextView commentCountTextView) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.chatEditText = chatEditText;
    this.chatInputLayout = chatInputLayout;
    this.chatRecyclerView = chatRecyclerView;
    this.chatSendButton = chatSendButton;
    this.commentCountTextView = commentCountTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Same contract as the streaming binding: parent only supplies layout params, attachment happens
   * by addView, and attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FragmentLiveTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_live_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveTimelineBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // The root is bound directly because findChildViewById looks only below rootView, never at
      // rootView itself. The cast is the first statement, so a root that is not a RelativeLayout
      // throws ClassCastException before any child is checked.
      RelativeLayout backgroundLayout = (RelativeLayout) rootView;

      id = R.id.chatEditText;
      EditText chatEditText = ViewBindings.findChildViewById(rootView, id);
      if (chatEditText == null) {
        break missingId;
      }

      id = R.id.chatInputLayout;
      LinearLayout chatInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatInputLayout == null) {
        break missingId;
      }

      id = R.id.chatRecyclerView;
      // Typed as MaxHeightRecyclerView; a plain RecyclerView under this id would fail the implicit
      // cast at this assignment.
      MaxHeightRecyclerView chatRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (chatRecyclerView == null) {
        break missingId;
      }

      id = R.id.chatSendButton;
      Button chatSendButton = ViewBindings.findChildViewById(rootView, id);
      if (chatSendButton == null) {
        break missingId;
      }

      id = R.id.commentCountTextView;
      TextView commentCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (commentCountTextView == null) {
        break missingId;
      }

      return new FragmentLiveTimelineBinding((RelativeLayout) rootView, backgroundLayout,
          chatEditText, chatInputLayout, chatRecyclerView, chatSendButton, commentCountTextView);
    }
    // With id left at the first failed lookup, for example chatSendButton if it alone is absent,
    // the message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
