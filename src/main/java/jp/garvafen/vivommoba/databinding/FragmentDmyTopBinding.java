/*
 * Binds the views of the fragment_dmy_top layout: a twelve-key image keypad for digits 0 to 9 plus
 * star and sharp, delete, call and setting image views, a privacy-policy Button, two text views
 * and their layouts. The inflate overloads build the tree and pass its root to bind. bind finds
 * all 21 children by id and returns an instance only when none is missing, so the public fields
 * are set once and are never null. The root is not looked up and must itself be a LinearLayout.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

public final class FragmentDmyTopBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot; no public field here holds the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonDelete;

  @NonNull
  public final ImageView buttonKeypad0;

  @NonNull
  public final ImageView buttonKeypad1;

  @NonNull
  public final ImageView buttonKeypad2;

  @NonNull
  public final ImageView buttonKeypad3;

  @NonNull
  public final ImageView buttonKeypad4;

  @NonNull
  public final ImageView buttonKeypad5;

  @NonNull
  public final ImageView buttonKeypad6;

  @NonNull
  public final ImageView buttonKeypad7;

  @NonNull
  public final ImageView buttonKeypad8;

  @NonNull
  public final ImageView buttonKeypad9;

  @NonNull
  public final ImageView buttonKeypadSharp;

  @NonNull
  public final ImageView buttonKeypadStar;

  /**
   * The only field of type Button. Every keypad key and the delete, setting and call controls are
   * ImageView.
   */
  @NonNull
  public final Button buttonPrivacyPolicy;

  @NonNull
  public final ImageView buttonSetting;

  @NonNull
  public final ImageView dmyButtonCall;

  @NonNull
  public final LinearLayout linearlayoutBottom;

  /**
   * Typed LinearLayout. bind assigns the found view to a LinearLayout local, so the layout must
   * declare that class for this id.
   */
  @NonNull
  public final LinearLayout relativelayoutSubDialnumbers;

  @NonNull
  public final RelativeLayout relativelayoutTop;

  @NonNull
  public final TextView textviewDialnumber;

  @NonNull
  public final TextView textviewSip;

  /**
   * Only bind calls this, after all 21 lookups have succeeded.
   */
  private FragmentDmyTopBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonDelete,
      @NonNull ImageView buttonKeypad0, @NonNull ImageView buttonKeypad1,
      @NonNull ImageView buttonKeypad2, @NonNull ImageView buttonKeypad3,
      @NonNull ImageView buttonKeypad4, @NonNull ImageView buttonKeypad5,
      @NonNull ImageView buttonKeypad6, @NonNull ImageView buttonKeypad7,
      @NonNull ImageView buttonKeypad8, @NonNull ImageView buttonKeypad9,
      @NonNull ImageView buttonKeypadSharp, @NonNull ImageView buttonKeypadStar,
      @NonNull Button buttonPrivacyPolicy, @NonNull ImageView buttonSetting,
      @NonNull ImageView dmyButtonCall, @NonNull LinearLayout linearlayoutBottom,
      @NonNull LinearLayout relativelayoutSubDialnumbers,
      @NonNull RelativeLayout relativelayoutTop, @NonNull TextView textviewDialnumber,
      @NonNull TextView textviewSip) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonKeypad0 = buttonKeypad0;
    this.buttonKeypad1 = buttonKeypad1;
    this.buttonKeypad2 = buttonKeypad2;
    this.buttonKeypad3 = buttonKeypad3;
    this.buttonKeypad4 = buttonKeypad4;
    this.buttonKeypad5 = buttonKeypad5;
    this.buttonKeypad6 = buttonKeypad6;
    this.buttonKeypad7 = buttonKeypad7;
    this.buttonKeypad8 = buttonKeypad8;
    this.buttonKeypad9 = buttonKeypad9;
    this.buttonKeypadSharp = buttonKeypadSharp;
    this.buttonKeypadStar = buttonKeypadStar;
    this.buttonPrivacyPolicy = buttonPrivacyPolicy;
    this.buttonSetting = buttonSetting;
    this.dmyButtonCall = dmyButtonCall;
    this.linearlayoutBottom = linearlayoutBottom;
    this.relativelayoutSubDialnumbers = relativelayoutSubDialnumbers;
    this.relativelayoutTop = relativelayoutTop;
    this.textviewDialnumber = textviewDialnumber;
    this.textviewSip = textviewSip;
  }

  /**
   * Returns the LinearLayout cast from the view that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container's layout parameters are applied and the root is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentDmyTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only for layout parameters, with attach false. Attaching
   * is done here through addView, so bind always gets the layout's own root and not the parent,
   * which an attaching inflate would return.
   */
  @NonNull
  public static FragmentDmyTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dmy_top, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in a fixed order, from delete first to the text views last. If several are missing,
   * the message names only the earliest. For example, with both button_keypad_3 and textview_sip
   * absent, it reports button_keypad_3. Each found view goes into a typed local, so an id bound to
   * another view class fails with ClassCastException instead.
   */
  @NonNull
  public static FragmentDmyTopBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.button_delete;
      ImageView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_keypad_0;
      ImageView buttonKeypad0 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad0 == null) {
        break missingId;
      }

      id = R.id.button_keypad_1;
      ImageView buttonKeypad1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad1 == null) {
        break missingId;
      }

      id = R.id.button_keypad_2;
      ImageView buttonKeypad2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad2 == null) {
        break missingId;
      }

      id = R.id.button_keypad_3;
      ImageView buttonKeypad3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad3 == null) {
        break missingId;
      }

      id = R.id.button_keypad_4;
      ImageView buttonKeypad4 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad4 == null) {
        break missingId;
      }

      id = R.id.button_keypad_5;
      ImageView buttonKeypad5 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad5 == null) {
        break missingId;
      }

      id = R.id.button_keypad_6;
      ImageView buttonKeypad6 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad6 == null) {
        break missingId;
      }

      id = R.id.button_keypad_7;
      ImageView buttonKeypad7 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad7 == null) {
        break missingId;
      }

      id = R.id.button_keypad_8;
      ImageView buttonKeypad8 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad8 == null) {
        break missingId;
      }

      id = R.id.button_keypad_9;
      ImageView buttonKeypad9 = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypad9 == null) {
        break missingId;
      }

      id = R.id.button_keypad_sharp;
      ImageView buttonKeypadSharp = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypadSharp == null) {
        break missingId;
      }

      id = R.id.button_keypad_star;
      ImageView buttonKeypadStar = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeypadStar == null) {
        break missingId;
      }

      id = R.id.button_privacy_policy;
      Button buttonPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.button_setting;
      ImageView buttonSetting = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetting == null) {
        break missingId;
      }

      id = R.id.dmy_button_call;
      ImageView dmyButtonCall = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonCall == null) {
        break missingId;
      }

      id = R.id.linearlayout_bottom;
      LinearLayout linearlayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutBottom == null) {
        break missingId;
      }

      id = R.id.relativelayout_sub_dialnumbers;
      LinearLayout relativelayoutSubDialnumbers = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutSubDialnumbers == null) {
        break missingId;
      }

      id = R.id.relativelayout_top;
      RelativeLayout relativelayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutTop == null) {
        break missingId;
      }

      id = R.id.textview_dialnumber;
      TextView textviewDialnumber = ViewBindings.findChildViewById(rootView, id);
      if (textviewDialnumber == null) {
        break missingId;
      }

      id = R.id.textview_sip;
      TextView textviewSip = ViewBindings.findChildViewById(rootView, id);
      if (textviewSip == null) {
        break missingId;
      }

      // Reached only when every lookup found a view. This cast is the first check of the root's
      // own class, so a root that is not a LinearLayout throws ClassCastException here, after all
      // child lookups.
      return new FragmentDmyTopBinding((LinearLayout) rootView, buttonDelete, buttonKeypad0,
          buttonKeypad1, buttonKeypad2, buttonKeypad3, buttonKeypad4, buttonKeypad5, buttonKeypad6,
          buttonKeypad7, buttonKeypad8, buttonKeypad9, buttonKeypadSharp, buttonKeypadStar,
          buttonPrivacyPolicy, buttonSetting, dmyButtonCall, linearlayoutBottom,
          relativelayoutSubDialnumbers, relativelayoutTop, textviewDialnumber, textviewSip);
    }
    // Converts the numeric id left by the break into its resource name, in the form
    // package:id/name, for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a plain NullPointerException, so callers must catch that type
    // to handle a layout that lacks a required id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
