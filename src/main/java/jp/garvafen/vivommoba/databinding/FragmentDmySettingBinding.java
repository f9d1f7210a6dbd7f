/*
 * Binds the views of the fragment_dmy_setting layout to typed fields, so calling code can reach
 * the back, reset and send image views, the ID and password edit fields, and their surrounding
 * layouts without repeated lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each required child by id and either returns a fully filled instance
 * or throws. The private constructor is reached only through bind, so every field is set once and
 * is never null.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import jp.garvafen.vivommoba.R;

public final class FragmentDmySettingBinding implements ViewBinding {
  /**
   * Root of the bound tree. The same object is also exposed as dmyLinearlayoutSuper, because bind
   * takes that field from the root itself instead of from a child lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dmyButtonBack;

  @NonNull
  public final ImageView dmyButtonReset;

  @NonNull
  public final ImageView dmyButtonSend;

  @NonNull
  public final EditText dmyEditId;

  @NonNull
  public final EditText dmyEditPass;

  @NonNull
  public final ImageView dmyImageviewTextId;

  @NonNull
  public final ImageView dmyImageviewTextIdPass;

  @NonNull
  public final ImageView dmyImageviewTextPass;

  @NonNull
  public final LinearLayout dmyLinearlayoutBottom;

  @NonNull
  public final LinearLayout dmyLinearlayoutSuper;

  @NonNull
  public final PercentRelativeLayout dmyPercentLayoutId;

  @NonNull
  public final PercentRelativeLayout dmyPercentLayoutPass;

  @NonNull
  public final RelativeLayout dmyRelativelayoutTop;

  @NonNull
  public final TextInputLayout dmyTextInputLayoutId;

  @NonNull
  public final TextInputLayout dmyTextInputLayoutPass;

  @NonNull
  public final TextView dmyTextviewYourId;

  /**
   * Only bind calls this, and only after every lookup has returned a non-null view.
   */
  private FragmentDmySettingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dmyButtonBack, @NonNull ImageView dmyButtonReset,
      @NonNull ImageView dmyButtonSend, @NonNull EditText dmyEditId, @NonNull EditText dmyEditPass,
      @NonNull ImageView dmyImageviewTextId, @NonNull ImageView dmyImageviewTextIdPass,
      @NonNull ImageView dmyImageviewTextPass, @NonNull LinearLayout dmyLinearlayoutBottom,
      @NonNull LinearLayout dmyLinearlayoutSuper,
      @NonNull PercentRelativeLayout dmyPercentLayoutId,
      @NonNull PercentRelativeLayout dmyPercentLayoutPass,
      @NonNull RelativeLayout dmyRelativelayoutTop,
      @NonNull TextInputLayout dmyTextInputLayoutId,
      @NonNull TextInputLayout dmyTextInputLayoutPass, @NonNull TextView dmyTextviewYourId) {
    this.rootView = rootView;
    this.dmyButtonBack = dmyButtonBack;
    this.dmyButtonReset = dmyButtonReset;
    this.dmyButtonSend = dmyButtonSend;
    this.dmyEditId = dmyEditId;
    this.dmyEditPass = dmyEditPass;
    this.dmyImageviewTextId = dmyImageviewTextId;
    this.dmyImageviewTextIdPass = dmyImageviewTextIdPass;
    this.dmyImageviewTextPass = dmyImageviewTextPass;
    this.dmyLinearlayoutBottom = dmyLinearlayoutBottom;
    this.dmyLinearlayoutSuper = dmyLinearlayoutSuper;
    this.dmyPercentLayoutId = dmyPercentLayoutId;
    this.dmyPercentLayoutPass = dmyPercentLayoutPass;
    this.dmyRelativelayoutTop = dmyRelativelayoutTop;
    this.dmyTextInputLayoutId = dmyTextInputLayoutId;
    this.dmyTextInputLayoutPass = dmyTextInputLayoutPass;
    this.dmyTextviewYourId = dmyTextviewYourId;
  }

  /**
   * Returns the LinearLayout that bind received, which is the top of the inflated tree when the
   * instance came from inflate.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching, so the returned root
   * has no parent until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentDmySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root gets layout parameters suited to it, with
   * attach set to false. Attaching is then done here with addView, so bind always receives the
   * layout's own root and not the parent.
   */
  @NonNull
  public static FragmentDmySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dmy_setting, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up 15 children by id in a fixed order, so when several are missing the error names only
   * the earliest in that order. Each result is assigned to a typed local. A view that has the
   * right id but a different class therefore fails with a ClassCastException instead of reaching
   * the missing-id path.
   */
  @NonNull
  public static FragmentDmySettingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.dmy_button_back;
      ImageView dmyButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonBack == null) {
        break missingId;
      }

      id = R.id.dmy_button_reset;
      ImageView dmyButtonReset = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonReset == null) {
        break missingId;
      }

      id = R.id.dmy_button_send;
      ImageView dmyButtonSend = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonSend == null) {
        break missingId;
      }

      id = R.id.dmy_edit_id;
      EditText dmyEditId = ViewBindings.findChildViewById(rootView, id);
      if (dmyEditId == null) {
        break missingId;
      }

      id = R.id.dmy_edit_pass;
      EditText dmyEditPass = ViewBindings.findChildViewById(rootView, id);
      if (dmyEditPass == null) {
        break missingId;
      }

      id = R.id.dmy_imageview_text_id;
      ImageView dmyImageviewTextId = ViewBindings.findChildViewById(rootView, id);
      if (dmyImageviewTextId == null) {
        break missingId;
      }

      id = R.id.dmy_imageview_text_id_pass;
      ImageView dmyImageviewTextIdPass = ViewBindings.findChildViewById(rootView, id);
      if (dmyImageviewTextIdPass == null) {
        break missingId;
      }

      id = R.id.dmy_imageview_text_pass;
      ImageView dmyImageviewTextPass = ViewBindings.findChildViewById(rootView, id);
      if (dmyImageviewTextPass == null) {
        break missingId;
      }

      id = R.id.dmy_linearlayout_bottom;
      LinearLayout dmyLinearlayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (dmyLinearlayoutBottom == null) {
        break missingId;
      }

      // No lookup happens here; the root itself fills this field. A root that is not a
      // LinearLayout throws ClassCastException at this cast, before the remaining ids are checked.
      LinearLayout dmyLinearlayoutSuper = (LinearLayout) rootView;

      id = R.id.dmy_percent_layout_id;
      PercentRelativeLayout dmyPercentLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (dmyPercentLayoutId == null) {
        break missingId;
      }

      id = R.id.dmy_percent_layout_pass;
      PercentRelativeLayout dmyPercentLayoutPass = ViewBindings.findChildViewById(rootView, id);
      if (dmyPercentLayoutPass == null) {
        break missingId;
      }

      id = R.id.dmy_relativelayout_top;
      RelativeLayout dmyRelativelayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (dmyRelativelayoutTop == null) {
        break missingId;
      }

      id = R.id.dmy_text_input_layout_id;
      TextInputLayout dmyTextInputLayoutId = ViewBindings.findChildViewById(rootView, id);
      if (dmyTextInputLayoutId == null) {
        break missingId;
      }

      id = R.id.dmy_text_input_layout_pass;
      TextInputLayout dmyTextInputLayoutPass = ViewBindings.findChildViewById(rootView, id);
      if (dmyTextInputLayoutPass == null) {
        break missingId;
      }

      id = R.id.dmy_textview_your_id;
      TextView dmyTextviewYourId = ViewBindings.findChildViewById(rootView, id);
      if (dmyTextviewYourId == null) {
        break missingId;
      }

      // Reached only when all lookups found a view. The root is cast again for the rootView field,
      // so rootView and dmyLinearlayoutSuper refer to the same object.
      return new FragmentDmySettingBinding((LinearLayout) rootView, dmyButtonBack, dmyButtonReset,
          dmyButtonSend, dmyEditId, dmyEditPass, dmyImageviewTextId, dmyImageviewTextIdPass,
          dmyImageviewTextPass, dmyLinearlayoutBottom, dmyLinearlayoutSuper, dmyPercentLayoutId,
          dmyPercentLayoutPass, dmyRelativelayoutTop, dmyTextInputLayoutId, dmyTextInputLayoutPass,
          dmyTextviewYourId);
    }
    // Turns the numeric id left by the break into its resource name, in the form package:id/name,
    // so the message names the absent view, for example dmy_edit_pass.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a plain NullPointerException carrying that name, with no custom
    // exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
