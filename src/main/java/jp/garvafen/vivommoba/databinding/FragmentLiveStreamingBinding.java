/*
 * Holds typed references to the views of the fragment_live_streaming layout so callers reach them
 * as fields instead of repeated lookups. Either inflate overload builds the view tree from that
 * layout and hands its root to bind, which looks up every required child by id and only then calls
 * the private constructor. A binding therefore exists only when all 31 child views were found with
 * the expected types; otherwise bind throws and no instance is produced. The fields are final and
 * set once, so a binding keeps pointing at the same views for as long as it is held.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.bravino.softphone.shared.VideoPercentFrameLayout;
import jp.co.bravino.softphone.shared.VideoRenderer;
import jp.garvafen.vivommoba.R;

/**
 * Instances come only from bind through the private constructor, which is what makes the NonNull
 * promise on every field hold: each one was checked for null before construction.
 */
public final class FragmentLiveStreamingBinding implements ViewBinding {
  /**
   * The inflated root itself, cast to RelativeLayout; it is not among the looked-up children, and
   * getRoot is the only way out.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView adminCommentTextview;

  @NonNull
  public final ImageView appealCommentCancelButton;

  @NonNull
  public final LinearLayout appealCommentEditMenuButton;

  @NonNull
  public final Button appealCommentEditStartButton;

  @NonNull
  public final EditText appealCommentEditText;

  @NonNull
  public final TextView appealCommentInputTextView;

  @NonNull
  public final RelativeLayout appealCommentLayout;

  @NonNull
  public final ImageView appealCommentSendButton;

  @NonNull
  public final ImageView cameraPositionButton;

  @NonNull
  public final ImageView chatButton;

  @NonNull
  public final TextView elapsedSecTextView;

  @NonNull
  public final ImageView endCallButton;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView liveOnAirTextView;

  @NonNull
  public final CardView liveOnAirWrappedView;

  @NonNull
  public final ImageView liveOnAireIconImageView;

  @NonNull
  public final LinearLayout livePleaseWaitLayout;

  @NonNull
  public final ImageView liveStateIconImageView;

  @NonNull
  public final TextView liveStateTextView;

  /**
   * Filled from the id main_video_layout, and mainVideoView below from main_video_view; these two
   * field names are camelCase forms of snake_case ids, while every other field here shares its
   * id's spelling exactly, so search the layout by the id, not the field name.
   */
  @NonNull
  public final VideoPercentFrameLayout mainVideoLayout;

  @NonNull
  public final VideoRenderer mainVideoView;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final ImageView microphoneButton;

  @NonNull
  public final RelativeLayout onAirSwitchLayout;

  @NonNull
  public final TextView pointTextView;

  @NonNull
  public final ImageView videoButton;

  @NonNull
  public final RelativeLayout viewerCountLayout;

  @NonNull
  public final TextView viewerCountTextView;

  @NonNull
  public final CardView viewerCountWrappedView;

  @NonNull
  public final ImageView viewerListButton;

  @NonNull
  public final RecyclerView viewerListCollectionRecyclerView;

  /**
   * Takes the views in the same order bind finds them and as the fields are declared. Many
   * neighbouring parameters share a type (several ImageView, TextView or LinearLayout in a row),
   * so swapping two arguments in bind still compiles and binds the wrong view; when adding a view,
   * keep field, parameter, assignment, lookup and argument in step.
   */
  private FragmentLiveStreamingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView adminCommentTextview, @NonNull ImageView appealCommentCancelButton,
      @NonNull LinearLayout appealCommentEditMenuButton,
      @NonNull Button appealCommentEditStartButton, @NonNull EditText appealCommentEditText,
      @NonNull TextView appealCommentInputTextView, @NonNull RelativeLayout appealCommentLayout,
      @NonNull ImageView appealCommentSendButton, @NonNull ImageView cameraPositionButton,
      @NonNull ImageView chatButton, @NonNull TextView elapsedSecTextView,
      @NonNull ImageView endCallButton, @NonNull LinearLayout headerLayout,
      @NonNull TextView liveOnAirTextView, @NonNull CardView liveOnAirWrappedView,
      @NonNull ImageView liveOnAireIconImageView, @NonNull LinearLayout livePleaseWaitLayout,
      @NonNull ImageView liveStateIconImageView, @NonNull TextView liveStateTextView,
      @NonNull VideoPercentFrameLayout mainVideoLayout, @NonNull VideoRenderer mainVideoView,
      @NonNull LinearLayout menuLayout, @NonNull ImageView microphoneButton,
      @NonNull RelativeLayout onAirSwitchLayout, @NonNull TextView pointTextView,
      @NonNull ImageView videoButton, @NonNull RelativeLayout viewerCountLayout,
      @NonNull TextView viewerCountTextView, @NonNull CardView viewerCountWrappedView,
      @NonNull ImageView viewerListButton, @NonNull RecyclerView viewerListCollectionRecyclerView) {
    this.rootView = rootView;
    this.adminCommentTextview = adminCommentTextview;
    this.appealCommentCancelButton = appealCommentCancelButton;
    this.appealCommentEditMenuButton = appealCommentEditMenuButton;
    this.appealCommentEditStartButton = appealCommentEditStartButton;
    this.appealCommentEditText = appealCommentEditText;
    this.appealCommentInputTextView = appealCommentInputTextView;
    this.appealCommentLayout = appealCommentLayout;
    this.appealCommentSendButton = appealCommentSendButton;
    this.cameraPositionButton = cameraPositionButton;
    this.chatButton = chatButton;
    this.elapsedSecTextView = elapsedSecTextView;
    this.endCallButton = endCallButton;
    this.headerLayout = headerLayout;
    this.liveOnAirTextView = liveOnAirTextView;
    this.liveOnAirWrappedView = liveOnAirWrappedView;
    this.liveOnAireIconImageView = liveOnAireIconImageView;
    this.livePleaseWaitLayout = livePleaseWaitLayout;
    this.liveStateIconImageView = liveStateIconImageView;
    this.liveStateTextView = liveStateTextView;
    this.mainVideoLayout = mainVideoLayout;
    this.mainVideoView = mainVideoView;
    this.menuLayout = menuLayout;
    this.microphoneButton = microphoneButton;
    this.onAirSwitchLayout = onAirSwitchLayout;
    this.pointTextView = pointTextView;
    this.videoButton = videoButton;
    this.viewerCountLayout = viewerCountLayout;
    this.viewerCountTextView = viewerCountTextView;
    this.viewerCountWrappedView = viewerCountWrappedView;
    this.viewerListButton = viewerListButton;
    this.viewerListCollectionRecyclerView = viewerListCollectionRecyclerView;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, so callers get the root without a
   * cast; it is the same object that was passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater has no parent to build layout params from, so the layout_
   * attributes on the root element are not applied; use the three-argument form when the view will
   * live in a known container.
   */
  @NonNull
  public static FragmentLiveStreamingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveStreamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the root's layout params can be generated for it; attaching is
    // always left false here, because inflate with attach true would return the parent instead of
    // the inflated root that bind needs.
    View root = inflater.inflate(R.layout.fragment_live_streaming, parent, false);
    if (attachToParent) {
      // Manual attach when asked; with attachToParent true a null parent makes this addView throw
      // NullPointerException, so the Nullable parent is only optional when attachToParent is
      // false.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches the descendants of rootView at any depth and returns
   * the result typed by the variable it is assigned to, so a view that has the right id but a
   * different class fails with ClassCastException at that assignment rather than reaching the
   * missing-view path.
   */
  @NonNull
  public static FragmentLiveStreamingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so when several views are
      // absent only the earliest is reported: if both chatButton and endCallButton were missing,
      // chatButton is checked first and its name ends up in the message.
      id = R.id.adminCommentTextview;
      TextView adminCommentTextview = ViewBindings.findChildViewById(rootView, id);
      if (adminCommentTextview == null) {
        break missingId;
      }

      id = R.id.appealCommentCancelButton;
      ImageView appealCommentCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (appealCommentCancelButton == null) {
        break missingId;
      }

      id = R.id.appealCommentEditMenuButton;
      LinearLayout appealCommentEditMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (appealCommentEditMenuButton == null) {
        break missingId;
      }

      id = R.id.appealCommentEditStartButton;
      Button appealCommentEditStartButton = ViewBindings.findChildViewById(rootView, id);
      if (appealCommentEditStartButton == null) {
        break missingId;
      }

      id = R.id.appealCommentEditText;
      EditText appealCommentEditText = ViewBindings.findChildViewById(rootView, id);
      if (appealCommentEditText == null) {
        break missingId;
      }

      id = R.id.appealCommentInputTextView;
      TextView appealCommentInputTextView = ViewBindings.findChildViewById(rootView, id);
      if (appealCommentInputTextView == null) {
        break missingId;
      }

      id = R.id.appealCommentLayout;
      RelativeLayout appealCommentLayout = ViewBindings.findChildViewById(rootView, id);
      if (appealCommentLayout == null) {
        break missingId;
      }

      id = R.id.appealCommentSendButton;
      ImageView appealCommentSendButton = ViewBindings.findChildViewById(rootView, id);
      if (appealCommentSendButton == null) {
        break missingId;
      }

      id = R.id.cameraPositionButton;
      ImageView cameraPositionButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraPositionButton == null) {
        break missingId;
      }

      id = R.id.chatButton;
      ImageView chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.elapsedSecTextView;
      TextView elapsedSecTextView = ViewBindings.findChildViewById(rootView, id);
      if (elapsedSecTextView == null) {
        break missingId;
      }

      id = R.id.endCallButton;
      ImageView endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.liveOnAirTextView;
      TextView liveOnAirTextView = ViewBindings.findChildViewById(rootView, id);
      if (liveOnAirTextView == null) {
        break missingId;
      }

      id = R.id.liveOnAirWrappedView;
      CardView liveOnAirWrappedView = ViewBindings.findChildViewById(rootView, id);
      if (liveOnAirWrappedView == null) {
        break missingId;
      }

      id = R.id.liveOnAireIconImageView;
      ImageView liveOnAireIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (liveOnAireIconImageView == null) {
        break missingId;
      }

      id = R.id.livePleaseWaitLayout;
      LinearLayout livePleaseWaitLayout = ViewBindings.findChildViewById(rootView, id);
      if (livePleaseWaitLayout == null) {
        break missingId;
      }

      id = R.id.liveStateIconImageView;
      ImageView liveStateIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (liveStateIconImageView == null) {
        break missingId;
      }

      id = R.id.liveStateTextView;
      TextView liveStateTextView = ViewBindings.findChildViewById(rootView, id);
      if (liveStateTextView == null) {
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

      id = R.id.menuLayout;
      LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.microphoneButton;
      ImageView microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
        break missingId;
      }

      id = R.id.onAirSwitchLayout;
      RelativeLayout onAirSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (onAirSwitchLayout == null) {
        break missingId;
      }

      id = R.id.pointTextView;
      TextView pointTextView = ViewBindings.findChildViewById(rootView, id);
      if (pointTextView == null) {
        break missingId;
      }

      id = R.id.videoButton;
      ImageView videoButton = ViewBindings.findChildViewById(rootView, id);
      if (videoButton == null) {
        break missingId;
      }

      id = R.id.viewerCountLayout;
      RelativeLayout viewerCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewerCountLayout == null) {
        break missingId;
      }

      id = R.id.viewerCountTextView;
      TextView viewerCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (viewerCountTextView == null) {
        break missingId;
      }

      id = R.id.viewerCountWrappedView;
      CardView viewerCountWrappedView = ViewBindings.findChildViewById(rootView, id);
      if (viewerCountWrappedView == null) {
        break missingId;
      }

      id = R.id.viewerListButton;
      ImageView viewerListButton = ViewBindings.findChildViewById(rootView, id);
      if (viewerListButton == null) {
        break missingId;
      }

      // Last of the 31 lookups; reaching the next statement means every id matched a view of the
      // declared type.
      id = R.id.viewerListCollectionRecyclerView;
      RecyclerView viewerListCollectionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (viewerListCollectionRecyclerView == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only here, after all lookups succeed, so a root of
      // another type shows up as ClassCastException only when every child is present; a missing
      // child still ends in the NullPointerException below.
      return new FragmentLiveStreamingBinding((RelativeLayout) rootView, adminCommentTextview,
          appealCommentCancelButton, appealCommentEditMenuButton, appealCommentEditStartButton,
          appealCommentEditText, appealCommentInputTextView, appealCommentLayout,
          appealCommentSendButton, cameraPositionButton, chatButton, elapsedSecTextView,
          endCallButton, headerLayout, liveOnAirTextView, liveOnAirWrappedView,
          liveOnAireIconImageView, livePleaseWaitLayout, liveStateIconImageView, liveStateTextView,
          mainVideoLayout, mainVideoView, menuLayout, microphoneButton, onAirSwitchLayout,
          pointTextView, videoButton, viewerCountLayout, viewerCountTextView, viewerCountWrappedView,
          viewerListButton, viewerListCollectionRecyclerView);
    }
    // Reached only by break, with id holding the id that failed. getResourceName converts the int
    // to its package:type/entry name, so for a missing chatButton the text ends in id/chatButton,
    // which reads better in a crash log than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull promise of bind; callers get no binding
    // at all for an incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
