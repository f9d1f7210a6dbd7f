/*
 * Gives typed access to every view in the fragment_audio_talk layout so callers need no lookups of
 * their own. Either inflate overload inflates the layout and passes its root to bind, or a caller
 * hands bind a root it already has. bind looks up all 34 required child views by ID and gives them
 * to the private constructor. If any one is absent, bind throws a NullPointerException naming it,
 * so a binding that is returned has every field set. An instance keeps no state beyond these
 * references into the view tree under getRoot().
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

/**
 * Final and built only by bind, so every instance has passed the full set of ID checks; getRoot is
 * the one ViewBinding method it has to supply.
 */
public final class FragmentAudioTalkBinding implements ViewBinding {
  /**
   * The same view that bind received, narrowed to FrameLayout; every public field below is a
   * descendant of it and is never the root itself.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Twelve keypad images, digits 0 to 9 plus sharp and star, each found by its own ID; nothing
   * here attaches listeners, so any click handling is set up by whoever holds the binding.
   */
  @NonNull
  public final ImageView buttonAtKeypad0;

  @NonNull
  public final ImageView buttonAtKeypad1;

  @NonNull
  public final ImageView buttonAtKeypad2;

  @NonNull
  public final ImageView buttonAtKeypad3;

  @NonNull
  public final ImageView buttonAtKeypad4;

  @NonNull
  public final ImageView buttonAtKeypad5;

  @NonNull
  public final ImageView buttonAtKeypad6;

  @NonNull
  public final ImageView buttonAtKeypad7;

  @NonNull
  public final ImageView buttonAtKeypad8;

  @NonNull
  public final ImageView buttonAtKeypad9;

  @NonNull
  public final ImageView buttonAtKeypadSharp;

  @NonNull
  public final ImageView buttonAtKeypadStar;

  /**
   * Unlike the other button fields this is a RelativeLayout, so changing the element type in the
   * layout means changing this field, the constructor parameter and the lookup in bind together.
   */
  @NonNull
  public final RelativeLayout buttonCallEnd;

  @NonNull
  public final ImageView buttonMicrophone;

  @NonNull
  public final ImageView buttonPoint1;

  @NonNull
  public final ImageView buttonSpeaker;

  @NonNull
  public final ImageView buttonTenkey;

  @NonNull
  public final ImageView imageviewCallEnd;

  @NonNull
  public final ImageView imageviewIconClock1;

  @NonNull
  public final ImageView imageviewMain;

  @NonNull
  public final ImageView imageviewState;

  @NonNull
  public final ImageView imageviewVolumeCaution;

  @NonNull
  public final ImageView imageviewVolumeMax;

  @NonNull
  public final ImageView imageviewVolumeMin;

  @NonNull
  public final LinearLayout layoutHeader1;

  @NonNull
  public final LinearLayout layoutHeader1Point;

  @NonNull
  public final LinearLayout linearlayoutMainPortrait;

  @NonNull
  public final LinearLayout linearlayoutMainTenkey;

  @NonNull
  public final LinearLayout linearlayoutSuper;

  /**
   * Both seek bars are taken as the layout defines them; their ranges and progress are not touched
   * here.
   */
  @NonNull
  public final SeekBar seekbarQuality;

  @NonNull
  public final SeekBar seekbarVolume;

  @NonNull
  public final TextView textviewHandlename;

  @NonNull
  public final TextView textviewPoint1;

  @NonNull
  public final TextView textviewTimer1;

  /**
   * Private, so bind is the only caller and always passes views it has already checked for null;
   * many parameters share the type ImageView, so a swapped order at the call site would still
   * compile but put views in the wrong fields.
   */
  private FragmentAudioTalkBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView buttonAtKeypad0, @NonNull ImageView buttonAtKeypad1,
      @NonNull ImageView buttonAtKeypad2, @NonNull ImageView buttonAtKeypad3,
      @NonNull ImageView buttonAtKeypad4, @NonNull ImageView buttonAtKeypad5,
      @NonNull ImageView buttonAtKeypad6, @NonNull ImageView buttonAtKeypad7,
      @NonNull ImageView buttonAtKeypad8, @NonNull ImageView buttonAtKeypad9,
      @NonNull ImageView buttonAtKeypadSharp, @NonNull ImageView buttonAtKeypadStar,
      @NonNull RelativeLayout buttonCallEnd, @NonNull ImageView buttonMicrophone,
      @NonNull ImageView buttonPoint1, @NonNull ImageView buttonSpeaker,
      @NonNull ImageView buttonTenkey, @NonNull ImageView imageviewCallEnd,
      @NonNull ImageView imageviewIconClock1, @NonNull ImageView imageviewMain,
      @NonNull ImageView imageviewState, @NonNull ImageView imageviewVolumeCaution,
      @NonNull ImageView imageviewVolumeMax, @NonNull ImageView imageviewVolumeMin,
      @NonNull LinearLayout layoutHeader1, @NonNull LinearLayout layoutHeader1Point,
      @NonNull LinearLayout linearlayoutMainPortrait, @NonNull LinearLayout linearlayoutMainTenkey,
      @NonNull LinearLayout linearlayoutSuper, @NonNull SeekBar seekbarQuality,
      @NonNull SeekBar seekbarVolume, @NonNull TextView textviewHandlename,
      @NonNull TextView textviewPoint1, @NonNull TextView textviewTimer1) {
    this.rootView = rootView;
    this.buttonAtKeypad0 = buttonAtKeypad0;
    this.buttonAtKeypad1 = buttonAtKeypad1;
    this.buttonAtKeypad2 = buttonAtKeypad2;
    this.buttonAtKeypad3 = buttonAtKeypad3;
    this.buttonAtKeypad4 = buttonAtKeypad4;
    this.buttonAtKeypad5 = buttonAtKeypad5;
    this.buttonAtKeypad6 = buttonAtKeypad6;
    this.buttonAtKeypad7 = buttonAtKeypad7;
    this.buttonAtKeypad8 = buttonAtKeypad8;
    this.buttonAtKeypad9 = buttonAtKeypad9;
    this.buttonAtKeypadSharp = buttonAtKeypadSharp;
    this.buttonAtKeypadStar = buttonAtKeypadStar;
    this.buttonCallEnd = buttonCallEnd;
    this.buttonMicrophone = buttonMicrophone;
    this.buttonPoint1 = buttonPoint1;
    this.buttonSpeaker = buttonSpeaker;
    this.buttonTenkey = buttonTenkey;
    this.imageviewCallEnd = imageviewCallEnd;
    this.imageviewIconClock1 = imageviewIconClock1;
    this.imageviewMain = imageviewMain;
    this.imageviewState = imageviewState;
    this.imageviewVolumeCaution = imageviewVolumeCaution;
    this.imageviewVolumeMax = imageviewVolumeMax;
    this.imageviewVolumeMin = imageviewVolumeMin;
    this.layoutHeader1 = layoutHeader1;
    this.layoutHeader1Point = layoutHeader1Point;
    this.linearlayoutMainPortrait = linearlayoutMainPortrait;
    this.linearlayoutMainTenkey = linearlayoutMainTenkey;
    this.linearlayoutSuper = linearlayoutSuper;
    this.seekbarQuality = seekbarQuality;
    this.seekbarVolume = seekbarVolume;
    this.textviewHandlename = textviewHandlename;
    this.textviewPoint1 = textviewPoint1;
    this.textviewTimer1 = textviewTimer1;
  }

  /**
   * Returns the same root on every call; it is narrowed to FrameLayout from the View that
   * ViewBinding declares.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes have no parent LayoutParams to resolve against,
   * and the caller must attach the returned root itself.
   */
  @NonNull
  public static FragmentAudioTalkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so inflate returns the layout's own root rather than parent; parent is
    // used only to build the root's LayoutParams, which also lets parent be null.
    View root = inflater.inflate(R.layout.fragment_audio_talk, parent, false);
    // Attaching is done by hand so bind always receives the layout root; a caller passing true
    // must also pass a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if it throws, the root has already been added to parent.
    return bind(root);
  }

  /**
   * Checks IDs, not which layout was inflated: a root from another layout passes if it holds every
   * ID below with matching view types and is a FrameLayout.
   */
  @NonNull
  public static FragmentAudioTalkBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // id is set before each lookup, so a break leaves it holding the first ID that was not found;
    // the success path returns from inside the block and never reaches the code after it.
    missingId: {
      id = R.id.button_at_keypad_0;
      // findChildViewById searches the views under rootView, and its generic result is cast to
      // ImageView at this assignment, so a view of another type with this ID throws
      // ClassCastException rather than the NullPointerException below.
      ImageView buttonAtKeypad0 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad0 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_1;
      ImageView buttonAtKeypad1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad1 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_2;
      ImageView buttonAtKeypad2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad2 == null) {
        break missingId;
      }

      // Example: if button_at_keypad_3 is missing, lookups for 0 to 2 succeed, id is
      // R.id.button_at_keypad_3 when the break happens, and the views already found are simply
      // dropped.
      id = R.id.button_at_keypad_3;
      ImageView buttonAtKeypad3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad3 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_4;
      ImageView buttonAtKeypad4 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad4 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_5;
      ImageView buttonAtKeypad5 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad5 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_6;
      ImageView buttonAtKeypad6 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad6 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_7;
      ImageView buttonAtKeypad7 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad7 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_8;
      ImageView buttonAtKeypad8 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad8 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_9;
      ImageView buttonAtKeypad9 = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypad9 == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_sharp;
      ImageView buttonAtKeypadSharp = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypadSharp == null) {
        break missingId;
      }

      id = R.id.button_at_keypad_star;
      ImageView buttonAtKeypadStar = ViewBindings.findChildViewById(rootView, id);
      if (buttonAtKeypadStar == null) {
        break missingId;
      }

      // Cast at assignment to RelativeLayout, which must match the element type in the layout.
      id = R.id.button_call_end;
      RelativeLayout buttonCallEnd = ViewBindings.findChildViewById(rootView, id);
      if (buttonCallEnd == null) {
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

      id = R.id.button_speaker;
      ImageView buttonSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpeaker == null) {
        break missingId;
      }

      id = R.id.button_tenkey;
      ImageView buttonTenkey = ViewBindings.findChildViewById(rootView, id);
      if (buttonTenkey == null) {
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

      id = R.id.imageview_volume_caution;
      ImageView imageviewVolumeCaution = ViewBindings.findChildViewById(rootView, id);
      if (imageviewVolumeCaution == null) {
        break missingId;
      }

      id = R.id.imageview_volume_max;
      ImageView imageviewVolumeMax = ViewBindings.findChildViewById(rootView, id);
      if (imageviewVolumeMax == null) {
        break missingId;
      }

      id = R.id.imageview_volume_min;
      ImageView imageviewVolumeMin = ViewBindings.findChildViewById(rootView, id);
      if (imageviewVolumeMin == null) {
        break missingId;
      }

      // The next five lookups are cast to LinearLayout; they are containers, and the order of
      // lookups only decides which missing ID is reported first.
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

      id = R.id.linearlayout_main_tenkey;
      LinearLayout linearlayoutMainTenkey = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutMainTenkey == null) {
        break missingId;
      }

      id = R.id.linearlayout_super;
      LinearLayout linearlayoutSuper = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutSuper == null) {
        break missingId;
      }

      // Cast to SeekBar at assignment.
      id = R.id.seekbar_quality;
      SeekBar seekbarQuality = ViewBindings.findChildViewById(rootView, id);
      if (seekbarQuality == null) {
        break missingId;
      }

      id = R.id.seekbar_volume;
      SeekBar seekbarVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekbarVolume == null) {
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

      // Last check; getting past it means all 34 views were found.
      id = R.id.textview_timer1;
      TextView textviewTimer1 = ViewBindings.findChildViewById(rootView, id);
      if (textviewTimer1 == null) {
        break missingId;
      }

      // Cast here with no prior check, so a root that is not a FrameLayout throws
      // ClassCastException even when every ID was found.
      return new FragmentAudioTalkBinding((FrameLayout) rootView, buttonAtKeypad0, buttonAtKeypad1,
          buttonAtKeypad2, buttonAtKeypad3, buttonAtKeypad4, buttonAtKeypad5, buttonAtKeypad6,
          buttonAtKeypad7, buttonAtKeypad8, buttonAtKeypad9, buttonAtKeypadSharp,
          buttonAtKeypadStar, buttonCallEnd, buttonMicrophone, buttonPoint1, buttonSpeaker,
          buttonTenkey, imageviewCallEnd, imageviewIconClock1, imageviewMain, imageviewState,
          imageviewVolumeCaution, imageviewVolumeMax, imageviewVolumeMin, layoutHeader1,
          layoutHeader1Point, linearlayoutMainPortrait, linearlayoutMainTenkey, linearlayoutSuper,
          seekbarQuality, seekbarVolume, textviewHandlename, textviewPoint1, textviewTimer1);
    }
    // Reached only through a break; getResourceName returns a full name of the form
    // package:id/entry, such as one ending in id/button_at_keypad_3 for the example above.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the type thrown for a missing view, and its message carries the full
    // resource name so the missing element can be found in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
