/*
 * Gives typed access to the nine views of the fragment_dmy_audio_talk layout, through the same
 * flow of inflate, then bind, then the private constructor. bind requires every listed ID and
 * throws a NullPointerException naming the first one missing. It differs from
 * FragmentDmyAudioIncomingBinding only in two button IDs, dmy_button_call_end and
 * dmy_button_speaker_on, so a root from either layout fails the other's bind.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

public final class FragmentDmyAudioTalkBinding implements ViewBinding {
  /**
   * The root passed to bind, narrowed to LinearLayout; every public field lies under it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonSetting;

  @NonNull
  public final ImageView dmyButtonCallEnd;

  @NonNull
  public final ImageView dmyButtonSpeakerOn;

  @NonNull
  public final ImageView dmyIconClockSip;

  @NonNull
  public final LinearLayout dmyLinearlayoutBottom;

  @NonNull
  public final TextView dmyTextviewTalkTime;

  @NonNull
  public final ImageView imageviewCallEnd;

  @NonNull
  public final RelativeLayout relativelayoutSubDialnumbers;

  @NonNull
  public final RelativeLayout relativelayoutTop;

  /**
   * Only bind calls this, after each argument has been found; argument order must match the call
   * in bind, because most parameters are ImageView.
   */
  private FragmentDmyAudioTalkBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonSetting, @NonNull ImageView dmyButtonCallEnd,
      @NonNull ImageView dmyButtonSpeakerOn, @NonNull ImageView dmyIconClockSip,
      @NonNull LinearLayout dmyLinearlayoutBottom, @NonNull TextView dmyTextviewTalkTime,
      @NonNull ImageView imageviewCallEnd, @NonNull RelativeLayout relativelayoutSubDialnumbers,
      @NonNull RelativeLayout relativelayoutTop) {
    this.rootView = rootView;
    this.buttonSetting = buttonSetting;
    this.dmyButtonCallEnd = dmyButtonCallEnd;
    this.dmyButtonSpeakerOn = dmyButtonSpeakerOn;
    this.dmyIconClockSip = dmyIconClockSip;
    this.dmyLinearlayoutBottom = dmyLinearlayoutBottom;
    this.dmyTextviewTalkTime = dmyTextviewTalkTime;
    this.imageviewCallEnd = imageviewCallEnd;
    this.relativelayoutSubDialnumbers = relativelayoutSubDialnumbers;
    this.relativelayoutTop = relativelayoutTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDmyAudioTalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDmyAudioTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only sets LayoutParams here; false keeps the returned view the layout root that bind
    // needs.
    View root = inflater.inflate(R.layout.fragment_dmy_audio_talk, parent, false);
    // Attaching needs a non-null parent, and it happens before bind, so a root that fails bind is
    // still added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDmyAudioTalkBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each id is assigned before its lookup, so a break carries the first missing ID out of the
    // block; a view whose type does not match its field throws ClassCastException at the
    // assignment instead.
    missingId: {
      id = R.id.button_setting;
      ImageView buttonSetting = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetting == null) {
        break missingId;
      }

      // This ID and dmy_button_speaker_on are what set this layout apart from the incoming one;
      // the other seven IDs are shared with it.
      id = R.id.dmy_button_call_end;
      ImageView dmyButtonCallEnd = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonCallEnd == null) {
        break missingId;
      }

      id = R.id.dmy_button_speaker_on;
      ImageView dmyButtonSpeakerOn = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonSpeakerOn == null) {
        break missingId;
      }

      id = R.id.dmy_icon_clock_sip;
      ImageView dmyIconClockSip = ViewBindings.findChildViewById(rootView, id);
      if (dmyIconClockSip == null) {
        break missingId;
      }

      id = R.id.dmy_linearlayout_bottom;
      LinearLayout dmyLinearlayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (dmyLinearlayoutBottom == null) {
        break missingId;
      }

      id = R.id.dmy_textview_talk_time;
      TextView dmyTextviewTalkTime = ViewBindings.findChildViewById(rootView, id);
      if (dmyTextviewTalkTime == null) {
        break missingId;
      }

      id = R.id.imageview_call_end;
      ImageView imageviewCallEnd = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCallEnd == null) {
        break missingId;
      }

      id = R.id.relativelayout_sub_dialnumbers;
      RelativeLayout relativelayoutSubDialnumbers = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutSubDialnumbers == null) {
        break missingId;
      }

      id = R.id.relativelayout_top;
      RelativeLayout relativelayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (relativelayoutTop == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not a LinearLayout fails here with
      // ClassCastException even when every ID was found.
      return new FragmentDmyAudioTalkBinding((LinearLayout) rootView, buttonSetting,
          dmyButtonCallEnd, dmyButtonSpeakerOn, dmyIconClockSip, dmyLinearlayoutBottom,
          dmyTextviewTalkTime, imageviewCallEnd, relativelayoutSubDialnumbers, relativelayoutTop);
    }
    // Runs only after a break; the resource name in the message, in package:id/entry form,
    // identifies which view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
