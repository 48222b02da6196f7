/*
 * Binds a Tab2Fragment to its layout. The fields topbar and fl are looked up by id, and the five
 * tool buttons get debouncing listeners that all forward to onClick, which tells them apart by
 * view id. unbind clears the fields, detaches the listeners, and throws if called a second time.
 */
package com.cytavan.lksdlk.allin.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cytavan.lksdlk.allin.R;

public class Tab2Fragment_ViewBinding implements Unbinder {
  private Tab2Fragment target;

  private View caijianView;

  private View jingxiangView;

  private View yasuoView;

  private View daofangView;

  private View lvjingView;

  @UiThread
  public Tab2Fragment_ViewBinding(final Tab2Fragment target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    // The fragment field fl is read from the view with id fl_feed. The description string names
    // that field in the error thrown when the id is missing.
    target.fl = Utils.findRequiredViewAsType(source, R.id.fl_feed, "field 'fl'", FrameLayout.class);
    // The five buttons are kept only as plain View references, which unbind uses to remove their
    // listeners.
    view = Utils.findRequiredView(source, R.id.caijian, "method 'onClick'");
    caijianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.jingxiang, "method 'onClick'");
    jingxiangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.yasuo, "method 'onClick'");
    yasuoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.daofang, "method 'onClick'");
    daofangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lvjing, "method 'onClick'");
    lvjingView = view;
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
    Tab2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind hit the check above and throw.
    this.target = null;

    target.topbar = null;
    target.fl = null;

    // Detaching each listener stops taps on a view that is still attached from reaching onClick of
    // an unbound fragment.
    caijianView.setOnClickListener(null);
    caijianView = null;
    jingxiangView.setOnClickListener(null);
    jingxiangView = null;
    yasuoView.setOnClickListener(null);
    yasuoView = null;
    daofangView.setOnClickListener(null);
    daofangView = null;
    lvjingView.setOnClickListener(null);
    lvjingView = null;
  }
}
