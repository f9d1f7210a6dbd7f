/*
 * Binds the fragment_video_talk layout, whose FrameLayout root holds twenty-one looked-up views,
 * among them two VideoPercentFrameLayout containers and two VideoRenderer views from the shared
 * package. inflate creates the tree and delegates to bind, and bind can also wrap a tree inflated
 * elsewhere. bind searches the descendants of the root for each id in a fixed order. It stops at
 * the first absent id and throws with its name; otherwise it passes all the views to the private
 * constructor. The resulting object only stores references: its fields are final and public,
 * getRoot returns the root, and nothing is looked up again.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.bravino.softphone.shared.VideoPercentFrameLayout;
import jp.co.bravino.softphone.shared.VideoRenderer;
import jp.garvafen.vivommoba.R;

/**
 * There is no public constructor, so any instance came from bind and has all twenty-one views set.
 */
public final class FragmentVideoTalkBinding implements ViewBinding {
  /**
   * Private, so callers reach it only through getRoot, and typed FrameLayout to match the cast in
   * bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * An ImageView in this layout, while the same button_call_end id is a RelativeLayout in
   * fragment_video_calling. Each binding checks only its own layout's type.
   */
  @NonNull
  public final ImageView buttonCallEnd;

  /**
   * A TextView, unlike the other button fields, matching what bind casts the button_change_quality
   * lookup to.
   */
  @NonNull
  public final TextView buttonChangeQuality;

  @NonNull
  public final ImageView buttonChangeView;

  @NonNull
  public final ImageView buttonMicrophone;

  @NonNull
  public final ImageView buttonPoint1;

  @NonNull
  public final ImageView buttonReverse;

  @NonNull
  public final ImageView buttonVideo;

  @NonNull
  public final ImageView imageviewCallEnd;

  @NonNull
  public final ImageView imageviewIconClock1;

  @NonNull
  public final LinearLayout layoutHeader1;

  @NonNull
  public final LinearLayout layoutHeader1Point;

  @NonNull
  public final LinearLayout linearlayoutFooter;

  @NonNull
  public final LinearLayout linearlayoutMainPortrait;

  /**
   * Typed to the custom container class. The layout's view for main_video_layout must be that
   * class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final VideoPercentFrameLayout mainVideoLayout;

  /**
   * The same rule applies to the renderer view: bind casts the main_video_view lookup to
   * VideoRenderer.
   */
  @NonNull
  public final VideoRenderer mainVideoView;

  @NonNull
  public final VideoPercentFrameLayout subVideoLayout;

  @NonNull
  public final VideoRenderer subVideoView;

  @NonNull
  public final TextView textviewComment;

  @NonNull
  public final TextView textviewHandlename;

  @NonNull
  public final TextView textviewPoint1;

  @NonNull
  public final TextView textviewTimer1;

  /**
   * Arguments arrive in the order bind finds them. The constructor stores them unchanged and
   * checks nothing, leaving missing views to bind.
   */
  private FragmentVideoTalkBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView buttonCallEnd, @NonNull TextView buttonChangeQuality,
      @NonNull ImageView buttonChangeView, @NonNull ImageView buttonMicrophone,
      @NonNull ImageView buttonPoint1, @NonNull ImageView buttonReverse,
      @NonNull ImageView buttonVideo, @NonNull ImageView imageviewCallEnd,
      @NonNull ImageView imageviewIconClock1, @NonNull LinearLayout layoutHeader1,
      @NonNull LinearLayout layoutHeader1Point, @NonNull LinearLayout linearlayoutFooter,
      @NonNull LinearLayout linearlayoutMainPortrait,
      @NonNull VideoPercentFrameLayout mainVideoLayout, @NonNull VideoRenderer mainVideoView,
      @NonNull VideoPercentFrameLayout subVideoLayout, @NonNull VideoRenderer subVideoView,
      @NonNull TextView textviewComment, @NonNull TextView textviewHandlename,
      @NonNull TextView textviewPoint1, @NonNull TextView textviewTimer1) {
    this.rootView = rootView;
    this.buttonCallEnd = buttonCallEnd;
    this.buttonChangeQuality = buttonChangeQuality;
    this.buttonChangeView = buttonChangeView;
    this.buttonMicrophone = buttonMicrophone;
    this.buttonPoint1 = buttonPoint1;
    this.buttonReverse = buttonReverse;
    this.buttonVideo = buttonVideo;
    this.imageviewCallEnd = imageviewCallEnd;
    this.imageviewIconClock1 = imageviewIconClock1;
    this.layoutHeader1 = layoutHeader1;
    this.layoutHeader1Point = layoutHeader1Point;
    this.linearlayoutFooter = linearlayoutFooter;
    this.linearlayoutMainPortrait = linearlayoutMainPortrait;
    this.mainVideoLayout = mainVideoLayout;
    this.mainVideoView = mainVideoView;
    this.subVideoLayout = subVideoLayout;
    this.subVideoView = subVideoView;
    this.textviewComment = textviewComment;
    this.textviewHandlename = textviewHandlename;
    this.textviewPoint1 = textviewPoint1;
    this.textviewTimer1 = textviewTimer1;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoTalkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and root takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the new root rather than parent. parent is
    // still passed so it can supply root's layout params.
    View root = inflater.inflate(R.layout.fragment_video_talk, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, which requires a non-null parent. If bind then
      // throws, root has already been added.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a FrameLayout root, because of the cast in the return statement, with all twenty-one ids
   * beneath it.
   */
  @NonNull
  public static FragmentVideoTalkBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // Each lookup first stores its id, so a break leaves id naming the view that was absent. When
    // several are absent, the earliest in this order wins: with sub_video_view and
    // textview_comment both gone, the error names sub_video_view.
    missingId: {
      id = R.id.button_call_end;
      // findChildViewById looks among the descendants of rootView, and the assignment casts the
      // result. A view with this id but of another class therefore throws ClassCastException
      // rather than breaking out.
      ImageView buttonCallEnd = ViewBindings.findChildViewById(rootView, id);
      if (buttonCallEnd == null) {
        break missingId;
      }

      id = R.id.button_change_quality;
      TextView buttonChangeQuality = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangeQuality == null) {
        break missingId;
      }

      id = R.id.button_change_view;
      ImageView buttonChangeView = ViewBindings.findChildViewById(rootView, id);
      if (buttonChangeView == null) {
        break missingId;
      }

      id = R.id.button_microphone;
      ImageView buttonMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (buttonMicrophone == null) {
        break missingId;
      }

      id = R.id.button_point1;
      ImageView buttonPoint1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPoint1 == null) {
        break missingId;
      }

      id = R.id.button_reverse;
      ImageView buttonReverse = ViewBindings.findChildViewById(rootView, id);
      if (buttonReverse == null) {
        break missingId;
      }

      id = R.id.button_video;
      ImageView buttonVideo = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideo == null) {
        break missingId;
      }

      id = R.id.imageview_call_end;
      ImageView imageviewCallEnd = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCallEnd == null) {
        break missingId;
      }

      id = R.id.imageview_icon_clock1;
      ImageView imageviewIconClock1 = ViewBindings.findChildViewById(rootView, id);
      if (imageviewIconClock1 == null) {
        break missingId;
      }

      id = R.id.layout_header1;
      LinearLayout layoutHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader1 == null) {
        break missingId;
      }

      id = R.id.layout_header1_point;
      LinearLayout layoutHeader1Point = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader1Point == null) {
        break missingId;
      }

      id = R.id.linearlayout_footer;
      LinearLayout linearlayoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutFooter == null) {
        break missingId;
      }

      id = R.id.linearlayout_main_portrait;
      LinearLayout linearlayoutMainPortrait = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutMainPortrait == null) {
        break missingId;
      }

      id = R.id.main_video_layout;
      VideoPercentFrameLayout mainVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainVideoLayout == null) {
        break missingId;
      }

      id = R.id.main_video_view;
      VideoRenderer mainVideoView = ViewBindings.findChildViewById(rootView, id);
      if (mainVideoView == null) {
        break missingId;
      }

      id = R.id.sub_video_layout;
      VideoPercentFrameLayout subVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (subVideoLayout == null) {
        break missingId;
      }

      id = R.id.sub_video_view;
      VideoRenderer subVideoView = ViewBindings.findChildViewById(rootView, id);
      if (subVideoView == null) {
        break missingId;
      }

      id = R.id.textview_comment;
      TextView textviewComment = ViewBindings.findChildViewById(rootView, id);
      if (textviewComment == null) {
        break missingId;
      }

      id = R.id.textview_handlename;
      TextView textviewHandlename = ViewBindings.findChildViewById(rootView, id);
      if (textviewHandlename == null) {
        break missingId;
      }

      id = R.id.textview_point1;
      TextView textviewPoint1 = ViewBindings.findChildViewById(rootView, id);
      if (textviewPoint1 == null) {
        break missingId;
      }

      id = R.id.textview_timer1;
      TextView textviewTimer1 = ViewBindings.findChildViewById(rootView, id);
      if (textviewTimer1 == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups have succeeded.
      return new FragmentVideoTalkBinding((FrameLayout) rootView, buttonCallEnd, buttonChangeQuality,
          buttonChangeView, buttonMicrophone, buttonPoint1, buttonReverse, buttonVideo,
          imageviewCallEnd, imageviewIconClock1, layoutHeader1, layoutHeader1Point,
          linearlayoutFooter, linearlayoutMainPortrait, mainVideoLayout, mainVideoView,
          subVideoLayout, subVideoView, textviewComment, textviewHandlename, textviewPoint1,
          textviewTimer1);
    }
    // getResourceName gives the package:type/entry form for the message, for example
    // jp.garvafen.vivommoba:id/main_video_view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the return contract: bind never returns a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
