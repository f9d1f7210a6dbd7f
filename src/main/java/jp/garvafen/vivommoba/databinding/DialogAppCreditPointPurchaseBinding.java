/*
 * Binds the dialog_app_credit_point_purchase layout, holding its close button, a WebView and the
 * LinearLayout root. bind finds the button, casts the root, then finds the WebView, and throws
 * with a resource name if either child is missing.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.garvafen.vivommoba.R;

public final class DialogAppCreditPointPurchaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final Button buttonClose;

  /**
   * The public rootView field and getRoot return the same LinearLayout, because bind passes that
   * object to both constructor parameters.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final WebView webviewPointPurchase;

  private DialogAppCreditPointPurchaseBinding(@NonNull LinearLayout rootView_,
      @NonNull Button buttonClose, @NonNull LinearLayout rootView,
      @NonNull WebView webviewPointPurchase) {
    this.rootView_ = rootView_;
    this.buttonClose = buttonClose;
    this.rootView = rootView;
    this.webviewPointPurchase = webviewPointPurchase;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogAppCreditPointPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppCreditPointPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_app_credit_point_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppCreditPointPurchaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // The cast comes after the button check, so a missing button is reported first. A root that
      // is not a LinearLayout fails here with a ClassCastException before the WebView lookup.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.webview_point_purchase;
      WebView webviewPointPurchase = ViewBindings.findChildViewById(rootView, id);
      if (webviewPointPurchase == null) {
        break missingId;
      }

      // rootView_ is passed twice, so the public rootView field aliases the binding's root instead
      // of holding a separate child.
      return new DialogAppCreditPointPurchaseBinding(rootView_, buttonClose, rootView_,
          webviewPointPurchase);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
