/*
 * Robolectric tests of the tile details pager and the screens it leads to: comments, mosaic
 * comments, artist pages, sharing, flagging, zoom and link searches. A test seeds the fake server
 * with users() and tiles, then start() builds the activity and keeps its controller; open() does
 * all three for one tile. page() finds the shown page among the pager fragment's children, and
 * dialogs are found by searching every fragment manager depth first. Outcomes are checked both on
 * screen and in the server's stored tiles, mosaics and users.
 */
package app.dralavia;

import static app.codes.DialogType.*;
import static app.dralavia.SearchAndArtistsTest.row;
import static com.zenrovel.mosaic.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import app.codes.DialogType;
import app.database.DatabaseManager;
import app.network.SharedPrefDataSupplier;
import app.search.AdvancedSearchModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.MainActivity;
import com.zenrovel.mosaic.models.ApprArtistModel;
import com.zenrovel.mosaic.models.MessageModel;
import com.zenrovel.mosaic.models.WaterFlowRespModel;
import com.zenrovel.mosaic.service.DownloadImageService;
import com.zenrovel.mosaic.service.SignInServicesTest;
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Tile details (C1–C15, B5, B9), opened as the user does: Home feed rows, the waterfall's grid. */
@RunWith(RobolectricTestRunner.class)
public class TileDetailsTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MainActivity main;
    /**
     * Kept so a test can drive the activity through pause, stop, start and resume.
     */
    private ActivityController<MainActivity> controller;
    /**
     * t is the tile under test, set by open() or by the test itself.
     */
    private int ann, bob, t;

    /** Ann (subscribed if asked; appreciating Bob, so his tiles reach her feed, if asked) and Bob. */
    private void users(boolean subscribed, boolean follows) {
        ann = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        bob = server.addUser("bob", "secret1", "bob@example.org", "Bob", "Ray");
        server.setSubscribed(ann, subscribed);
        // open() passes !mine, so Ann appreciates Bob only when the tile is his.
        if (follows) server.appreciateArtist(ann, bob);
    }

    /** Ann logs in, has seen the walkthroughs, and the main screen starts (on the waterfall). */
    private void start() {
        SignInServicesTest.autoLogin(app, "ann", "secret1");
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);
        prefs.setWalkthroughShown(true);
        prefs.setMytileWalkthroughShown(true);
        DatabaseManager.init(app); // the feed cache is a process-wide static: start it empty, as a new install does
        // visible() attaches the window, so rows can be laid out and views clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
    }

    /** Tile t of an artist (Bob, whom Ann appreciates, or Ann), opened from Home. */
    private DralaViaFragment open(boolean subscribed, boolean mine) {
        // For example, open(true, false) makes a subscribed Ann who appreciates Bob and gives t to
        // Bob, so Bob's tile is Home's row 0.
        users(subscribed, !mine);
        t = server.addTile(mine ? ann : bob, "the tile");
        start();
        return openFromHome(0);
    }

    /**
     * The view is looked up at every check because the screen may replace it; the count must match
     * exactly.
     */
    private RecyclerView filled(int id, int count) {
        waitUntil(() -> main.findViewById(id) != null && ((RecyclerView) main.findViewById(id)).getAdapter() != null
                && ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount() == count);
        return main.findViewById(id);
    }

    /** Drawer row 1 (Home), its row k. */
    private View homeRow(int k) {
        // Home is tapped in the drawer on every call, even when it is already shown, so rows come
        // from a newly bound screen.
        row(main.findViewById(rv_navigation_recycler), 1).itemView.performClick();
        waitUntil(() -> main.findViewById(rv_home_tile_view) != null);
        return row(main.findViewById(rv_home_tile_view), k).itemView;
    }

    /** Taps Home's row k (a tile's image, a mosaic's tile area): the details page shown. */
    private DralaViaFragment openFromHome(int k) {
        View item = homeRow(k);
        // A row with a visible tile image is tapped on the image; otherwise it is tapped on its
        // view-id element, the area a mosaic row shows instead.
        item.findViewById(item.findViewById(iv_home_tile_image).getVisibility() == View.VISIBLE ? iv_home_tile_image : view).performClick();
        return page(0);
    }

    /** Swipes the pager to page i: the page shown (the pager resumes only it) once loaded (tile, comments, then the artist check). */
    private DralaViaFragment page(int i) {
        waitUntil(() -> main.findViewById(vp_tile_details) != null);
        ((ViewPager) main.findViewById(vp_tile_details)).setCurrentItem(i);
        // The clock moves 600 ms after setCurrentItem, so the pager's delayed work for the new
        // page is done before pages are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DralaViaFragment[] shown = new DralaViaFragment[1];
        waitUntil(() -> {
            // Only the shown page is resumed, so the resumed DralaViaFragment among the pager's
            // children is the one in view. It counts once its list has rows and its private
            // checkAppreciationResponse field is set.
            for (Fragment f : screen(TileDetailsPagerFragment.class).getChildFragmentManager().getFragments())
                if (f instanceof DralaViaFragment && f.isResumed()) shown[0] = (DralaViaFragment) f;
            return shown[0] != null && rows(shown[0]) > 0 && ReflectionHelpers.getField(shown[0], "checkAppreciationResponse") != null;
        });
        return shown[0];
    }

    /**
     * Throws if the fragment has no view; rows() reports 0 until an adapter is attached.
     */
    static RecyclerView list(Fragment f) { return f.getView().findViewById(rv_tile_detail_recycler); }
    static int rows(Fragment f) { return list(f).getAdapter() == null ? 0 : list(f).getAdapter().getItemCount(); }
    /**
     * Waits for exactly n rows: the tile row plus one row per comment.
     */
    static void rows(Fragment f, int n) { waitUntil(() -> rows(f) == n); }
    /**
     * Goes through row(), which lays out the list so that the position has a holder.
     */
    static View at(Fragment f, int position, int id) { return row(list(f), position).itemView.findViewById(id); }
    static String text(Fragment f, int position, int id) { return ((TextView) at(f, position, id)).getText().toString(); }
    static View v(Fragment f, int id) { return f.getView().findViewById(id); }
    static void click(Fragment f, int id) { v(f, id).performClick(); }
    /**
     * The resource id the view's background drawable was created from, used to tell active icons
     * from inactive ones.
     */
    static int bg(Fragment f, int id) { return shadowOf(v(f, id).getBackground()).getCreatedFromResId(); }
    /**
     * Comment and search texts come back URL-encoded; for example "so+calm+%23zen" decodes to "so
     * calm #zen".
     */
    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    /**
     * Asynchronous, so callers follow it with screen() or page() to wait for the result.
     */
    private void back() { main.getSupportFragmentManager().popBackStack(); }

    private <T extends Fragment> T screen(Class<T> type) {
        waitUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(container)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(container));
    }

    /**
     * Searches a fragment manager, and the child manager of every added fragment, for a
     * CommonDialogFragment whose "current_dialog_enum" argument matches and whose dialog is
     * showing. A later match, or one found deeper, replaces an earlier one; returns null if none.
     * requireArguments throws for a CommonDialogFragment without arguments.
     */
    private static CommonDialogFragment find(FragmentManager fm, DialogType type) {
        CommonDialogFragment found = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof CommonDialogFragment && type == f.requireArguments().getSerializable("current_dialog_enum")
                    && ((CommonDialogFragment) f).getDialog() != null && ((CommonDialogFragment) f).getDialog().isShowing()) found = (CommonDialogFragment) f;
            if (f.isAdded() && find(f.getChildFragmentManager(), type) != null) found = find(f.getChildFragmentManager(), type);
        }
        return found;
    }

    /** The showing dialog of a type, the activity's or a screen's. */
    private Dialog dialog(DialogType type) {
        // Starts from the activity's manager, so dialogs owned by nested screens such as pager
        // pages are found too.
        waitUntil(() -> find(main.getSupportFragmentManager(), type) != null);
        return find(main.getSupportFragmentManager(), type).getDialog();
    }

    private String message(DialogType type) { return ((TextView) dialog(type).findViewById(common_alert_dialog_message)).getText().toString(); }
    private void press(DialogType type, int button) { dialog(type).findViewById(button).performClick(); }

    /**
     * Returns the stored tile with that tile_id and its array under key; returns null when no such
     * tile is stored.
     */
    private JsonArray stored(int id, String key) {
        return server.tiles().stream().filter(x -> x.get("tile_id").getAsInt() == id).findFirst().map(x -> x.getAsJsonArray(key)).orElse(null);
    }

    private static String comment(JsonArray comments, int k) { return decode(comments.get(k).getAsJsonObject().get("comment_desc").getAsString()); }

    /** Page 1 of a pager over Bob's tiles: the older tile with its comment, its own buttons showing Ann appreciates him. */
    private void assertOlderTile(DralaViaFragment f) {
        // Page 1 holds t1, "first" tagged sun, so its description reads "first #sun" and its two
        // rows are the tile and its one comment.
        rows(f, 2);
        assertEquals("first #sun", text(f, 0, tv_tile_details_desc));
        assertEquals("nice lines", text(f, 1, tv_commentator_comment));
        // The artist-appreciation icon is active because Ann appreciates Bob.
        waitUntil(() -> bg(f, iv_tile_details_userappreciation) == R.drawable.appreciate_user_active);
    }

    @Test
    public void c1_theWaterfallsGridAndAHomeMosaicOpenPagersWhoseEveryPageLoadsItsOwnTile() {
        users(true, true);
        int t1 = server.addTile(bob, "first", "sun"), t2 = server.addTile(bob, "second");
        server.addComment(bob, t1, "nice lines");
        start();
        // Bob's two tiles fill the waterfall grid; Ann appreciates him.
        filled(rv_waterfall_list, 2);
        main.findViewById(rl_waterfall_root).performClick();
        // Row 0 of the grid is t2, the newer tile, so page 0 shows "second" and page 1 the older
        // t1.
        row(main.findViewById(rv_waterfall_list), 0).itemView.findViewById(iv_waterfall_single_item).performClick();
        DralaViaFragment newer = page(0);
        assertEquals("second", text(newer, 0, tv_tile_details_desc));
        // A subscriber's send button is enabled.
        assertTrue(v(newer, iv_tile_detail_comment_send).isEnabled());
        assertOlderTile(page(1));

        // A mosaic of t2 then t1 becomes Home's row 0, and tapping its area opens a pager over its
        // tiles in that order.
        server.addMosaic(bob, "garden", t2, t1);
        assertEquals("second", text(openFromHome(0), 0, tv_tile_details_desc));
        assertOlderTile(page(1));
    }

    @Test
    public void gatedActionsShowTheSubscriptionAlertToAnUnsubscribedAccount() {
        // Ann is not subscribed; her own comment gives row 1 a delete icon.
        users(false, true);
        t = server.addTile(bob, "bob's");
        server.addComment(ann, t, "mine");
        start();
        DralaViaFragment f = openFromHome(0);
        rows(f, 2);
        ((EditText) v(f, et_tile_detail_comment_message)).setText("hello");
        // Seven controls: the tile image, the comment's delete icon, both appreciation icons, add
        // to mosaic, share and send.
        for (View button : new View[]{at(f, 0, iv_tile_image), at(f, 1, iv_delete_icon), v(f, iv_tile_details_tileappreciation),
                v(f, iv_tile_details_userappreciation), v(f, iv_tile_details_add_tile_mosaic), v(f, iv_tile_details_share), v(f, iv_tile_detail_comment_send)}) {
            button.performClick();
            assertEquals(main.getString(R.string.tv_settings_subscription), message(DIALOG_IN_APP_PURCHASE_ALERT));
            // Waiting for the alert to close keeps find() from seeing it again after the next
            // click.
            press(DIALOG_IN_APP_PURCHASE_ALERT, btn_alert_dialog_cancel_button);
            waitUntil(() -> find(main.getSupportFragmentManager(), DIALOG_IN_APP_PURCHASE_ALERT) == null);
        }
        click(f, iv_tile_details_more);
        // Flag, reached through More, is gated too: the alert appears, and neither the flag dialog
        // nor the zoom dialog does.
        press(DIALOG_TILE_DETAILS_MORE, ll_flag_container);
        dialog(DIALOG_IN_APP_PURCHASE_ALERT);
        assertNull(find(main.getSupportFragmentManager(), DIALOG_HOME_FLAG));
        assertNull(find(main.getSupportFragmentManager(), DIALOG_PINCH_ZOOM));
        // None of the taps changed the server: no appreciations or flags, only the seeded comment,
        // and Bob still appreciated.
        assertTrue(stored(t, "appreciated_by").isEmpty() && stored(t, "flags").isEmpty());
        assertEquals(1, stored(t, "comments").size());
        assertEquals(1, server.user(ann).getAsJsonArray("appreciated_artists").size());
    }

    @Test
    public void c2_aSubscriberAppreciatesATileAndTakesItBack() {
        DralaViaFragment f = open(true, false);
        click(f, iv_tile_details_tileappreciation);
        // The background switches to appreciate_tile_active once the server stores Ann in
        // appreciated_by; the second click removes her again.
        waitUntil(() -> bg(f, iv_tile_details_tileappreciation) == R.drawable.appreciate_tile_active);
        assertEquals(ann, stored(t, "appreciated_by").get(0).getAsInt());
        click(f, iv_tile_details_tileappreciation);
        waitUntil(() -> bg(f, iv_tile_details_tileappreciation) == R.drawable.appreciate_tile);
        assertTrue(stored(t, "appreciated_by").isEmpty());
    }

    @Test
    public void c3_aSubscriberWithdrawsTheArtistAppreciationAfterConfirmingAndGivesItWithFeed() {
        DralaViaFragment f = open(true, false);
        waitUntil(() -> bg(f, iv_tile_details_userappreciation) == R.drawable.appreciate_user_active);
        click(f, iv_tile_details_userappreciation);
        // The confirmation reuses the DIALOG_LOGOUT_FROM_APP type with its own message.
        assertEquals(main.getString(R.string.dialog_message_unappr_confirmation), message(DIALOG_LOGOUT_FROM_APP));
        press(DIALOG_LOGOUT_FROM_APP, btn_alert_dialog_ok_button);
        waitUntil(() -> bg(f, iv_tile_details_userappreciation) == R.drawable.appreciate_user);
        assertTrue(server.user(ann).getAsJsonArray("appreciated_artists").isEmpty());

        // Appreciating again shows the show-feed dialog; with its box checked, the stored entry
        // gets show_feed "Y".
        click(f, iv_tile_details_userappreciation);
        ((CheckBox) dialog(DIALOG_TILE_DETAILS_SHOW_FEED).findViewById(cb_show_feed)).setChecked(true);
        press(DIALOG_TILE_DETAILS_SHOW_FEED, iv_show_feed_done);
        waitUntil(() -> bg(f, iv_tile_details_userappreciation) == R.drawable.appreciate_user_active);
        JsonObject follow = server.user(ann).getAsJsonArray("appreciated_artists").get(0).getAsJsonObject();
        assertEquals(bob, follow.get("id").getAsInt());
        assertEquals("Y", follow.get("show_feed").getAsString());
    }

    @Test
    public void c4_aSubscriberCommentsFromTheDetailsBoxButNotBlankText() {
        DralaViaFragment f = open(true, false);
        // Collects the intents that SignInServicesTest.listen records for "send".
        List<Intent> sent = SignInServicesTest.listen(app, "send");
        EditText box = (EditText) v(f, et_tile_detail_comment_message);
        // Whitespace-only text is rejected with a toast, and the send button is left disabled.
        box.setText("  ");
        click(f, iv_tile_detail_comment_send);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(tv_toast_message);
        assertEquals("Please write a comment.", toast.getText().toString());
        assertFalse(v(f, iv_tile_detail_comment_send).isEnabled());
        // Advances the main looper's clock three seconds before trying again with real text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        box.setText("so calm #zen");
        click(f, iv_tile_detail_comment_send);
        // Two rows: the tile and the new comment.
        rows(f, 2);
        assertEquals("so calm #zen", text(f, 1, tv_commentator_comment));
        assertEquals("", box.getText().toString());
        assertEquals("so calm #zen", comment(stored(t, "comments"), 0));
        // The recorded intent carries the commented tile's id.
        assertEquals(t, sent.get(0).getIntExtra("current_tile_id", 0));
    }

    private void send(String text) {
        ((EditText) main.findViewById(et_comment_message)).setText(text);
        main.findViewById(btn_comment_send).performClick();
    }

    @Test
    public void c4_c5_c7_theCommentsScreenIsOpenToAllAndAddsDeletesAndOpensCommenters() {
        // Ann is not subscribed, yet the comments screen lets her add and delete comments.
        users(false, true);
        t = server.addTile(bob, "bob's");
        server.addComment(bob, t, "hi");
        start();
        List<Intent> sent = SignInServicesTest.listen(app, "send");
        homeRow(0).findViewById(rl_home_tile_comments_container).performClick();
        screen(CommentsFragment.class);
        filled(rv_comments_recycler, 1);
        send("me too");
        RecyclerView rv = filled(rv_comments_recycler, 2);
        assertEquals("me too", comment(stored(t, "comments"), 1));
        // The recorded intent carries the new count: Bob's comment plus Ann's gives 2.
        assertEquals(2, sent.get(0).getIntExtra("current_comment_count", 0));
        // Row 1 is Ann's new comment; deleting it leaves one row and one stored comment.
        row(rv, 1).itemView.findViewById(iv_delete_icon).performClick();
        filled(rv_comments_recycler, 1);
        assertEquals(1, stored(t, "comments").size());
        // Row 0 is Bob's comment, so its picture opens his page.
        row(rv, 0).itemView.findViewById(iv_commentator_image).performClick();
        assertEquals(bob, artistShown());
    }

    @Test
    public void c5_aSubscriberDeletesOwnCommentOnly() {
        users(true, true);
        t = server.addTile(bob, "bob's");
        server.addComment(bob, t, "his");
        server.addComment(ann, t, "hers");
        start();
        DralaViaFragment f = openFromHome(0);
        rows(f, 3);
        // Row 1 is Bob's comment, whose delete icon Ann cannot see; row 2 is hers.
        assertEquals(View.INVISIBLE, at(f, 1, iv_delete_icon).getVisibility());
        at(f, 2, iv_delete_icon).performClick();
        rows(f, 2);
        assertEquals(1, stored(t, "comments").size());
        assertEquals("his", comment(stored(t, "comments"), 0));
    }

    @Test
    public void c6_mosaicCommentsAreAddedFetchedAndDeleted() {
        users(false, true);
        // Bob's mosaic of one tile becomes Home's row 0, whose comments area opens the mosaic
        // comments screen.
        server.addMosaic(bob, "garden", server.addTile(bob, "one"));
        start();
        homeRow(0).findViewById(rl_home_tile_comments_container).performClick();
        screen(MosaicCommentsFragment.class);
        filled(rv_comments_recycler, 0);
        send("lovely");
        filled(rv_comments_recycler, 1);
        // The server's only mosaic holds the comment, URL-encoded.
        assertEquals("lovely", comment(server.mosaics().get(0).getAsJsonArray("comments"), 0));
        back();
        screen(HomeFeedFragment.class);
        homeRow(0).findViewById(rl_home_tile_comments_container).performClick();
        screen(MosaicCommentsFragment.class);
        // Reopening the screen fetches the comment again from the server.
        RecyclerView again = filled(rv_comments_recycler, 1);
        assertEquals("lovely", ((TextView) row(again, 0).itemView.findViewById(tv_commentator_comment)).getText().toString());
        row(again, 0).itemView.findViewById(iv_delete_icon).performClick();
        filled(rv_comments_recycler, 0);
        assertTrue(server.mosaics().get(0).getAsJsonArray("comments").isEmpty());
    }

    private int artistShown() {
        // Waits for the artist page, then reads the id of the artist model passed to it as an
        // argument.
        return ((ApprArtistModel) screen(ArtistDetailFragment.class).requireArguments().getSerializable("selected_artist_model_object")).getId();
    }

    @Test
    public void c7_theOwnersAndACommentersPictureOpenTheirArtistPages() {
        users(false, true);
        // Cara comments on Bob's tile, so row 1's picture leads to her page and the owner's
        // picture leads to Bob's.
        int cara = server.addUser("cara", "secret1", "cara@example.org", "Cara", "Moe");
        server.addComment(cara, server.addTile(bob, "bob's"), "hi");
        start();
        DralaViaFragment f = openFromHome(0);
        rows(f, 2);
        at(f, 1, iv_commentator_image).performClick();
        assertEquals(cara, artistShown());
        back();
        // page(0) waits until the page, shown again after going back, has reloaded.
        at(page(0), 0, iv_tile_detail_profile_image).performClick();
        assertEquals(bob, artistShown());
        waitUntil(() -> ((TextView) main.findViewById(tv_artist_det_creator)).getText().toString().endsWith(" bob")); // from the profile reply
    }

    @Test
    public void c16_theCommentsScreenFillsAgainAfterLeavingACommentersPage() {
        users(false, true);
        server.addComment(bob, server.addTile(bob, "bob's"), "hi");
        start();
        homeRow(0).findViewById(rl_home_tile_comments_container).performClick();
        screen(CommentsFragment.class);
        // Opening the commenter's page and coming back must refill the comments screen.
        row(filled(rv_comments_recycler, 1), 0).itemView.findViewById(iv_commentator_image).performClick();
        assertEquals(bob, artistShown());
        back();
        screen(CommentsFragment.class);
        filled(rv_comments_recycler, 1);
    }

    @Test
    public void c17_thePagerKeepsItsPageAcrossAStopAndStart() {
        users(false, true);
        // A mosaic of two tiles gives the pager two pages.
        server.addMosaic(bob, "garden", server.addTile(bob, "one"), server.addTile(bob, "two"));
        start();
        openFromHome(0);
        page(1);
        // The stop and start must not reset the pager to page 0.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(vp_tile_details)).getCurrentItem());
    }

    /**
     * Taps a share option, lets the clock run five seconds, and takes the next started activity. A
     * chooser is unwrapped to the intent it carries, which must be ACTION_SEND with an image
     * stream.
     */
    private Intent share(DralaViaFragment f, int option) {
        click(f, iv_tile_details_share);
        press(DIALOG_TILE_DETAILS_SHARE, option);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sent = shadowOf(main).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(sent.getAction())) sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        return sent;
    }

    @Test
    public void c8_c9_aSubscriberSharesToAnAppByEmailAndSmsAndSavesTheImage() {
        // Registers an app that handles image/png sends, so the direct share option has a target
        // package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"),
                ShadowResolveInfo.newResolveInfo("Facebook", "com.facebook.katana", "com.facebook.katana.ShareActivity"));
        // A ready SIM state lets the message option send by SMS.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        DralaViaFragment f = open(true, false);
        assertEquals("com.facebook.katana", share(f, ll_facebok_container).getPackage());
        // The email and SMS texts both name the tile's creator.
        assertTrue(share(f, ll_email_container).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Created by bob"));
        assertTrue(share(f, ll_message_container).getCharSequenceExtra("sms_body").toString().contains("Created by bob"));

        click(f, iv_tile_details_share);
        press(DIALOG_TILE_DETAILS_SHARE, ll_save_to_file_container);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Save to file enqueues one DownloadManager request, for the stored tile's large image
        // URL.
        waitUntil(() -> shadowOf(dm).getRequestCount() == 1);
        assertEquals(server.tiles().get(0).get("tile_largeImage_path").getAsString(), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void c10_aSubscriberFlagsATileFromMoreAndLeavesTheDetails() {
        click(open(true, false), iv_tile_details_more);
        press(DIALOG_TILE_DETAILS_MORE, ll_flag_container);
        ((EditText) dialog(DIALOG_HOME_FLAG).findViewById(et_comment)).setText("copied");
        // The typed flag comment is stored with the tile's flag.
        press(DIALOG_HOME_FLAG, btn_report);
        assertEquals(main.getString(R.string.dialog_message_flag_success), message(DIALOG_USER_ACTION_RESPONSE));
        assertEquals("copied", stored(t, "flags").get(0).getAsJsonObject().get("comment").getAsString());
        // Closing the success dialog leaves the details for Home.
        press(DIALOG_USER_ACTION_RESPONSE, btn_alert_dialog_ok_button);
        screen(HomeFeedFragment.class);
    }

    @Test
    public void c11_messageTheArtistFromMoreOpensTheComposer() {
        click(open(false, false), iv_tile_details_more);
        press(DIALOG_TILE_DETAILS_MORE, ll_message_container);
        // The composer's message model carries Bob's user id, read through getMessageId.
        assertEquals(bob, ((MessageModel) screen(MessageComposeFragment.class).requireArguments().getSerializable("message_object")).getMessageId());
    }

    @Test
    public void c12_aSubscriberMakesOwnTilePrivate() {
        DralaViaFragment f = open(true, true);
        // Ann's own tile shows the owner's button bar.
        assertEquals(View.VISIBLE, v(f, ll_tile_details_bottom_button_container_mytiles).getVisibility());
        at(f, 0, tv_tile_details_public).performClick();
        ((CheckBox) dialog(DIALOG_TILE_DETAILS_VIEW_MODE).findViewById(cb_show_feed)).setChecked(true);
        // With the box checked, the tile becomes private: the label changes and the server stores
        // view_mode "PV".
        press(DIALOG_TILE_DETAILS_VIEW_MODE, iv_show_feed_done);
        waitUntil(() -> text(f, 0, tv_tile_details_public).equals(main.getString(R.string.tv_mosaic_details_private)));
        assertEquals("PV", server.tiles().get(0).get("view_mode").getAsString());
    }

    @Test
    public void c13_aSubscriberAddsATileToOneOfHerMosaics() {
        users(true, true);
        t = server.addTile(bob, "bob's");
        // Ann has one empty mosaic, "wall", which the picker lists.
        server.addMosaic(ann, "wall");
        start();
        click(openFromHome(0), iv_tile_details_add_tile_mosaic);
        ListView picker = dialog(DIALOG_SPINNER_LIST).findViewById(listView);
        // The dialog's ListView is measured and laid out by hand so that its rows exist as
        // children.
        picker.measure(0, 0);
        picker.layout(0, 0, 1000, 1000);
        assertEquals("wall", ((TextView) picker.getChildAt(0).findViewById(text_main_seen)).getText().toString());
        picker.getChildAt(0).findViewById(rl_row).performClick();
        assertEquals(main.getString(R.string.dialog_add_tile_to_mosaic_message), message(DIALOG_VALIDATION_ERROR));
        // The tile is added as the first entry of the mosaic's tile_ids.
        assertEquals(t, server.mosaics().get(0).getAsJsonArray("tile_ids").get(0).getAsInt());
    }

    @Test
    public void c14_editOwnTileOpensTheUploadScreenWithIt() {
        click(open(false, true), iv_tile_details_tile_edit_mytiles);
        // The upload screen receives the tile as its edit_tile argument.
        assertEquals(t, (int) ((WaterFlowRespModel) screen(UploadTileFragment.class).requireArguments().getSerializable("edit_tile")).getTileId());
    }

    @Test
    public void c15_deleteOwnTileAfterConfirmingAndLeaveTheDetails() {
        DralaViaFragment f = open(false, true);
        List<Intent> sent = SignInServicesTest.listen(app, "send");
        click(f, iv_tile_details_delete_mytiles);
        // Deleting asks first, through the same dialog type as unappreciating, with its own
        // message.
        assertEquals(main.getString(R.string.dialog_message_tile_delete_tile_confirmation), message(DIALOG_LOGOUT_FROM_APP));
        press(DIALOG_LOGOUT_FROM_APP, btn_alert_dialog_ok_button);
        assertEquals(main.getString(R.string.dialog_message_tile_delete_tile_success), message(DIALOG_USER_ACTION_RESPONSE));
        assertTrue(server.tiles().isEmpty());
        press(DIALOG_USER_ACTION_RESPONSE, btn_alert_dialog_ok_button);
        screen(HomeFeedFragment.class);
        // The recorded intent marks the change as a tile deletion.
        assertTrue(sent.get(0).getBooleanExtra("is_tile_delete", false));
    }

    @Test
    public void b5_aSubscriberZoomsTheImageAndTheLargeOneIsSwappedIn() {
        // A subscriber's tap on the tile image opens the zoom dialog, with the large image hidden
        // at first.
        at(open(true, false), 0, iv_tile_image).performClick();
        Dialog zoom = dialog(DIALOG_PINCH_ZOOM);
        assertEquals(View.GONE, zoom.findViewById(iv_zoomedimg_large).getVisibility());
        // The tap started DownloadImageService. Robolectric only records started services, so the
        // test runs it by hand with that intent.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadImageService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadImageService.class, download).create().startCommand(0, 1);
        waitUntil(() -> zoom.findViewById(iv_zoomedimg_large).getVisibility() == View.VISIBLE);
        // Once the large image is visible, the small one is gone.
        assertEquals(View.GONE, zoom.findViewById(iv_zoomedimg).getVisibility());
    }

    /** Android's Filter filters on a worker thread and publishes on the main one; Robolectric's runs both inline. */
    @Implements(Filter.class)
    public static class WorkerFilter {
        @RealObject private Filter real;

        /**
         * Replaces Filter.filter so that filtering runs asynchronously, as on a device, and the
         * autocomplete test has to wait for suggestions.
         */
        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // performFiltering runs on a new thread through reflection. Its result is then
                // posted to the main looper.
                Object r = ReflectionHelpers.callInstanceMethod(real, "performFiltering", ClassParameter.from(CharSequence.class, constraint));
                handler.post(() -> {
                    // publishResults gets the result there, and the listener receives
                    // FilterResults.count.
                    ReflectionHelpers.callInstanceMethod(real, "publishResults", ClassParameter.from(CharSequence.class, constraint), new ClassParameter<>(r.getClass(), r));
                    if (listener != null) listener.onFilterComplete(ReflectionHelpers.getField(r, "count"));
                });
            }).start();
        }
    }

    /**
     * Clicks the first link in the text view and returns the search model the results screen
     * received as "search_object".
     */
    private AdvancedSearchModel tapLink(View text, Class<? extends Fragment> results) {
        ((Spanned) ((TextView) text).getText()).getSpans(0, ((TextView) text).length(), ClickableSpan.class)[0].onClick(text);
        return (AdvancedSearchModel) screen(results).requireArguments().getSerializable("search_object");
    }

    @Test
    @Config(shadows = WorkerFilter.class)
    public void b9_hashtagAndMentionLinksOpenTheirSearchesAndTheBoxSuggestsTags() {
        users(false, true);
        // Bob's tile tagged sunset carries his comment mentioning @ann.
        server.addComment(bob, server.addTile(bob, "walk", "sunset"), "thanks @ann");
        start();
        DralaViaFragment f = openFromHome(0);
        rows(f, 2);
        // The tag link opens a HomeFeedFragment whose search hashtag decodes to "#sunset".
        assertEquals("#sunset", decode(tapLink(at(f, 0, tv_tile_details_desc), HomeFeedFragment.class).getSearchHashTag()));
        back();
        DralaViaFragment again = page(0);
        rows(again, 2);
        // The mention link in row 1, Bob's comment, opens an artist search for "ann".
        assertEquals("ann", decode(tapLink(at(again, 1, tv_commentator_comment), ArtistAppreciatedFragment.class).getArtistName()));

        back();
        DelayAutoCompleteTextView box = (DelayAutoCompleteTextView) v(page(0), et_tile_detail_comment_message);
        box.requestFocus();
        box.setText("nice #su");
        // The caret goes to the end of the eight characters of "nice #su", so the appended "n" is
        // typed as an edit there.
        box.setSelection(8);
        box.append("n");
        // The clock is advanced 800 ms to cover the box's delay before filtering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitUntil(() -> box.getAdapter().getCount() == 1);
        // The only suggestion is the stored tag "sunset".
        assertEquals("sunset", box.getAdapter().getItem(0));
    }
}
