/*
 * Fills the three @BindView fields of the playlist row holder from its row view, and clears them
 * again. The constructor finds each id with ButterKnife's findRequiredViewAsType, which throws if
 * a view is missing or has the wrong type. unbind nulls the fields and then the target, so a
 * second call finds no target and throws IllegalStateException.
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

public class UserFragment$PlaylistRecyclerViewAdapter$ViewHolder_ViewBinding<T extends UserFragment.PlaylistRecyclerViewAdapter.ViewHolder>
  implements Unbinder {
  /**
   * Holder whose fields are written; null once unbind has run.
   */
  protected T target;

  @UiThread
  public UserFragment$PlaylistRecyclerViewAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mTextVidCount = Utils.findRequiredViewAsType(source, R.id.txtPlaylistVidCount, "field 'mTextVidCount'", TextView.class);
    target.mTxtPlaylistName = Utils.findRequiredViewAsType(source, R.id.txtPlaylistName, "field 'mTxtPlaylistName'", TextView.class);
    target.mImgPlaylistIcon = Utils.findRequiredViewAsType(source, R.id.imgPlaylistIcon, "field 'mImgPlaylistIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the null check and the field clearing use the same holder.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTextVidCount = null;
    target.mTxtPlaylistName = null;
    target.mImgPlaylistIcon = null;

    this.target = null;
  }
}
