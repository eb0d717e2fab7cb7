/*
 * These tests start the main screen over the tree the fixture serves and drive it the way a user
 * would: taps on speakers and cards, Back, the search action view and the toggle item. After each
 * step they call idle() so that queued main-looper work runs before any assertion. Lists are read
 * by binding a new holder at each position and reading its title, so rows that are off screen
 * count too, and a repeated bind checks that a row keeps its bayan. Three tests launch
 * MainActivity again to show that a choice survives a restart. Each launch goes through the
 * fixture, which tears it down after the test.
 */
package com.bravaren.bayanstube;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Language;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;
import de.hdodenhof.circleimageview.CircleImageView;
import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The dashboards, a category, trending, speakers, search and the list/stream toggle. */
public class CatalogueJobsTest extends JobFixture {

    /** Category dashboard: counts per card; a tapped speaker recounts, is marked and remembered; the row folds and stays folded. */
    @Test
    public void categoryDashboardCountsBySpeakerAndRemembersRow() {
        MainActivity activity = launchMain();
        View dashboard = activity.mSectionsPagerAdapter.getCategoryFragment().getView();
        LinearLayout row = dashboard.findViewById(R.id.linearLayoutSpeakersHorizontalList);
        // Child 0 of the speaker row is the "All" entry and child 2 is Mufti Menk. Entries are
        // read by index, so the order of the row is part of what is tested.
        assertEquals("All", label(row.getChildAt(0)));
        assertEquals("Mufti Menk", label(row.getChildAt(2)));
        // With "All" chosen, each card counts every speaker's bayans in it, giving 3 for Prayer
        // and 2 for Reforms.
        assertEquals("3 lectures", countOn(dashboard, "Prayer"));
        assertEquals("2 lectures", countOn(dashboard, "Reforms"));

        // Tapping Mufti Menk recounts every card for his bayans only, so 3 and 2 both drop to 1.
        // idle() lets the recount and the redraw run before the counts are read.
        row.getChildAt(2).performClick();
        idle();
        assertEquals("1 lectures", countOn(dashboard, "Prayer"));
        assertEquals("1 lectures", countOn(dashboard, "Reforms"));
        // The chosen speaker is marked by the accent colour on his circle's border, and "All"
        // loses that colour.
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        assertEquals(accent, border(row.getChildAt(2)));
        assertTrue(border(row.getChildAt(0)) != accent);
        // This folds the speaker row, and the next launch checks that it stays folded.
        dashboard.findViewById(R.id.imgButtonSpeakerListFilter).performClick();

        // A fresh launch builds a new activity, so the dashboard and the row are looked up again.
        // The speaker and the fold are restored from what was saved.
        dashboard = launchMain().mSectionsPagerAdapter.getCategoryFragment().getView();
        row = dashboard.findViewById(R.id.linearLayoutSpeakersHorizontalList);
        assertEquals(accent, border(row.getChildAt(2)));
        assertEquals("1 lectures", countOn(dashboard, "Prayer"));
        assertEquals(View.GONE, dashboard.findViewById(R.id.container_linearLayout_speakers).getVisibility());
        // Tapping "All" on the folded row still resets Prayer to its full count of 3.
        row.getChildAt(0).performClick();
        idle();
        assertEquals("3 lectures", countOn(dashboard, "Prayer"));
        // The row is unfolded again, so the third launch can check that it is visible and that
        // "All" is marked.
        dashboard.findViewById(R.id.imgButtonSpeakerListFilter).performClick();

        dashboard = launchMain().mSectionsPagerAdapter.getCategoryFragment().getView();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.container_linearLayout_speakers).getVisibility());
        assertEquals(accent, border(((LinearLayout) dashboard.findViewById(R.id.linearLayoutSpeakersHorizontalList)).getChildAt(0)));
    }

    /** A category: its card opens its bayans of the chosen languages and dashboard speaker; Back returns. */
    @Test
    public void categoryOpensItsBayansAndBackReturns() {
        MainActivity activity = launchMain();
        Realm realm = Realm.getDefaultInstance();
        // Language 3 is switched off in a transaction, so bayans in that language drop out of the
        // category list. Prayer counts 3, yet only two titles are expected.
        realm.executeTransaction(r -> r.where(Language.class).equalTo("id", 3).findFirst().realmSet$isOn(false));
        View dashboard = activity.mSectionsPagerAdapter.getCategoryFragment().getView();
        // The click goes to the inner card_view of the card found by its name.
        cardOn(dashboard, "Prayer").findViewById(R.id.card_view).performClick();
        idle();
        assertShows(activity.mSectionsPagerAdapter.zeroFragment.getView(), "Patience in Prayer", "Mercy in Prayer");

        activity.onBackPressed();
        idle();
        // Back puts the category dashboard back in zeroFragment. assertSame checks that it is the
        // same instance that getCategoryFragment returns.
        assertSame(activity.mSectionsPagerAdapter.getCategoryFragment(), activity.mSectionsPagerAdapter.zeroFragment);
        dashboard = activity.mSectionsPagerAdapter.getCategoryFragment().getView();
        LinearLayout row = dashboard.findViewById(R.id.linearLayoutSpeakersHorizontalList);
        // There are four entries: "All" and three speakers, the last of whom is Omar Suleiman.
        assertEquals(4, row.getChildCount());
        assertEquals("Omar Suleiman", label(row.getChildAt(3)));
        // Choosing Omar Suleiman before opening Prayer narrows the list to his bayan in an enabled
        // language, which is only "Mercy in Prayer".
        row.getChildAt(3).performClick();
        cardOn(dashboard, "Prayer").findViewById(R.id.card_view).performClick();
        idle();
        assertShows(activity.mSectionsPagerAdapter.zeroFragment.getView(), "Mercy in Prayer");
    }

    /** Trending: by order, then views, both descending; a row bound again keeps its own bayan's thumbnail. */
    @Test
    public void trendingIsOrderedByOrderThenViews() throws Exception {
        MainActivity activity = launchMain();
        RecyclerView list = recycler(activity.mSectionsPagerAdapter.getItem(1).getView());
        // Three bayans trend here. Their order below comes from sorting by order and then by
        // views, both descending.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Seeking Knowledge", title(list, 0));
        assertEquals("Night Prayer", title(list, 1));
        assertEquals("Hope After Hardship", title(list, 2));

        // The latch holds the server's answer back, so the first row's image is still loading when
        // the same holder is bound to the next bayan.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back through getAddress() to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The reply is a real PNG from the app's resources, so the delayed load would succeed
            // and decode.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-mdpi/ic_keyboard_arrow_down_black_24dp.png"));
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Bayan> trending = BayansStorage.getTrending(realm);
        // The first trending bayan points at the delayed server and the second at port 9, where no
        // server answers, so its load fails.
        realm.executeTransaction(r -> {
            trending.get(0).setImageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/late.png");
            trending.get(1).setImageUrl("http://127.0.0.1:9/none.png");
        });
        // One holder is bound to row 0 and then to row 1, as a recycled row would be.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        list.getAdapter().bindViewHolder(row, 1);
        // The first settle lets row 1's failed load finish. The latch is then released so row 0's
        // image arrives late, and the second settle lets its callback run.
        settle();
        answer.countDown();
        settle();
        server.stop(0);
        // The row is left with a BitmapDrawable that has no bitmap. The image that arrived late
        // for row 0 did not replace what row 1 shows.
        assertNull(((BitmapDrawable) ((ImageView) row.itemView.findViewById(R.id.imgVidThumb)).getDrawable()).getBitmap());
    }

    /** Lets Ion's loads finish and their callbacks run on the main looper. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give loads on Ion's thread about a second. The main looper is
        // drained after each round so callbacks posted there run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Speakers: each with count and language; a tap on the image lists that speaker's bayans; Back returns. */
    @Test
    public void speakersDashboardListsASpeakersBayans() {
        MainActivity activity = launchMain();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        View speakers = activity.mSectionsPagerAdapter.getSpeakerFragment().getView();
        // A speaker's count text joins the number of lectures and the name of the speaker's
        // language with a comma.
        assertEquals("3 lectures, اردو", countOn(speakers, "Tariq Jameel"));
        assertEquals("3 lectures, English", countOn(speakers, "Mufti Menk"));
        // This runs before the tap because it clears speaker 1's picture URL in the store.
        assertReboundCardDropsPicture(recycler(speakers));

        // The tap goes on the speaker's image and not on the card. It opens the speaker's list in
        // secondFragment.
        cardOn(speakers, "Mufti Menk").findViewById(R.id.image_view).performClick();
        idle();
        // These are Mufti Menk's three bayans, matching his "3 lectures".
        assertShows(activity.mSectionsPagerAdapter.secondFragment.getView(),
                "Patience in Prayer", "Kindness to Parents", "Hope After Hardship");
        activity.onBackPressed();
        idle();
        assertSame(activity.mSectionsPagerAdapter.getSpeakerFragment(), activity.mSectionsPagerAdapter.secondFragment);
        // Back also leaves the pager on tab 2 rather than returning to the first page.
        assertEquals(2, activity.mViewPager.getCurrentItem());
    }

    /** Search: each query narrows the whole list by title in any case; closing the search restores it. */
    @Test
    public void searchNarrowsByTitleAndClosingRestores() {
        MainActivity activity = launchMain();
        RecyclerView trending = recycler(activity.mSectionsPagerAdapter.getItem(1).getView());
        // The menu is reached through the toolbar in the decor view. The search item is expanded
        // before a query is set, so its SearchView exists.
        MenuItem search = menu(activity).findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // The query is set with submit false, so filtering follows the text as it changes. The
        // upper-case "PRAYER" still matches "Night Prayer".
        searchView.setQuery("PRAYER", false);
        idle();
        assertEquals(1, trending.getAdapter().getItemCount());
        assertEquals("Night Prayer", title(trending, 0));
        searchView.setQuery("hope", false);
        idle();
        assertEquals(1, trending.getAdapter().getItemCount());
        assertEquals("Hope After Hardship", title(trending, 0));
        // A query that matches nothing leaves zero rows, not the full list.
        searchView.setQuery("nothing like this", false);
        idle();
        assertEquals(0, trending.getAdapter().getItemCount());

        // Collapsing the search view restores all three trending bayans.
        search.collapseActionView();
        idle();
        assertEquals(3, trending.getAdapter().getItemCount());
    }

    /** List or stream: the toggle flips dashboards and lists between grid and list, and stays after a restart. */
    @Test
    public void toggleSwitchesLayoutsAndIsRemembered() {
        MainActivity activity = launchMain();
        RecyclerView categories = recycler(activity.mSectionsPagerAdapter.getCategoryFragment().getView());
        RecyclerView speakers = recycler(activity.mSectionsPagerAdapter.getSpeakerFragment().getView());
        RecyclerView trending = recycler(activity.mSectionsPagerAdapter.getItem(1).getView());
        assertTrue(categories.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(speakers.getLayoutManager() instanceof GridLayoutManager);
        // Trending starts in the card layout, where its first row is a CardView.
        assertTrue(trending.getChildAt(0) instanceof CardView);

        // The toggle item is passed straight to onOptionsItemSelected, without a click on the
        // toolbar.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_toggle));
        idle();
        assertListLayouts(categories, speakers, trending);
        // The rebinding check is run again, now against the adapter of the list layout.
        assertReboundCardDropsPicture(speakers);

        // The relaunch reads the saved layout, so all three lists are looked up in the new
        // activity.
        activity = launchMain();
        assertListLayouts(recycler(activity.mSectionsPagerAdapter.getCategoryFragment().getView()),
                recycler(activity.mSectionsPagerAdapter.getSpeakerFragment().getView()),
                recycler(activity.mSectionsPagerAdapter.getItem(1).getView()));
        // Toggling a second time brings back the grid layout.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_toggle));
        idle();
        assertTrue(recycler(activity.mSectionsPagerAdapter.getCategoryFragment().getView()).getLayoutManager() instanceof GridLayoutManager);
    }

    private static void assertListLayouts(RecyclerView categories, RecyclerView speakers, RecyclerView trending) {
        assertFalse(categories.getLayoutManager() instanceof GridLayoutManager);
        // The adapters are checked by their simple class names. A trending row that is not a
        // CardView marks the list row layout.
        assertEquals("CategoryListRealmRecyclerViewAdapter", categories.getAdapter().getClass().getSimpleName());
        assertFalse(speakers.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("SpeakerListRealmRecyclerViewAdapter", speakers.getAdapter().getClass().getSimpleName());
        assertFalse(trending.getChildAt(0) instanceof CardView);
    }

    /** A speaker card bound again, to a speaker without a picture, shows none rather than the previous one's. */
    @SuppressWarnings("unchecked")
    private static void assertReboundCardDropsPicture(RecyclerView speakers) {
        // Speaker 1's picture URL is cleared in a transaction, so the card can then be bound to a
        // speaker who has no picture.
        Realm.getDefaultInstance().executeTransaction(r -> SpeakerStorage.getById(1, r).realmSet$imageUrl(null));
        RecyclerView.Adapter adapter = speakers.getAdapter();
        // One holder is used for every bind, as a recycled card would be.
        RecyclerView.ViewHolder card = adapter.createViewHolder(speakers, 0);
        // For each name, positions are bound in turn until the card shows that speaker, and the
        // break leaves the holder there. Mufti Menk is bound first and Tariq Jameel last.
        for (String name : new String[]{"Mufti Menk", "Tariq Jameel"}) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.bindViewHolder(card, i);
                if (name.equals(((TextView) card.itemView.findViewById(R.id.text_view)).getText().toString())) break;
            }
        }
        // This checks that the loop stopped on Tariq Jameel and did not run past the end.
        assertEquals("Tariq Jameel", ((TextView) card.itemView.findViewById(R.id.text_view)).getText().toString());
        // A null drawable shows that the picture from the earlier bind was not left on the card.
        assertNull(((ImageView) card.itemView.findViewById(R.id.image_view)).getDrawable());
    }

    /** A bayan list shows each of these titles once, in any order (category and speaker lists are shuffled). */
    private static void assertShows(View page, String... titles) {
        List<String> shown = titles(recycler(page));
        // The sizes are compared first, so a title shown twice is not hidden by the set
        // comparison, which ignores order.
        assertEquals(titles.length, shown.size());
        assertEquals(new HashSet<>(Arrays.asList(titles)), new HashSet<>(shown));
    }

    /** The title of each row, which keeps its bayan when it is bound again. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(title(list, i));
            // The same position is bound five more times, each time with a new holder. A list
            // whose order changes from one bind to the next fails here.
            for (int again = 0; again < 5; again++) {
                assertEquals(titles.get(i), title(list, i));
            }
        }
        return titles;
    }

    static RecyclerView recycler(View page) {
        // A page may be the RealmRecyclerView itself or hold one under realm_dashboarad. Either
        // way, the RecyclerView inside it is returned.
        RealmRecyclerView view = page instanceof RealmRecyclerView ? (RealmRecyclerView) page
                : page.findViewById(R.id.realm_dashboarad);
        return view.getRecycleView();
    }

    /** The title the list's adapter binds at a position. */
    @SuppressWarnings("unchecked")
    static String title(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder of view type 0 is created on each call, so the result does not depend on
        // which rows are on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.txtVidTitle)).getText().toString();
    }

    static Menu menu(MainActivity activity) {
        // The menu is taken from the appcompat action_bar toolbar in the decor view.
        Toolbar bar = activity.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    private static View cardOn(View page, String name) {
        RecyclerView list = recycler(page);
        // Only attached children are searched, so the card must be laid out on screen. If none
        // matches, an AssertionError names the missing card.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.text_view)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static String countOn(View page, String name) {
        // This reads the count text on the card with that name.
        return ((TextView) cardOn(page, name).findViewById(R.id.text_video_count)).getText().toString();
    }

    private static String label(View speaker) {
        return ((TextView) speaker.findViewById(R.id.circleImageLabel)).getText().toString();
    }

    private static int border(View speaker) {
        // The border colour of the circle image is what marks the chosen speaker.
        return ((CircleImageView) speaker.findViewById(R.id.circleImage)).getBorderColor();
    }
}
