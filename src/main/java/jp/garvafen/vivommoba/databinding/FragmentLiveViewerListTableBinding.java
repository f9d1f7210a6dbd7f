/*
 * Binds the fragment_live_viewer_list_table layout, whose root is a ConstraintLayout. The inflate
 * overloads inflate that layout and pass the root to bind, which checks nine required children by
 * id in declaration order and only then builds the instance. The root is exposed twice, as
 * container and through getRoot, while wrappedView and the two list wrappers are separate children
 * found by id. Both RecyclerView fields and the SwipeRefreshLayout are looked up directly from the
 * root, so each is found at whatever depth the layout places it.
 */
package jp.garvafen.vivommoba.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import jp.garvafen.vivommoba.R;

public final class FragmentLiveViewerListTableBinding implements ViewBinding {
  /**
   * Same object as container; getRoot returns it as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView noViewerHistoryTextView;

  @NonNull
  public final TextView noViewingTextView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final SwipeRefreshLayout viewerHistoryListSwipeRefreshLayout;

  @NonNull
  public final RecyclerView viewerHistoryListTableRecyclerView;

  @NonNull
  public final ConstraintLayout viewerHistoryListWrappedView;

  @NonNull
  public final RecyclerView viewingListTableRecyclerView;

  @NonNull
  public final ConstraintLayout viewingListWrappedView;

  /**
   * Despite its name this is a child found by id, not the root; container is the root.
   */
  @NonNull
  public final ConstraintLayout wrappedView;

  private FragmentLiveViewerListTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull TextView noViewerHistoryTextView,
      @NonNull TextView noViewingTextView, @NonNull TabLayout tabLayout,
      @NonNull SwipeRefreshLayout viewerHistoryListSwipeRefreshLayout,
      @NonNull RecyclerView viewerHistoryListTableRecyclerView,
      @NonNull ConstraintLayout viewerHistoryListWrappedView,
      @NonNull RecyclerView viewingListTableRecyclerView,
      @NonNull ConstraintLayout viewingListWrappedView,
      @NonNull ConstraintLayout wrappedView) {
    this.rootView = rootView;
    this.container = container;
    this.noViewerHistoryTextView = noViewerHistoryTextView;
    this.noViewingTextView = noViewingTextView;
    this.tabLayout = tabLayout;
    this.viewerHistoryListSwipeRefreshLayout = viewerHistoryListSwipeRefreshLayout;
    this.viewerHistoryListTableRecyclerView = viewerHistoryListTableRecyclerView;
    this.viewerHistoryListWrappedView = viewerHistoryListWrappedView;
    this.viewingListTableRecyclerView = viewingListTableRecyclerView;
    this.viewingListWrappedView = viewingListWrappedView;
    this.wrappedView = wrappedView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveViewerListTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, only supplies layout params for the root; attachToParent true with a null
   * parent throws NullPointerException at addView.
   */
  @NonNull
  public static FragmentLiveViewerListTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_live_viewer_list_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveViewerListTableBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // The root needs no lookup because findChildViewById searches only beneath rootView. Casting
      // first means a non-ConstraintLayout root fails with ClassCastException before any child is
      // checked, unlike a missing child, which leads to the NullPointerException below.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.noViewerHistoryTextView;
      TextView noViewerHistoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (noViewerHistoryTextView == null) {
        break missingId;
      }

      id = R.id.noViewingTextView;
      TextView noViewingTextView = ViewBindings.findChildViewById(rootView, id);
      if (noViewingTextView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewerHistoryListSwipeRefreshLayout;
      // Each lookup searches the whole subtree of rootView, so the SwipeRefreshLayout and the
      // RecyclerView below are found independently; nothing here checks that one contains the
      // other.
      SwipeRefreshLayout viewerHistoryListSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewerHistoryListSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.viewerHistoryListTableRecyclerView;
      RecyclerView viewerHistoryListTableRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (viewerHistoryListTableRecyclerView == null) {
        break missingId;
      }

      id = R.id.viewerHistoryListWrappedView;
      ConstraintLayout viewerHistoryListWrappedView = ViewBindings.findChildViewById(rootView, id);
      if (viewerHistoryListWrappedView == null) {
        break missingId;
      }

      id = R.id.viewingListTableRecyclerView;
      RecyclerView viewingListTableRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (viewingListTableRecyclerView == null) {
        break missingId;
      }

      id = R.id.viewingListWrappedView;
      ConstraintLayout viewingListWrappedView = ViewBindings.findChildViewById(rootView, id);
      if (viewingListWrappedView == null) {
        break missingId;
      }

      id = R.id.wrappedView;
      ConstraintLayout wrappedView = ViewBindings.findChildViewById(rootView, id);
      if (wrappedView == null) {
        break missingId;
      }

      // This repeated cast cannot fail, since the same cast already succeeded at the start of
      // bind.
      return new FragmentLiveViewerListTableBinding((ConstraintLayout) rootView, container,
          noViewerHistoryTextView, noViewingTextView, tabLayout,
          viewerHistoryListSwipeRefreshLayout, viewerHistoryListTableRecyclerView,
          viewerHistoryListWrappedView, viewingListTableRecyclerView, viewingListWrappedView,
          wrappedView);
    }
    // Example: if only noViewingTextView is absent, the break leaves id at that value and the
    // thrown message names id/noViewingTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
