/*
 * Wraps the taps a user makes into static steps shared by the screen tests. The steps read list
 * rows and texts, choose from a row's popup menu, and find, pick in, press and fill the latest
 * MaterialDialog. Each step that changes the UI calls idle afterwards, so pending work such as a
 * dialog being shown has run before the next step looks for it.
 */
package com.bravaren.bayanstube;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The user's steps shared by the tests of the video screen, the bayan menu, the user's lists,
 * settings and about us: rows, row menus and dialogs.
 */
abstract class ScreenSteps extends JobFixture {

    static RecyclerView rows(Fragment listFragment) {
        // The fragment's root view must be a RealmRecyclerView or the cast throws; the inner
        // RecyclerView is the one that holds the rows.
        return ((RealmRecyclerView) listFragment.getView()).getRecycleView();
    }

    static String text(View parent, int id) {
        // Throws if the id is absent from the parent or does not name a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row's menu button, then the popup item with that title. */
    static void rowMenu(View row, String title) {
        row.findViewById(R.id.imgMenu).performClick();
        idle();
        // The popup's content is read as a ListView whose items' toString is the title shown to
        // the user.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every item with a matching title is clicked and a title with no match clicks
            // nothing. getChildAt(i) uses the child index as the position, which holds while the
            // list shows its first item at the top.
            if (title.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        idle();
    }

    static MaterialDialog dialog() {
        // Idling first lets a dialog that is still queued appear before the latest one is read.
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(MaterialDialog dialog, int position) {
        RecyclerView items = dialog.getRecyclerView();
        // Scrolling and then idling lays the row out, so findViewHolderForAdapterPosition returns
        // a holder rather than null.
        items.scrollToPosition(position);
        idle();
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        idle();
    }

    static void name(MaterialDialog dialog, String name) {
        dialog.getInputEditText().setText(name);
        press(dialog, DialogAction.POSITIVE);
    }
}
