/*
 * Gives typed access to the views of the fragment_video_calling layout. inflate builds the tree
 * and hands its root to bind; bind also accepts a tree built elsewhere. bind finds twelve ids
 * below the root in a fixed order and builds the object only when all of them are found, or else
 * throws. The fields are final, so later reads need no lookups and always return the same views.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

public final class FragmentVideoCallingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout buttonCallEnd;

  @NonNull
  public final ImageView buttonPoint1;

  @NonNull
  public final ImageView imageviewIconClock1;

  @NonNull
  public final ImageView imageviewMain;

  @NonNull
  public final ImageView imageviewState;

  @NonNull
  public final LinearLayout layoutHeader1;

  @NonNull
  public final LinearLayout layoutHeader1Point;

  @NonNull
  public final LinearLayout linearlayoutMainPortrait;

  @NonNull
  public final LinearLayout linearlayoutSuper;

  @NonNull
  public final TextView textviewHandlename;

  @NonNull
  public final TextView textviewPoint1;

  @NonNull
  public final TextView textviewTimer1;

  private FragmentVideoCallingBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout buttonCallEnd, @NonNull ImageView buttonPoint1,
      @NonNull ImageView imageviewIconClock1, @NonNull ImageView imageviewMain,
      @NonNull ImageView imageviewState, @NonNull LinearLayout layoutHeader1,
      @NonNull LinearLayout layoutHeader1Point, @NonNull LinearLayout linearlayoutMainPortrait,
      @NonNull LinearLayout linearlayoutSuper, @NonNull TextView textviewHandlename,
      @NonNull TextView textviewPoint1, @NonNull TextView textviewTimer1) {
    // No checks are made here; bind calls this only after every lookup has succeeded, so all
    // arguments are non-null.
    this.rootView = rootView;
    this.buttonCallEnd = buttonCallEnd;
    this.buttonPoint1 = buttonPoint1;
    this.imageviewIconClock1 = imageviewIconClock1;
    this.imageviewMain = imageviewMain;
    this.imageviewState = imageviewState;
    this.layoutHeader1 = layoutHeader1;
    this.layoutHeader1Point = layoutHeader1Point;
    this.linearlayoutMainPortrait = linearlayoutMainPortrait;
    this.linearlayoutSuper = linearlayoutSuper;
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
  public static FragmentVideoCallingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCallingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true the inflater would return
    // parent instead of the new view and bind would search from the wrong root. parent is still
    // passed so that root gets layout params suited to it.
    View root = inflater.inflate(R.layout.fragment_video_calling, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a FrameLayout and whose descendants carry the twelve ids. A
   * root of a different class makes the cast before the constructor call throw ClassCastException.
   */
  @NonNull
  public static FragmentVideoCallingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // id is set before each lookup, so after a break it names the view that failed. Because the
    // lookups run in a fixed order, only the first absent view is reported: if imageview_main and
    // textview_timer1 are both gone, the message names imageview_main.
    missingId: {
      id = R.id.button_call_end;
      // findChildViewById searches the descendants of rootView and the result is cast to the
      // declared type, so a view with this id but another class throws ClassCastException instead
      // of breaking out.
      RelativeLayout buttonCallEnd = ViewBindings.findChildViewById(rootView, id);
      if (buttonCallEnd == null) {
        break missingId;
      }

      id = R.id.button_point1;
      ImageView buttonPoint1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonPoint1 == null) {
        break missingId;
      }

      id = R.id.imageview_icon_clock1;
      ImageView imageviewIconClock1 = ViewBindings.findChildViewById(rootView, id);
      if (imageviewIconClock1 == null) {
        break missingId;
      }

      id = R.id.imageview_main;
      ImageView imageviewMain = ViewBindings.findChildViewById(rootView, id);
      if (imageviewMain == null) {
        break missingId;
      }

      id = R.id.imageview_state;
      ImageView imageviewState = ViewBindings.findChildViewById(rootView, id);
      if (imageviewState == null) {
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

      id = R.id.linearlayout_main_portrait;
      LinearLayout linearlayoutMainPortrait = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutMainPortrait == null) {
        break missingId;
      }

      id = R.id.linearlayout_super;
      LinearLayout linearlayoutSuper = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutSuper == null) {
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

      return new FragmentVideoCallingBinding((FrameLayout) rootView, buttonCallEnd, buttonPoint1,
          imageviewIconClock1, imageviewMain, imageviewState, layoutHeader1, layoutHeader1Point,
          linearlayoutMainPortrait, linearlayoutSuper, textviewHandlename, textviewPoint1,
          textviewTimer1);
    }
    // getResourceName turns the numeric id into a package:type/entry name, for example
    // jp.garvafen.vivommoba:id/button_call_end, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers either get a binding with all twelve views or no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
