/*
 * Binds the two views of MainActivityTest by resource ID and clears them again on unbind. Lookup
 * is required, so a layout without either view fails at construction.
 */
package com.selvovik.opbook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selvovik.opbook.customviews.CustomViewPager;

public class MainActivityTest_ViewBinding implements Unbinder {
  private MainActivityTest target;

  @UiThread
  public MainActivityTest_ViewBinding(MainActivityTest target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivityTest_ViewBinding(MainActivityTest target, View source) {
    this.target = target;

    target.fragContainer = Utils.findRequiredViewAsType(source, R.id.fragContainer, "field 'fragContainer'", FrameLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityTest target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragContainer = null;
    target.viewPager = null;
  }
}
