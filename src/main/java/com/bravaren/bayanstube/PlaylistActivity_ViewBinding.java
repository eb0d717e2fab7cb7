/*
 * ButterKnife binding for PlaylistActivity: the constructor stores the target and looks up
 * txtPlaylistName in the source view, and unbind nulls that field and forgets the target.
 */
package com.bravaren.bayanstube;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the playlist name view into the activity; unbind() clears it.
 */
public class PlaylistActivity_ViewBinding<T extends PlaylistActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PlaylistActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The required lookup fails if the id is absent or not a TextView, and the quoted field name
    // goes into the error.
    target.txtPlaylistName = Utils.findRequiredViewAsType(source, R.id.txtPlaylistName, "field 'txtPlaylistName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtPlaylistName = null;

    this.target = null;
  }
}
