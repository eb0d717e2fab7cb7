/*
 * Shows one playlist. It reads the playlist id from the launching intent, looks the playlist up in
 * Realm to set the on-screen name, and hosts a BayansFragment set up with that same id and the
 * Playstlists view type. Up in the action bar returns to the parent activity.
 */
package com.bravaren.bayanstube;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.fragments.BayanFragmentViewType;
import com.bravaren.bayanstube.fragments.BayansFragment;
import com.bravaren.bayanstube.models.Playlist;

import io.realm.Realm;

public class PlaylistActivity extends AppCompatActivity {
    @BindView(R.id.txtPlaylistName)
    TextView txtPlaylistName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_playlist);
        ButterKnife.bind(this);

        // A failure to enable the Up arrow is swallowed, so the screen still loads without it, for
        // example when no action bar is present.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ignored) {
            //ignored
        }

        final Realm realm = Realm.getDefaultInstance();
        BayansFragment bayansFragment = new BayansFragment();
        // If the intent carries no playlist_id, id 1 is used.
        final int playListId = getIntent().getIntExtra("playlist_id", 1);
        final Playlist playlist = PlaylistStorage.getById(playListId, realm);

        txtPlaylistName.setText(playlist.realmGet$name());

        // Only the id and the view type go to the fragment as arguments, not the Playlist object
        // fetched above.
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_id", playListId);
        bundle.putString(BayanFragmentViewType.paramName(), BayanFragmentViewType.Playstlists.name());
        bundle.putString("itemViewType", "playlist");
        bayansFragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayout, bayansFragment, "fragmentTag")
                .disallowAddToBackStack()
                .commit();

        // The Realm is closed here, so the playlist object fetched above must not be read after
        // this point.
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Up is consumed here and navigates to the parent. Any other item goes to the default
        // handler, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
