/*
 * ButterKnife binding for VideoActivity: the constructor finds the DMWebVideoView and reads the
 * interstitial unit id from resources, and unbind clears only the view and the target.
 */
package com.bravaren.bayanstube;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the video view and the interstitial unit id into the activity; unbind() clears the view.
 */
public class VideoActivity_ViewBinding<T extends VideoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mDMWebView = Utils.findRequiredViewAsType(source, R.id.dmWebVideoView, "field 'mDMWebView'", DMWebVideoView.class);
    // The unit id is a string resource read once through the view's context. It holds no view, so
    // unbind leaves it set.
    target.interstitialAdId = source.getContext().getResources().getString(R.string.ad_tovid_interstitial_unit_id);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDMWebView = null;

    // After this, a second unbind throws the IllegalStateException above.
    this.target = null;
  }
}
