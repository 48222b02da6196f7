/*
 * Binds a CytaVanFragment to its layout: the top bar, the device panel with its list, connect
 * button and close icon, and the feed frame (fl_feed into field fl). The three action buttons get
 * debouncing listeners that forward to onClick. unbind clears all of it and throws if called twice.
 */
package com.cytavan.lksdlk.allin.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cytavan.lksdlk.allin.R;

public class CytaVanFragment_ViewBinding implements Unbinder {
  /**
   * Not null while bound; unbind sets it to null first and uses it to detect a second call.
   */
  private CytaVanFragment target;

  /**
   * Each clickable view is kept so that unbind can remove its listener later.
   */
  private View xiangceView;

  private View videoView;

  private View startView;

  @UiThread
  public CytaVanFragment_ViewBinding(final CytaVanFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type; the quoted text
    // names the field in that error.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.qib_lb = Utils.findRequiredViewAsType(source, R.id.qib_lb, "field 'qib_lb'", QMUIAlphaImageButton.class);
    target.cl_ly = Utils.findRequiredViewAsType(source, R.id.cl_ly, "field 'cl_ly'", ConstraintLayout.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.fl = Utils.findRequiredViewAsType(source, R.id.fl_feed, "field 'fl'", FrameLayout.class);
    target.del = Utils.findRequiredViewAsType(source, R.id.del, "field 'del'", ImageView.class);
    // The action buttons are looked up as plain Views, since only their clicks are needed.
    view = Utils.findRequiredView(source, R.id.xiangce, "method 'onClick'");
    xiangceView = view;
    // DebouncingOnClickListener ignores further clicks until the first has been handled, so a
    // quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three buttons forward to the same onClick, passing the clicked view.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video, "method 'onClick'");
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start, "method 'onClick'");
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be set to null before the rest of the cleanup runs.
    CytaVanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Sets the fragment's view fields to null so it keeps no views after its view is destroyed.
    target.topbar = null;
    target.qib_lb = null;
    target.cl_ly = null;
    target.rv = null;
    target.fl = null;
    target.del = null;

    // Removing the listeners means the views no longer refer back to the fragment.
    xiangceView.setOnClickListener(null);
    xiangceView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    startView.setOnClickListener(null);
    startView = null;
  }
}
