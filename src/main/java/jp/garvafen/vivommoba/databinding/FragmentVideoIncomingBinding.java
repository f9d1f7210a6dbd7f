/*
 * Holds typed references to ten views of the fragment_video_incoming layout under its LinearLayout
 * root. inflate creates the tree, adds it to parent only when asked, and passes it to bind. bind
 * can also be called on an existing tree; it looks up each id below the root in turn and either
 * builds the object from all ten views or throws, naming the first id it could not find.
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

public final class FragmentVideoIncomingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageviewAccept;

  @NonNull
  public final ImageView imageviewDecline;

  @NonNull
  public final ImageView imageviewFollow;

  @NonNull
  public final ImageView imageviewMain;

  @NonNull
  public final LinearLayout layoutHeader1;

  /**
   * The view under textview_calling is typed ImageView here and in bind. The layout must give that
   * id an ImageView or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final ImageView textviewCalling;

  @NonNull
  public final TextView textviewHandlename;

  @NonNull
  public final TextView textviewMemo;

  @NonNull
  public final TextView textviewProfile;

  @NonNull
  public final TextView textviewTalkCnt;

  private FragmentVideoIncomingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewAccept, @NonNull ImageView imageviewDecline,
      @NonNull ImageView imageviewFollow, @NonNull ImageView imageviewMain,
      @NonNull LinearLayout layoutHeader1, @NonNull ImageView textviewCalling,
      @NonNull TextView textviewHandlename, @NonNull TextView textviewMemo,
      @NonNull TextView textviewProfile, @NonNull TextView textviewTalkCnt) {
    // Only bind calls this, after all ten lookups have returned non-null views, so no checks are
    // repeated here.
    this.rootView = rootView;
    this.imageviewAccept = imageviewAccept;
    this.imageviewDecline = imageviewDecline;
    this.imageviewFollow = imageviewFollow;
    this.imageviewMain = imageviewMain;
    this.layoutHeader1 = layoutHeader1;
    this.textviewCalling = textviewCalling;
    this.textviewHandlename = textviewHandlename;
    this.textviewMemo = textviewMemo;
    this.textviewProfile = textviewProfile;
    this.textviewTalkCnt = textviewTalkCnt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so root can take layout params from it while
    // inflate still returns root itself. Attaching, if asked for, happens in the next step and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_video_incoming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, since the return statement casts it, and it must contain all
   * ten ids among its descendants.
   */
  @NonNull
  public static FragmentVideoIncomingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Each failed lookup breaks out with id still set to that view's id. The order here therefore
    // decides which id is reported when several are absent: for example, imageview_accept wins
    // over textview_talk_cnt.
    missingId: {
      id = R.id.imageview_accept;
      ImageView imageviewAccept = ViewBindings.findChildViewById(rootView, id);
      if (imageviewAccept == null) {
        break missingId;
      }

      id = R.id.imageview_decline;
      ImageView imageviewDecline = ViewBindings.findChildViewById(rootView, id);
      if (imageviewDecline == null) {
        break missingId;
      }

      id = R.id.imageview_follow;
      ImageView imageviewFollow = ViewBindings.findChildViewById(rootView, id);
      if (imageviewFollow == null) {
        break missingId;
      }

      id = R.id.imageview_main;
      ImageView imageviewMain = ViewBindings.findChildViewById(rootView, id);
      if (imageviewMain == null) {
        break missingId;
      }

      id = R.id.layout_header1;
      LinearLayout layoutHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader1 == null) {
        break missingId;
      }

      id = R.id.textview_calling;
      ImageView textviewCalling = ViewBindings.findChildViewById(rootView, id);
      if (textviewCalling == null) {
        break missingId;
      }

      id = R.id.textview_handlename;
      TextView textviewHandlename = ViewBindings.findChildViewById(rootView, id);
      if (textviewHandlename == null) {
        break missingId;
      }

      id = R.id.textview_memo;
      TextView textviewMemo = ViewBindings.findChildViewById(rootView, id);
      if (textviewMemo == null) {
        break missingId;
      }

      id = R.id.textview_profile;
      TextView textviewProfile = ViewBindings.findChildViewById(rootView, id);
      if (textviewProfile == null) {
        break missingId;
      }

      id = R.id.textview_talk_cnt;
      TextView textviewTalkCnt = ViewBindings.findChildViewById(rootView, id);
      if (textviewTalkCnt == null) {
        break missingId;
      }

      return new FragmentVideoIncomingBinding((LinearLayout) rootView, imageviewAccept,
          imageviewDecline, imageviewFollow, imageviewMain, layoutHeader1, textviewCalling,
          textviewHandlename, textviewMemo, textviewProfile, textviewTalkCnt);
    }
    // Converts the id into its full resource name, such as jp.garvafen.vivommoba:id/textview_memo,
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception rather than a null return keeps every returned binding fully populated.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
