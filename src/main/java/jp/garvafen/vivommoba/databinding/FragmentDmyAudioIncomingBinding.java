/*
 * Gives typed access to the nine views of the fragment_dmy_audio_incoming layout. The inflate
 * overloads inflate the layout and pass its root to bind. bind looks up each required ID in order
 * and throws a NullPointerException naming the first one that is missing, so a returned binding
 * has every field set. Here the root is a LinearLayout, not a FrameLayout.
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

public final class FragmentDmyAudioIncomingBinding implements ViewBinding {
  /**
   * The root passed to bind, narrowed to LinearLayout; the public fields are descendants of it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonSetting;

  @NonNull
  public final ImageView dmyButtonAccept;

  @NonNull
  public final ImageView dmyButtonDecline;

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
   * Only bind calls this, passing views already checked for null; six parameters share the type
   * ImageView, so a swapped argument order would still compile.
   */
  private FragmentDmyAudioIncomingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView buttonSetting, @NonNull ImageView dmyButtonAccept,
      @NonNull ImageView dmyButtonDecline, @NonNull ImageView dmyIconClockSip,
      @NonNull LinearLayout dmyLinearlayoutBottom, @NonNull TextView dmyTextviewTalkTime,
      @NonNull ImageView imageviewCallEnd, @NonNull RelativeLayout relativelayoutSubDialnumbers,
      @NonNull RelativeLayout relativelayoutTop) {
    this.rootView = rootView;
    this.buttonSetting = buttonSetting;
    this.dmyButtonAccept = dmyButtonAccept;
    this.dmyButtonDecline = dmyButtonDecline;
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
  public static FragmentDmyAudioIncomingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDmyAudioIncomingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root; parent only supplies LayoutParams and may be
    // null when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_dmy_audio_incoming, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it before
    // bind checks the views.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDmyAudioIncomingBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // id is updated before each lookup, so after a break it names the first missing view; each
    // lookup is cast to its field type at assignment, and a type mismatch throws
    // ClassCastException instead.
    missingId: {
      id = R.id.button_setting;
      ImageView buttonSetting = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetting == null) {
        break missingId;
      }

      id = R.id.dmy_button_accept;
      ImageView dmyButtonAccept = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonAccept == null) {
        break missingId;
      }

      id = R.id.dmy_button_decline;
      ImageView dmyButtonDecline = ViewBindings.findChildViewById(rootView, id);
      if (dmyButtonDecline == null) {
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

      // R.id.imageview_call_end is the same constant FragmentAudioTalkBinding looks up, so bind
      // only checks that IDs are present under the given root, not which layout produced it.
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

      // The root is cast without a check, so a non-LinearLayout root throws ClassCastException
      // after every lookup has passed.
      return new FragmentDmyAudioIncomingBinding((LinearLayout) rootView, buttonSetting,
          dmyButtonAccept, dmyButtonDecline, dmyIconClockSip, dmyLinearlayoutBottom,
          dmyTextviewTalkTime, imageviewCallEnd, relativelayoutSubDialnumbers, relativelayoutTop);
    }
    // Reached only through a break; the message holds the full package:id/entry name of the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
