/*
 * Drives MainActivity under Robolectric against the test server from the base class, checking the
 * drawer, waterfall, home feed, feed cache, flagging, logout and first-run walkthrough. Before
 * each test the Volley request counter is attached, the database is reset and two users are
 * created. Each test then seeds the server, signs in as ann through start or
 * startAfterWalkthrough, and moves between screens by clicking drawer rows. Because requests
 * answer asynchronously, most steps wait on a condition or idle the main looper before asserting.
 * close tears the activity down and detaches the counter.
 */
package com.zenrovel.mosaic.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import app.database.DatabaseManager;
import app.database.MosaicDao;
import app.dralavia.CommonDialogFragment;
import app.dralavia.HomeFeedFragment;
import app.dralavia.LoginFragment;
import app.dralavia.TileDetailsPagerFragment;
import app.network.SharedPrefDataSupplier;
import app.network.VolleyManager;
import com.android.volley.RequestQueue;
import app.waterfall.NewWaterfallFragment;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.models.MosaicTileModel;
import com.zenrovel.mosaic.models.TilesRespModel;
import com.zenrovel.mosaic.models.WaterFlowRespModel;
import com.zenrovel.mosaic.service.SignInServicesTest;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main screen: drawer, waterfall, home feed and its cache, logout, first-run walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {
    /**
     * One application context, shared by the Volley queue, the database and every
     * SharedPrefDataSupplier built here.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Stays null until start runs, so close can tell whether a test built an activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Server user ids returned by addUser; start always signs in as ann, so ann is the logged-in
     * user in every test.
     */
    private int ann, bob;

    /** Requests of the app's Volley queue not yet delivered. */
    private final AtomicInteger inFlight = new AtomicInteger();
    /**
     * Keeps inFlight as requests queued minus requests finished. A request queued before this
     * listener was added that finishes afterwards would push the count below zero, and openFeed's
     * check of at most zero still passes then.
     */
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
    };

    @Before
    public void accounts() {
        // Attached before anything can queue a request, so requests the activity starts are all
        // counted.
        VolleyManager.companion.getInstance(app).getQueue().addRequestEventListener(counter);
        DatabaseManager.init(app); // the feed cache outlives a test in this JVM: start empty
        // Both accounts use the password that start passes to autoLogin for ann.
        ann = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        bob = server.addUser("bob", "secret1", "bob@example.org", "Bob", "Ray");
        server.appreciateArtist(ann, bob);
    }

    @After
    public void close() {
        // Walks the activity back through pause, stop and destroy in lifecycle order, so screens
        // release sensors and listeners; skipped when the test never called start.
        if (controller != null) controller.pause().stop().destroy();
        // The queue comes from getInstance(app), so without removal this test's listener would
        // stay on it for as long as that queue object lives.
        VolleyManager.companion.getInstance(app).getQueue().removeRequestEventListener(counter);
    }

    private void start() {
        // Must run before the activity is built so MainActivity starts already signed in.
        SignInServicesTest.autoLogin(app, "ann", "secret1");
        // setup drives creation through resume, and visible attaches the window, which overlay and
        // the touch events rely on.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        waitUntil(() -> screen() instanceof NewWaterfallFragment);
    }

    /** A user who has seen the first-run walkthrough before. */
    private void startAfterWalkthrough() {
        // Both walkthrough flags are stored before start, so no overlay covers the screens;
        // walkToHome calls plain start and sees the overlay.
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);
        prefs.setWalkthroughShown(true);
        prefs.setWaterfallWalkthroughDone(true);
        start();
    }

    /**
     * The fragment in R.id.container is what the tests treat as the shown screen.
     */
    private Fragment screen() { return main.getSupportFragmentManager().findFragmentById(R.id.container); }

    /**
     * Runs every main-looper task that is already due without moving the clock forward; the
     * Picasso wait uses idleFor instead.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private View row(int id, int k) {
        RecyclerView list = main.findViewById(id);
        // Scrolling and then idling lets the list lay out and bind position k; if it is still
        // unbound, the lookup returns null and the call fails.
        list.scrollToPosition(k);
        idle();
        return list.findViewHolderForAdapterPosition(k).itemView;
    }

    private void drawerRow(int k) {
        // Row indexes as the tests use them: 0 is Waterfall, 1 the home feed, 2 My tiles and 14
        // Log Out.
        row(R.id.rv_navigation_recycler, k).performClick();
        idle();
    }

    private RecyclerView openFeed(int entries) {
        drawerRow(1);
        RecyclerView feed = main.findViewById(R.id.rv_home_tile_view);
        // The count must equal entries exactly, so the wait also fails to end if the feed shows
        // stale cache rows beside the server's.
        waitUntil(() -> screen() instanceof HomeFeedFragment && feed.getAdapter() != null
                && feed.getAdapter().getItemCount() == entries);
        // Binding the first row may make the list ask for more pages; the following wait lets
        // those replies arrive before assertions run.
        row(R.id.rv_home_tile_view, 0);
        waitUntil(() -> inFlight.get() <= 0); // what the list asks for next (older pages) is answered too
        return feed;
    }

    private String feedText(int k) {
        // Binds row k first through row, so positions below the visible area can be read too.
        return ((TextView) row(R.id.rv_home_tile_view, k).findViewById(R.id.tv_home_tile_messages)).getText().toString();
    }

    private Dialog dialog() {
        CommonDialogFragment shown = null;
        // getFragments lists fragments in the order they were added, so the loop keeps the newest
        // dialog; with the reason picker open over the flag dialog, this returns the picker. With
        // no dialog shown, shown stays null and getDialog throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) shown = (CommonDialogFragment) f;
        }
        return shown.getDialog();
    }

    private List<Integer> cachedIds() {
        List<Integer> ids = new ArrayList<>();
        // The DAO's order is not relied on: callers compare these ids as a TreeSet or by size.
        for (TilesRespModel t : MosaicDao.getInstance().loadHomeTiles()) ids.add(t.getTileId());
        return ids;
    }

    /** The walkthrough overlay on the window, or null. */
    private View overlay() {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // The overlay is recognised as the first direct child of the decor view whose tag is a
            // String; tests then read that tag as the walkthrough step name.
            if (decor.getChildAt(i).getTag() instanceof String) return decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void mainScreen_opensOnTheWaterfallWithTheDrawerOpenAndItsFifteenRows() {
        // Plain start, so the first-run state is in force.
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START)); // first run: the drawer shows itself
        assertEquals("ann", ((TextView) main.findViewById(R.id.tv_drawer_user_name)).getText().toString());
        RecyclerView rows = main.findViewById(R.id.rv_navigation_recycler);
        // Fifteen drawer rows, with Waterfall first and Log Out last at index 14.
        assertEquals(15, rows.getAdapter().getItemCount());
        assertEquals("Waterfall", ((TextView) row(R.id.rv_navigation_recycler, 0).findViewById(R.id.tv_navigation_item_name)).getText());
        assertEquals("Log Out", ((TextView) row(R.id.rv_navigation_recycler, 14).findViewById(R.id.tv_navigation_item_name)).getText());
        drawerRow(1);
        assertTrue(screen() instanceof HomeFeedFragment);
    }

    @Test
    public void b1_onlyTheShownScreenListensForShakes() {
        startAfterWalkthrough();
        SensorManager sensors = main.getSystemService(SensorManager.class);
        // The accelerometer is added after the activity starts. Exactly one registered listener
        // after each of the three switches means each newly shown screen's registration replaces
        // the previous one's rather than adding to it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (int k : new int[] {2, 0, 2}) { // My tiles, the waterfall, My tiles
            drawerRow(k);
            waitUntil(() -> screen().isResumed());
            assertEquals(1, shadowOf(sensors).getListeners().size());
        }
    }

    /** Picasso has put the downloaded image in (not its placeholder). */
    private static boolean loaded(ImageView slot) {
        // The drawable is compared by simple class name rather than by type; a placeholder or
        // empty slot fails the check.
        return slot.getDrawable() != null && slot.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void b1_waterfallShowsTheServersTilesOnTheWallGridAndDetails() {
        Set<Integer> ids = new TreeSet<>();
        // Twenty of bob's tiles; the ids are kept so the opened tile can be checked against them.
        for (int i = 0; i < 20; i++) ids.add(server.addTile(bob, "tile " + i));
        startAfterWalkthrough();
        ViewGroup wall = main.findViewById(R.id.rl_waterfall_root);
        waitUntil(() -> { // Picasso hands its results over after a delay: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Only the 5-by-3 block of image slots at the start of the wall is checked: 15 slots,
            // each with a downloaded image.
            for (int r = 0; r < 5; r++) {
                ViewGroup line = (ViewGroup) wall.getChildAt(r);
                for (int c = 0; c < 3; c++) if (!loaded((ImageView) line.getChildAt(c))) return false;
            }
            return true;
        });
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tb_tool_bar).getVisibility());

        // Tapping the wall swaps it for the grid and shows the toolbar; the grid then holds 16
        // items.
        wall.performClick();
        idle();
        RecyclerView grid = main.findViewById(R.id.rv_waterfall_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, wall.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tb_tool_bar).getVisibility());
        assertEquals(16, grid.getAdapter().getItemCount());

        // The play button swaps back from the grid to the wall.
        main.findViewById(R.id.iv_play_button).performClick();
        idle();
        assertEquals(View.VISIBLE, wall.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        wall.performClick();
        idle();
        // Opening the grid item at position 2 replaces the screen with the details pager, whose
        // arguments carry item id 17 and the tapped tile.
        row(R.id.rv_waterfall_list, 2).findViewById(R.id.iv_waterfall_single_item).performClick();
        idle();
        assertTrue(screen() instanceof TileDetailsPagerFragment);
        assertEquals(17, screen().getArguments().getInt("home_tile_current_item_id"));
        WaterFlowRespModel opened = (WaterFlowRespModel) screen().getArguments().getSerializable("home_tile_current_item_home");
        assertTrue(ids.contains(opened.getTileId()));
    }

    /** The user's pull; Robolectric does not run the spinner's view animation, at whose end the layout calls its listener. */
    private void pullToRefresh() throws Exception {
        // The touch path drags from y 50 to 800, far enough for the layout to start refreshing,
        // which isRefreshing confirms. The listener is then read from the layout's private field
        // by reflection, so a renamed field makes getDeclaredField throw; hence throws Exception.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves in 20-pixel steps from 60 to 800, which is 38 move events.
        for (int y = 60; y <= 800; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void b2_homeFeedListsNewestFirstFillsTheCacheAndPullToRefreshReloads() throws Exception {
        // second is added after first, so newest-first order puts second at row 0.
        int first = server.addTile(bob, "first");
        int second = server.addTile(ann, "second");
        startAfterWalkthrough();
        RecyclerView feed = openFeed(2);
        assertEquals("second", feedText(0));
        assertEquals("first", feedText(1));
        assertEquals(Set.of(first, second), new TreeSet<>(cachedIds()));

        int third = server.addTile(bob, "third");
        // The layout only takes a pull when its list cannot scroll further up, so the feed is
        // returned to the top first.
        feed.scrollToPosition(0);
        idle();
        pullToRefresh();
        // The feed grows to three rows, with the newly added tile first, and the cache gains its
        // id.
        waitUntil(() -> feed.getAdapter().getItemCount() == 3);
        assertEquals("third", feedText(0));
        assertEquals(Set.of(first, second, third), new TreeSet<>(cachedIds()));
    }

    @Test
    public void b2_emptyServerShowsTheNoDataMessage() {
        startAfterWalkthrough();
        drawerRow(1);
        TextView empty = main.findViewById(R.id.tv_home_tile_no_data_message);
        // The message is filled in only after the empty reply arrives, so the wait is on its text.
        waitUntil(() -> empty.getText().length() > 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.tv_tile_no_data_message_normal), empty.getText().toString());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_home_tile_view)).getAdapter().getItemCount());
    }

    private int appreciateIcon() {
        // Identifies the icon by the drawable resource its background was created from, which the
        // shadow records.
        return shadowOf(((ImageView) row(R.id.rv_home_tile_view, 0).findViewById(R.id.iv_home_appreciate_icon)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void b3_appreciateInTheFeedTogglesOnTheServerAndTheIcon() {
        int tile = server.addTile(bob, "bob's tile");
        startAfterWalkthrough();
        openFeed(1);
        assertEquals(R.drawable.appreciate_tilebottom_new, appreciateIcon());

        // The tap toggles the server's appreciated_by list for ann's id; the icon switches to the
        // filled drawable once the reply arrives.
        row(R.id.rv_home_tile_view, 0).findViewById(R.id.rl_home_tile_appreciate_container).performClick();
        waitUntil(() -> appreciateIcon() == R.drawable.appreciate_tilebottom_new_filled);
        assertEquals("[" + ann + "]", server.tiles().get(0).get("appreciated_by").toString());

        // A second tap clears the list and restores the outline icon.
        row(R.id.rv_home_tile_view, 0).findViewById(R.id.rl_home_tile_appreciate_container).performClick();
        waitUntil(() -> appreciateIcon() == R.drawable.appreciate_tilebottom_new);
        assertEquals("[]", server.tiles().get(0).get("appreciated_by").toString());
        assertEquals(tile, server.tiles().get(0).get("tile_id").getAsInt());
    }

    @Test
    public void b3_appreciatingWhileTheFeedUpdatesAreAskedForKeepsBothReplies() {
        server.addTile(bob, "bob's tile");
        startAfterWalkthrough();
        openFeed(1); // fills the cache
        // Leaving the feed and coming back makes the feed ask again with the cache already filled,
        // while a newer tile is waiting on the server.
        drawerRow(0);
        server.addTile(bob, "newer");
        synchronized (server) { // the feed's updates are answered after the tap
            drawerRow(1);
            waitUntil(() -> screen() instanceof HomeFeedFragment && screen().isResumed());
            row(R.id.rv_home_tile_view, 0).findViewById(R.id.rl_home_tile_appreciate_container).performClick();
        }
        // Both outcomes must land: the newer tile appears in the feed and ann's appreciation is
        // recorded.
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.rv_home_tile_view)).getAdapter().getItemCount() == 2);
        waitUntil(() -> server.tiles().get(0).get("appreciated_by").toString().equals("[" + ann + "]"));
        // No dialog arguments are found after both replies.
        assertNull(dialogArgs(main));
    }

    @Test
    public void b4_flagFromTheFeedNeedsACommentSendsTheReasonAndDropsTheTile() {
        int flagged = server.addTile(bob, "flag me");
        server.addTile(bob, "keep me");
        startAfterWalkthrough();
        RecyclerView feed = openFeed(2);
        // Row 1 is the older tile, "flag me", because the feed shows newest first.
        row(R.id.rv_home_tile_view, 1).findViewById(R.id.rl_home_tile_flag_container).performClick();
        idle();
        assertEquals("DIALOG_HOME_FLAG", dialogArgs(main).getSerializable("current_dialog_enum").toString());
        Dialog flag = dialog();

        // Reporting without a comment shows the comment-required toast and sends nothing.
        flag.findViewById(R.id.btn_report).performClick(); // no comment
        idle();
        assertEquals(main.getString(R.string.dialog_message_flag_commnt_req),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString());

        flag.findViewById(R.id.rl_sp_container).performClick(); // the reason picker
        idle();
        ListView reasons = dialog().findViewById(R.id.listView);
        // getView builds a fresh row for position 2 of the picker's adapter, and clicking its
        // container picks that reason, shown as "Other".
        reasons.getAdapter().getView(2, null, reasons).findViewById(R.id.rl_row).performClick();
        idle();
        assertEquals("Other", ((TextView) flag.findViewById(R.id.tv_flag)).getText().toString());
        ((EditText) flag.findViewById(R.id.et_comment)).setText("copied from my book");
        flag.findViewById(R.id.btn_report).performClick();
        // Once the report succeeds, the flagged tile leaves the feed and a success message dialog
        // is shown.
        waitUntil(() -> feed.getAdapter().getItemCount() == 1);

        assertEquals("keep me", feedText(0));
        assertEquals(main.getString(R.string.dialog_message_flag_success), dialogArgs(main).getString("current_dialog_message"));
        com.google.gson.JsonObject report = server.tiles().stream().filter(x -> x.get("tile_id").getAsInt() == flagged)
                .findFirst().get().getAsJsonArray("flags").get(0).getAsJsonObject();
        // The reason picked as "Other" reaches the server as the code "OT", together with the
        // comment and ann's id.
        assertEquals("OT", report.get("flag").getAsString());
        assertEquals("copied from my book", report.get("comment").getAsString());
        assertEquals(ann, report.get("user_id").getAsInt());
    }

    @Test
    public void a9_logOutAsksThenEndsTheSessionAndShowsTheLogin() {
        server.addTile(bob, "cached");
        startAfterWalkthrough();
        openFeed(1);
        // The cache is filled before logout so the test can show that logout empties it.
        assertEquals(1, cachedIds().size());
        drawerRow(14);
        assertEquals("DIALOG_LOGOUT_FROM_APP", dialogArgs(main).getSerializable("current_dialog_enum").toString());
        // Cancelling leaves ann's server session count at one.
        dialog().findViewById(R.id.btn_alert_dialog_cancel_button).performClick();
        idle();
        assertEquals(1, server.user(ann).get("sessions").getAsInt());

        drawerRow(14);
        dialog().findViewById(R.id.btn_alert_dialog_ok_button).performClick();
        // Confirming ends the session on the server, clears the stored session key and user id
        // (-1), empties the feed cache and finishes the activity.
        waitUntil(() -> main.isFinishing());
        assertEquals(0, server.user(ann).get("sessions").getAsInt());
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);
        assertNull(prefs.getLoginUserSessionKey());
        assertEquals(-1, prefs.getLoginUserId());
        assertTrue(cachedIds().isEmpty()); // the next account does not see this one's feed
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("is_form_logout", false));
        // The splash activity started with the logout extra shows the login fragment.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        idle();
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.rl_login_frag_container) instanceof LoginFragment);
    }

    @Test
    public void a9_logOutTheServerRefusesKeepsTheSessionAndSaysSo() {
        startAfterWalkthrough();
        // With ann marked deleted, the logout request is refused.
        server.setDeleted(ann, true); // the server has dropped the session
        drawerRow(14);
        dialog().findViewById(R.id.btn_alert_dialog_ok_button).performClick();
        // The failure appears as a validation-error dialog with the logout-failed message, while
        // the activity stays open and the stored user id is kept.
        waitUntil(() -> dialogArgs(main) != null && "DIALOG_VALIDATION_ERROR".equals(String.valueOf(dialogArgs(main).getSerializable("current_dialog_enum"))));
        assertEquals(main.getString(R.string.dialog_logout_failed_message), dialogArgs(main).getString("current_dialog_message"));
        assertFalse(main.isFinishing());
        assertEquals(ann, new SharedPrefDataSupplier(app).getLoginUserId());
    }

    /** A new user's walkthrough from the waterfall on to its Home part. */
    private SharedPrefDataSupplier walkToHome() {
        // Plain start, so the walkthrough runs; its waterfall part is already marked done once its
        // first overlay is shown.
        start();
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);
        assertEquals("NewWaterfallFragment_play", overlay().getTag());
        assertTrue(prefs.isWaterfallWalkthroughDone());
        // The loop is capped at ten clicks, so a walkthrough that never reaches its Home part ends
        // the loop and the assertions that follow fail instead of the test hanging.
        for (int step = 0; step < 10 && overlay() != null && !"ZenrovelHomeFragment".equals(overlay().getTag()); step++) {
            overlay().performClick(); // play part, then pause part, then on to Home
            idle();
        }
        waitUntil(() -> screen() instanceof HomeFeedFragment);
        assertEquals("ZenrovelHomeFragment", overlay().getTag());
        assertTrue(prefs.getWalkthroughRunning());
        return prefs;
    }

    @Test
    public void a12_walkthroughEndingOnAnEmptyFeedIsShownAndNoLongerRunning() {
        SharedPrefDataSupplier prefs = walkToHome();
        // Up to five more clicks finish the Home part; with no other artist's tile, the
        // walkthrough ends without opening one.
        for (int step = 0; step < 5 && overlay() != null; step++) {
            overlay().performClick(); // its last step would open another artist's tile: there is none
            idle();
        }
        assertNull(overlay());
        assertTrue(prefs.getWalkthroughShown());
        assertFalse(prefs.getWalkthroughRunning());
    }

    @Test
    public void a12_firstRunWalkthroughShowsOnceOnTheWaterfallAndHome() {
        SharedPrefDataSupplier prefs = walkToHome();

        // The back key on the overlay ends the walkthrough early, and it still counts as shown.
        overlay().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // leaves it
        idle();
        assertNull(overlay());
        assertTrue(prefs.getWalkthroughShown());
        assertFalse(prefs.getWalkthroughRunning());
        // Two visits to each screen confirm that neither overlay comes back once the walkthrough
        // is marked shown.
        for (int visit = 0; visit < 2; visit++) {
            drawerRow(0);
            assertTrue(screen() instanceof NewWaterfallFragment);
            assertNull(overlay());
            drawerRow(1);
            assertTrue(screen() instanceof HomeFeedFragment);
            assertNull(overlay());
        }
    }

    @Test
    public void j8_feedCacheKeepsTheServersEntriesWithMosaicTilesAndDropsDeletedOnes() {
        int t1 = server.addTile(bob, "one");
        int t2 = server.addTile(bob, "two");
        int mosaic = server.addMosaic(bob, "bob's mosaic", t1, t2);
        startAfterWalkthrough();
        // Two stale cache entries are added by hand: id 9001 with tangle flag 0 and id 9002 with
        // flag 1.
        for (int[] gone : new int[][] {{9001, 0}, {9002, 1}}) { // a tile and a tangle the server no longer has
            TilesRespModel stale = new TilesRespModel();
            stale.setTileId(gone[0]);
            stale.setTangleFlag(gone[1]);
            MosaicDao.getInstance().upsertHomeTile(stale);
        }
        assertEquals(2, cachedIds().size());

        openFeed(3);
        // After the feed loads its three entries, the cache holds exactly the server's ids, so
        // both stale entries are gone.
        waitUntil(() -> new TreeSet<>(cachedIds()).equals(Set.of(t1, t2, mosaic)));
        for (TilesRespModel t : MosaicDao.getInstance().loadHomeTiles()) {
            if (t.getTileId() != mosaic) continue;
            // The mosaic's cached entry has tangle flag 2, and its details list holds the two
            // tiles it was built from.
            assertEquals(2, t.getTangleFlag());
            List<Integer> inside = new ArrayList<>();
            for (Object m : t.getMosaicDetails()) inside.add(((MosaicTileModel) m).getTileId());
            assertEquals(Set.of(t1, t2), new TreeSet<>(inside));
        }
    }
}
