/*
 * Binds resources into a MainActivity. The constructor copies the interstitial ad unit id string
 * from resources into the activity's interstitialAdId field, and unbind drops the reference to the
 * activity.
 */
package com.bravaren.bayanstube;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @Deprecated @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this(target, source.getContext());
  }

  @UiThread
  public MainActivity_ViewBinding(T target, Context context) {
    this.target = target;

    target.interstitialAdId = context.getResources().getString(R.string.ad_tocat_interstitial_unit_id);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
