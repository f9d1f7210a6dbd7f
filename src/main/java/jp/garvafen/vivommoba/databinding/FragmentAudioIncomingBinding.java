/*
 * Binds the fragment_audio_incoming layout, holding four image views, a header LinearLayout, one
 * more image view and four text views. Callers reach bind either by inflating the layout or by
 * passing an existing root. bind looks up all ten children in a fixed order, and only when every
 * one is found does it cast the root and call the private constructor. Otherwise it throws a
 * NullPointerException that names the first id it failed to find, so the order of lookups decides
 * which view is reported.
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

public final class FragmentAudioIncomingBinding implements ViewBinding {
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
   * This field is declared as an ImageView, so callers get image-view methods on it whatever its
   * name suggests.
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

  private FragmentAudioIncomingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewAccept, @NonNull ImageView imageviewDecline,
      @NonNull ImageView imageviewFollow, @NonNull ImageView imageviewMain,
      @NonNull LinearLayout layoutHeader1, @NonNull ImageView textviewCalling,
      @NonNull TextView textviewHandlename, @NonNull TextView textviewMemo,
      @NonNull TextView textviewProfile, @NonNull TextView textviewTalkCnt) {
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
  public static FragmentAudioIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only to derive layout params for the root. Adding the root is
    // left to the attachToParent branch, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_incoming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioIncomingBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each of the ten lookups and the first null breaks out at once. For
    // example, if imageview_follow is absent, the accept and decline views are found, the third
    // lookup returns null, and id names imageview_follow when the block exits.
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
      // The header is fetched and checked like the image and text children, so a layout without it
      // fails binding too.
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

      // Reached only when all ten lookups succeeded. The root must be a LinearLayout or the cast
      // throws.
      return new FragmentAudioIncomingBinding((LinearLayout) rootView, imageviewAccept,
          imageviewDecline, imageviewFollow, imageviewMain, layoutHeader1, textviewCalling,
          textviewHandlename, textviewMemo, textviewProfile, textviewTalkCnt);
    }
    // getResourceName turns the numeric id left by the failed step into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
