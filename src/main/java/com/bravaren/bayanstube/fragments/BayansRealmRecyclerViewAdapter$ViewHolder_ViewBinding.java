/*
 * Binds the five views of one bayan row to the holder's fields and clears them again. The
 * constructor looks up each view in the row's view tree by its id, failing when a view is missing
 * or of the wrong type. It keeps the holder so that unbind can null the same fields later. Each
 * binding serves one holder and can be unbound only once.
 */
package com.bravaren.bayanstube.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravaren.bayanstube.R;

public class BayansRealmRecyclerViewAdapter$ViewHolder_ViewBinding<T extends BayansRealmRecyclerViewAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BayansRealmRecyclerViewAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTxtVideoTitle = Utils.findRequiredViewAsType(source, R.id.txtVidTitle, "field 'mTxtVideoTitle'", TextView.class);
    target.mTxtCatTitleVidViewVidPost = Utils.findRequiredViewAsType(source, R.id.txtCatTitleVidViewVidPost, "field 'mTxtCatTitleVidViewVidPost'", TextView.class);
    target.mTxtVideoLength = Utils.findRequiredViewAsType(source, R.id.txtVidLength, "field 'mTxtVideoLength'", TextView.class);
    target.mImgVideoThumb = Utils.findRequiredViewAsType(source, R.id.imgVidThumb, "field 'mImgVideoThumb'", ImageView.class);
    target.mImgMenu = Utils.findRequiredViewAsType(source, R.id.imgMenu, "field 'mImgMenu'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTxtVideoTitle = null;
    target.mTxtCatTitleVidViewVidPost = null;
    target.mTxtVideoLength = null;
    target.mImgVideoThumb = null;
    target.mImgMenu = null;

    this.target = null;
  }
}
