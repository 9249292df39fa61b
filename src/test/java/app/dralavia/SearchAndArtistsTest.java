/*
 * Robolectric tests that drive MainActivity against the fake server supplied by ServerTest. Each
 * test seeds users, tiles, mosaics and appreciations, builds the logged-in activity, moves through
 * drawer rows and taps views. It then waits for the fragment in R.id.container and for the
 * server's stored state to change. The helpers share the `main` field and the ids set by start(),
 * so start() must run before any of them. The static mainAfterWalkthrough and row are reused by
 * the other test classes for the same login and list-layout steps.
 */
package app.dralavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.codes.DialogType;
import app.database.DatabaseManager;
import app.mosaic.edit.MyMosaicsFragment;
import app.network.SharedPrefDataSupplier;
import com.google.gson.JsonElement;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.MainActivity;
import com.zenrovel.mosaic.service.SignInServicesTest;
import mytile.MyTileFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAndArtistsTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MainActivity main;
    /**
     * Server ids of the seeded users and of Bob's two tiles; they hold values only after start()
     * has run.
     */
    private int ann, bob, knots, waves;

    /** Ann (subscribed if asked) appreciates Bob; Bob has two tiles and a mosaic. */
    private void start(boolean subscribed) {
        ann = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        bob = server.addUser("bob", "secret1", "bob@example.org", "Bob", "Ray");
        // The subscription flag decides whether the artist actions are gated behind the purchase
        // alert (artistActionsNeedASubscription) or carried out.
        server.setSubscribed(ann, subscribed);
        waves = server.addTile(bob, "waves", "flow");
        knots = server.addTile(bob, "knots");
        // The mosaic holds only waves, so Bob's profile counts two tiles and one mosaic, as h3
        // asserts.
        server.addMosaic(bob, "Sea", waves);
        server.appreciateArtist(ann, bob);
        // The activity is built after all seeding, so its first server requests already see this
        // data.
        main = mainAfterWalkthrough(app);
    }

    /** ann, who has seen the walkthrough, logs in; the main screen opens on an empty feed cache. */
    static MainActivity mainAfterWalkthrough(Application app) {
        SignInServicesTest.autoLogin(app, "ann", "secret1");
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);
        // Both walkthrough flags are set before the activity is built, so it opens on the main
        // screen rather than a walkthrough.
        prefs.setWalkthroughShown(true);
        prefs.setMytileWalkthroughShown(true);
        DatabaseManager.init(app);
        // setup() runs the activity through create, start and resume; visible() attaches its
        // window so views can be laid out and clicked.
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Returns the view holder at an adapter position. Each time the condition is checked, the list
     * is measured and laid out again at a fixed 1080 by 8000 pixels, because no real window sizes
     * it. The tall area lets rows bound after later adapter updates get holders. A position that
     * never gets a holder leaves the condition false.
     */
    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        waitUntil(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 8000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        // Looked up again because the holder found inside the condition is not kept.
        return rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Null while nothing is in the container; callers check the type before using it.
     */
    private Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.container); }

    /**
     * Taps navigation row k even when that screen is already shown, which yields a new screen
     * instance, and returns that instance once it is resumed.
     */
    private <T extends Fragment> T drawer(int k, Class<T> screen) {
        row(main.findViewById(R.id.rv_navigation_recycler), k).itemView.performClick();
        waitUntil(() -> screen.isInstance(shown()) && shown().isResumed());
        return screen.cast(shown());
    }

    /**
     * Waits for the view, then for an adapter with at least atLeast rows. With atLeast 0 any
     * attached adapter passes, so an empty result has to be checked some other way.
     */
    private RecyclerView list(int id, int atLeast) {
        waitUntil(() -> main.findViewById(id) != null);
        RecyclerView rv = main.findViewById(id);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= atLeast);
        return rv;
    }

    private String text(int id) { return ((TextView) main.findViewById(id)).getText().toString(); }

    /**
     * Finds the dialog of a type among the fragments of the manager that holds the shown screen. A
     * fragment matches on its "current_dialog_enum" argument and on having a dialog. A one-element
     * array carries the match out of the lambda, and the last match in the list wins.
     */
    private Dialog dialog(DialogType type) {
        CommonDialogFragment[] found = new CommonDialogFragment[1];
        waitUntil(() -> {
            for (Fragment f : shown().getParentFragmentManager().getFragments())
                if (f instanceof CommonDialogFragment && type == f.getArguments().getSerializable("current_dialog_enum")
                        && ((CommonDialogFragment) f).getDialog() != null) found[0] = (CommonDialogFragment) f;
            return found[0] != null;
        });
        return found[0].getDialog();
    }

    /** Drawer row 4 → Bob's page, loaded to the appreciation check. */
    private ArtistDetailFragment openBob() {
        // Bob is the only artist Ann appreciates, so row 0 of the list is his.
        drawer(4, ArtistAppreciatedFragment.class);
        row(list(R.id.rv_artist_appreciated_list, 1), 0).itemView.findViewById(R.id.iv_artist_image_view).performClick();
        waitUntil(() -> shown() instanceof ArtistDetailFragment && main.findViewById(R.id.rv_artist_details_mosaic_list) != null);
        list(R.id.rv_artist_details_tile_list, 2);
        list(R.id.rv_artist_details_mosaic_list, 1);
        // The appreciate icon's background comes from appreciate_user_active once the page knows
        // Ann appreciates Bob. Waiting for it means later clicks act on a fully loaded page.
        waitUntil(() -> shadowOf(main.findViewById(R.id.iv_artist_details_appreciate).getBackground()).getCreatedFromResId()
                == R.drawable.appreciate_user_active);
        return (ArtistDetailFragment) shown();
    }

    /**
     * Reads Bob's entry in Ann's appreciated_artists on the server; returns null once she no
     * longer appreciates him.
     */
    private String showFeed() {
        for (JsonElement f : server.user(ann).getAsJsonArray("appreciated_artists"))
            if (f.getAsJsonObject().get("id").getAsInt() == bob) return f.getAsJsonObject().get("show_feed").getAsString();
        return null;
    }

    @Test
    public void h2_artistsIAppreciateListsThemAndOpensTheArtist() {
        start(false);
        drawer(4, ArtistAppreciatedFragment.class);
        RecyclerView rv = list(R.id.rv_artist_appreciated_list, 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The header ends with the count of appreciated artists, here one.
        assertTrue(text(R.id.tv_artist_appreciated_header).endsWith(" 1"));
        drawer(4, ArtistAppreciatedFragment.class); // again from the drawer: the new screen binds its own list
        rv = list(R.id.rv_artist_appreciated_list, 1);
        row(rv, 0).itemView.findViewById(R.id.iv_artist_image_view).performClick();
        waitUntil(() -> shown() instanceof ArtistDetailFragment);
    }

    @Test
    public void h3_artistProfileShowsDetailsTilesMosaicsAndAppreciation() {
        start(false);
        openBob();
        // The creator line ends with Bob's username.
        assertTrue(text(R.id.tv_artist_det_creator).endsWith(" bob"));
        assertEquals("2", text(R.id.tv_artist_det_tile_count));
        assertEquals("1", text(R.id.tv_artist_det_mosaic_count));
    }

    @Test
    public void h4_hidingAnArtistFromMyFeed() {
        start(true);
        // Ann's own tile, Bob's two tiles and his mosaic give the four Home rows waited for below.
        server.addTile(ann, "mine");
        drawer(1, HomeFeedFragment.class);
        list(R.id.rv_home_tile_view, 4);
        openBob();
        main.findViewById(R.id.iv_artist_details_more).performClick();
        Dialog d = dialog(DialogType.DIALOG_ARTIST_SHOW_HIDE_FEED);
        // Ann follows Bob's feed at first, so the box starts checked; the click unchecks it.
        assertTrue(((CheckBox) d.findViewById(R.id.cb_show_feed)).isChecked());
        d.findViewById(R.id.cb_show_feed).performClick();
        d.findViewById(R.id.iv_show_feed_done).performClick();
        // The server stores "N" once the done button is pressed.
        waitUntil(() -> "N".equals(showFeed()));
        drawer(1, HomeFeedFragment.class);
        waitUntil(() -> main.findViewById(R.id.rv_home_tile_view) != null);
        RecyclerView feed = main.findViewById(R.id.rv_home_tile_view);
        // With Bob hidden, only Ann's own tile stays in her feed: four rows drop to one.
        waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
    }

    @Test
    public void h5_messageAnArtistFromTheProfile() {
        start(true);
        openBob();
        main.findViewById(R.id.iv_artist_details_inapp_message).performClick();
        waitUntil(() -> shown() instanceof MessageComposeFragment && shown().isResumed());
        // The composer opens with Bob's username already filled in.
        assertEquals("bob", text(R.id.et_messagecompose_fragment_name));
        ((EditText) main.findViewById(R.id.et_messagecompose_fragment_subject)).setText("Hello");
        ((EditText) main.findViewById(R.id.et_messagecompose_fragment_description)).setText("Nice waves");
        main.findViewById(R.id.btn_messagecompose_fragment_send).performClick();
        waitUntil(() -> !server.messages().isEmpty());
        // The stored message's user2 is the recipient, Bob.
        assertEquals(bob, server.messages().get(0).get("user2").getAsInt());
        assertEquals("Hello", server.messages().get(0).get("subject").getAsString());
    }

    /** The artist page's toolbar: search opens the search form, back returns to the screen before. */
    @Test
    public void h6_artistPageToolbarSearchAndBack() {
        start(true);
        openBob();
        main.findViewById(R.id.iv_tool_bar_search_icon).performClick();
        waitUntil(() -> shown() instanceof SearchFragment && shown().isResumed());
        // Popping the back stack leaves the search screen and shows the artist page again.
        main.getSupportFragmentManager().popBackStack();
        waitUntil(() -> shown() instanceof ArtistDetailFragment && shown().isResumed());
        // The toolbar back returns to the appreciated list, because openBob reached the artist
        // page from there.
        main.findViewById(R.id.iv_tool_bah_back_icon).performClick();
        waitUntil(() -> shown() instanceof ArtistAppreciatedFragment && shown().isResumed());
    }

    @Test
    public void artistActionsNeedASubscription() {
        start(false);
        openBob();
        // Without a subscription, each gated icon shows the purchase alert. Dismissing it before
        // the next tap keeps only one alert open at a time.
        for (int id : new int[]{R.id.iv_artist_details_inapp_message, R.id.iv_artist_details_more, R.id.iv_artist_details_appreciate}) {
            main.findViewById(id).performClick();
            dialog(DialogType.DIALOG_IN_APP_PURCHASE_ALERT).dismiss();
        }
        assertTrue(shown() instanceof ArtistDetailFragment);
        // The show/hide feed option was never reached, so the stored flag stays "Y".
        assertEquals("Y", showFeed());
    }

    /**
     * Opens a new search screen from drawer row 5, sets the group spinner and both text fields,
     * and submits. Returns once a different screen has resumed.
     */
    private void search(int group, String hashtag, String artist) {
        drawer(5, SearchFragment.class);
        ((Spinner) main.findViewById(R.id.sp_search_group)).setSelection(group);
        ((EditText) main.findViewById(R.id.et_search_hashtag)).setText(hashtag);
        ((EditText) main.findViewById(R.id.et_search_artist_name)).setText(artist);
        main.findViewById(R.id.btn_search_submit).performClick();
        waitUntil(() -> !(shown() instanceof SearchFragment) && shown().isResumed());
    }

    /** Each group's screen shows what matches: "#flow", the artist "bob". */
    @Test
    public void h1_searchFormOpensTheChosenGroupsResults() {
        start(true);
        // The extra user, the tagged mosaic beside an untagged one, the two appreciated tiles and
        // the tagged message beside an untagged one give each group something it must leave out.
        server.addUser("cy", "secret1", "cy@example.org", "Cy", "Day");
        server.addTile(ann, "mine", "flow");
        int other = server.addTile(ann, "other");
        server.addMosaic(ann, "Sunset #flow", other);
        server.addMosaic(ann, "Plain", other);
        server.appreciateTile(ann, knots);
        server.appreciateTile(ann, waves);
        server.addMessage(bob, ann, "Hello", "about #flow");
        server.addMessage(bob, ann, "Later", "no tag");
        // Per spinner group, in order: the results screen's class, its list id and the exact row
        // count expected.
        Object[][] expect = {{MyTileFragment.class, R.id.rv_my_tile_list, 2}, {MyTileFragment.class, R.id.rv_my_tile_list, 1},
                {MyTileFragment.class, R.id.rv_my_tile_list, 0}, {MyTileFragment.class, R.id.rv_my_tile_list, 1},
                {ArtistAppreciatedFragment.class, R.id.rv_artist_appreciated_list, 1}, {MessageFragment.class, R.id.rv_message_list_container, 1},
                {MyMosaicsFragment.class, R.id.rv_mosaic_main_recycler, 1}, {HomeFeedFragment.class, R.id.rv_home_tile_view, 2}};
        drawer(5, SearchFragment.class);
        // A subscriber's spinner lists eight groups; a non-subscriber's lists two.
        assertEquals(8, ((Spinner) main.findViewById(R.id.sp_search_group)).getAdapter().getCount());
        for (int g = 0; g < 8; g++) {
            // Group 4 searches the artist name "bob" with no hashtag; every other group searches
            // the hashtag "flow".
            search(g, g == 4 ? "" : "flow", g == 4 ? "bob" : "");
            assertEquals(expect[g][0], shown().getClass());
            int rows = (int) expect[g][2];
            // For an expected empty list, list(..., 0) would pass at once, so the no-data message
            // is waited for first.
            if (rows == 0) waitUntil(() -> main.findViewById(R.id.tv_no_data_message).getVisibility() == View.VISIBLE);
            // The "group g" message names the group whose count is wrong.
            assertEquals("group " + g, rows, list((int) expect[g][1], rows).getAdapter().getItemCount());
        }
    }

    @Test
    public void withoutASubscriptionOnlyAllTilesAndArtistsAreSearched() {
        start(false);
        drawer(5, SearchFragment.class);
        Spinner groups = main.findViewById(R.id.sp_search_group);
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("Artists", groups.getAdapter().getItem(1));
        search(1, "", "bob");
        assertTrue(shown() instanceof ArtistAppreciatedFragment);
        assertEquals(1, list(R.id.rv_artist_appreciated_list, 1).getAdapter().getItemCount());
    }

    @Test
    public void hashtagAndMentionLinksOpenTheirResults() {
        start(false);
        server.addTile(ann, "mine", "flow");
        server.addTile(ann, "ask @bob");
        drawer(1, HomeFeedFragment.class);
        // Bob's two tiles, his mosaic and Ann's two new tiles give the five rows waited for.
        RecyclerView feed = list(R.id.rv_home_tile_view, 5);
        link(feed, "#flow");
        // The hashtag results open as a HomeFeedFragment with arguments; the wait relies on those
        // arguments to tell them from the plain feed shown before.
        waitUntil(() -> shown() instanceof HomeFeedFragment && shown().getArguments() != null);
        // Only the two tiles tagged flow are listed.
        assertEquals(2, list(R.id.rv_home_tile_view, 2).getAdapter().getItemCount());
        // The immediate pop returns to the plain feed before its list is looked up again.
        main.getSupportFragmentManager().popBackStackImmediate();
        link(list(R.id.rv_home_tile_view, 5), "@bob");
        waitUntil(() -> shown() instanceof ArtistAppreciatedFragment);
        assertEquals(1, list(R.id.rv_artist_appreciated_list, 1).getAdapter().getItemCount());
    }

    /** Taps the link of a feed row's description. */
    private void link(RecyclerView feed, String tag) {
        // Scans every row's description, skipping text that is not Spanned because it has no
        // links. Clicks the first ClickableSpan whose text starts with tag, directly as a tap
        // would. Because startsWith is used, "#flow" would also match a longer tag. If no link
        // matches, the test fails.
        for (int k = 0; k < feed.getAdapter().getItemCount(); k++) {
            TextView t = row(feed, k).itemView.findViewById(R.id.tv_home_tile_messages);
            if (!(t.getText() instanceof Spanned)) continue;
            for (ClickableSpan span : ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class))
                if (t.getText().subSequence(((Spanned) t.getText()).getSpanStart(span), ((Spanned) t.getText()).getSpanEnd(span)).toString().startsWith(tag)) {
                    span.onClick(t);
                    return;
                }
        }
        fail("no link " + tag);
    }
}
