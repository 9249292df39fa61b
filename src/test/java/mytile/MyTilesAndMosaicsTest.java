/*
 * Drives MainActivity through my tiles, incomplete uploads, my mosaics and the mosaic editor, and
 * checks each screen against the tiles and mosaics stored by the server fixture. Each test seeds
 * the fixture, opens the activity with helpers imported from UploadTileTest, then works the UI
 * with clicks, typed text and synthetic touch gestures. Replies arrive asynchronously, so list,
 * settle, done and waitUntil poll instead of assuming an order, and rows are touched only after a
 * list reaches its expected count. The setup registers the user and sets both walkthrough flags to
 * shown.
 */
package mytile;

import static app.dralavia.UploadTileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.codes.DialogType;
import app.database.DatabaseManager;
import app.dralavia.TileDetailsPagerFragment;
import app.mosaic.edit.*;
import app.network.SharedPrefDataSupplier;
import app.settings.SettingsSubscriptionFragment;
import com.google.gson.JsonObject;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.MainActivity;
import com.zenrovel.mosaic.models.*;
import com.zenrovel.mosaic.service.UploadImageService;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E1–E8: my tiles, incomplete uploads, my mosaics and the mosaic editor. */
@RunWith(RobolectricTestRunner.class)
public class MyTilesAndMosaicsTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set by each test through openMain or openUploadForm; every helper below reads it, so none
     * may run before it is set.
     */
    private MainActivity main;
    /**
     * Fixture id of the user who owns every tile and mosaic the tests add.
     */
    private int ann;

    @Before
    public void returningUser() {
        // The app database is initialised before any screen opens.
        DatabaseManager.init(app);
        ann = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(app);
        prefs.setWalkthroughShown(true);
        prefs.setMytileWalkthroughShown(true);
    }

    /**
     * The fragment in the main container, used to tell which screen is showing.
     */
    private Fragment screen() { return main.getSupportFragmentManager().findFragmentById(R.id.container); }

    private RecyclerView list(int id, int rows) {
        // Keeps polling until the view exists, has an adapter and shows exactly rows items, so
        // callers can index rows safely.
        waitUntil(() -> main.findViewById(id) != null && ((RecyclerView) main.findViewById(id)).getAdapter() != null
                && ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount() == rows);
        return main.findViewById(id);
    }

    private View row(RecyclerView rv, int k) {
        // Scrolling and idling first makes sure position k has a bound view holder; without that,
        // findViewHolderForAdapterPosition can return null.
        rv.scrollToPosition(k);
        idle();
        return rv.findViewHolderForAdapterPosition(k).itemView;
    }

    /** Lets replies still under way (a list's next page) arrive. */
    private static void settle() {
        // Twenty rounds of idling with 25 ms sleeps give background replies about 500 ms to arrive
        // and be posted.
        for (int k = 0; k < 20; k++) {
            idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private void type(int id, String text) { ((EditText) main.findViewById(id)).setText(text); }

    private String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private int shownTile() {
        // The pager receives its current tile as a WaterFlowRespModel; its tile id tells which
        // tile it opened on.
        return ((WaterFlowRespModel) screen().getArguments().getSerializable("home_tile_current_item_home")).getTileId();
    }

    private JsonObject mosaic(int id) {
        // Linear search of the fixture's mosaics; returns null when the id is absent.
        for (JsonObject m : server.mosaics()) if (m.get("mosaic_id").getAsInt() == id) return m;
        return null;
    }

    private String stored(JsonObject m) {
        // Joins name, description, view mode and tile ids with | so one assert covers all four,
        // for example Garden|Leaves|PB|[3,2].
        return m.get("mosaic_name").getAsString() + "|" + m.get("description").getAsString() + "|" + m.get("view_mode").getAsString() + "|" + m.get("tile_ids");
    }

    /** The editor's gesture that adds a tile: a swipe down on it in the drag list. */
    private void swipeDown(RecyclerView drag, int k) {
        View tile = row(drag, k).findViewById(R.id.iv_edit_mosaic_drag_image);
        // All three events share down time t, with event times 20 ms apart.
        long t = SystemClock.uptimeMillis();
        // The pointer stays at x 10 and moves down through y 10, 100 and 250, a 240-pixel downward
        // swipe.
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 250, 0));
        idle();
    }

    /** Done in the editor; the screen moves on 750 ms after the save. */
    private void done(BooleanSupplier moved) {
        // Settling first lets pending list replies land so the save sees the final arrangement.
        settle();
        click(main, R.id.tv_tool_bar_save);
        waitUntil(() -> {
            // Each poll advances the paused main looper by 100 ms, so the 750 ms delay passes
            // after about eight polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return moved.getAsBoolean();
        });
    }

    /** The search form, group 0 (all tiles), then the add-to-mosaic button of the results. */
    private void searchAndAdd() {
        ((Spinner) main.findViewById(R.id.sp_search_group)).setSelection(0);
        click(main, R.id.btn_search_submit);
        // Waiting for two results and binding row 1 makes sure the results list is drawn before
        // its button is clicked.
        row(list(R.id.rv_my_tile_list, 2), 1);
        settle();
        click(main, R.id.iv_play_button);
    }

    @Test
    public void e1_myTilesShowAsGridAndWall() {
        // first is added before second, yet row 1 opens first below, so the grid lists the newer
        // tile first.
        int first = server.addTile(ann, "first");
        server.addTile(ann, "second");
        main = openMain(app, 2);
        RecyclerView grid = list(R.id.rv_my_tile_list, 2);
        // A fully uploaded tile shows no warning icon.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.iv_warning_icon_first).getVisibility());
        // On this grid the same button swaps in the wall view and hides the grid; tapping the wall
        // brings the grid back.
        click(main, R.id.iv_play_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_waterfall_root).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        click(main, R.id.rl_waterfall_root);
        assertEquals(View.VISIBLE, grid.getVisibility());

        row(grid, 1).findViewById(R.id.iv_my_tile_single_item).performClick();
        idle();
        assertTrue(screen() instanceof TileDetailsPagerFragment);
        // The pager opened from this grid must carry item id 17 in its arguments.
        assertEquals(17, screen().getArguments().getInt("home_tile_current_item_id"));
        assertEquals(first, shownTile());
    }

    @Test
    public void e2_incompleteUploadCanBeViewedRetriedAndDeleted() throws Exception {
        int uploaded = server.addTile(ann, "uploaded");
        main = openUploadForm(app);
        saveTile(main);
        // saveTile leaves an unfinished upload as the fixture's second tile, and its id is read
        // from there.
        int pending = server.tiles().get(1).get("tile_id").getAsInt();
        RecyclerView grid = list(R.id.rv_my_tile_list, 2);
        // The pending upload is row 0 and shows the warning icon.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.iv_warning_icon_first).getVisibility());
        row(grid, 0).findViewById(R.id.iv_my_tile_single_item).performClick();
        idle();
        // Tapping an unfinished tile opens the incomplete-upload dialog instead of the pager.
        assertEquals(DialogType.DIALOG_IMAGE_UPLOAD_INCOMPLTE, dialogArgs(main).getSerializable("current_dialog_enum"));
        dialog(main).findViewById(R.id.btn_alert_dialog_view_button).performClick();
        idle();
        assertTrue(screen() instanceof TileDetailsPagerFragment);
        assertEquals(pending, shownTile());

        // Clears earlier starts so the next pop is the one caused by returning to the list.
        shadowOf(app).clearStartedServices();
        drawerRow(main, 2);
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), retry.getComponent().getClassName());
        // Returning through drawer row 2 must restart the upload for the pending tile by its id.
        assertEquals(pending, retry.getIntExtra("com.zenrovel.mosaic.service.extra.tileid", 0));

        row(list(R.id.rv_my_tile_list, 2), 0).findViewById(R.id.iv_my_tile_single_item).performClick();
        idle();
        dialog(main).findViewById(R.id.btn_alert_dialog_delete_button).performClick();
        // Delete in the dialog removes the pending tile on the server, leaving the uploaded one,
        // and the grid drops to one row.
        waitUntil(() -> server.tiles().size() == 1);
        assertEquals(uploaded, server.tiles().get(0).get("tile_id").getAsInt());
        list(R.id.rv_my_tile_list, 1);
    }

    @Test
    public void e3_addSearchResultsToAMosaicNeedsASubscription() {
        int first = server.addTile(ann, "first"), second = server.addTile(ann, "second");
        int garden = server.addMosaic(ann, "Garden", first);
        main = openMain(app, 5);
        searchAndAdd();
        // Without a subscription the add button leads to the subscription settings instead.
        assertTrue(screen() instanceof SettingsSubscriptionFragment);

        server.setSubscribed(ann, true);
        // MainActivity is opened again after the subscription is set on the server.
        main = openMain(app, 5);
        searchAndAdd();
        waitUntil(() -> dialogArgs(main) != null);
        // Choosing Garden opens the editor on it; its drop list already holds one tile.
        choose(main, "Garden");
        assertTrue(screen() instanceof MosaicEditFragment);
        RecyclerView drop = list(R.id.rv_edit_mosaic_drop_list, 1);
        // Swiping drag row 0 adds second, raising the drop list to 2.
        swipeDown(list(R.id.rv_edit_mosaic_drag_list, 2), 0);
        assertEquals(2, drop.getAdapter().getItemCount());
        done(() -> screen() instanceof MyTileFragment);
        // The added tile is stored ahead of the existing one.
        assertEquals("[" + second + "," + first + "]", mosaic(garden).get("tile_ids").toString());
    }

    @Test
    public void e3_searchFromTheMosaicEditorAddsToThatMosaicOnly() {
        int first = server.addTile(ann, "first"), second = server.addTile(ann, "second");
        int garden = server.addMosaic(ann, "Garden", first);
        main = openMain(app, 3);
        // Garden is row 3 of the four rows, as the e4 test also asserts.
        row(list(R.id.rv_mosaic_main_recycler, 4), 3).performClick();
        idle();
        type(R.id.et_create_mosaic_description, "Leaves");
        click(main, R.id.btn_create_edit_mosaic_content);
        list(R.id.rv_edit_mosaic_drag_list, 2);
        settle();
        // The search is started from the editor's toolbar this time.
        click(main, R.id.iv_tool_bar_search_icon);
        searchAndAdd();
        // Here the dialog only confirms, with no mosaic picker, and the editor returns with
        // Garden's id in its arguments.
        dialog(main).findViewById(R.id.btn_alert_dialog_ok_button).performClick();
        idle();
        assertEquals(garden, screen().getArguments().getInt("selected_mosaic_id"));
        swipeDown(list(R.id.rv_edit_mosaic_drag_list, 2), 0);
        done(() -> screen() instanceof MyMosaicsFragment);
        // The description typed before editing is saved with the tiles, and PB is kept as the view
        // mode.
        assertEquals("Garden|Leaves|PB|[" + second + "," + first + "]", stored(mosaic(garden)));
        list(R.id.rv_mosaic_main_recycler, 4);

        drawerRow(main, 5);
        searchAndAdd();
        // Outside the editor the same flow needs a subscription again, which this user lacks.
        assertTrue(screen() instanceof SettingsSubscriptionFragment);
    }

    @Test
    public void e4_myMosaicsListsMineAndOpensOneInTheEditForm() {
        server.addMosaic(ann, "Garden", server.addTile(ann, "first"));
        main = openMain(app, 3);
        // With one mosaic added the list has four rows, and Garden is the last, at row 3.
        RecyclerView rows = list(R.id.rv_mosaic_main_recycler, 4);
        assertEquals("Garden", text(row(rows, 3), R.id.tv_mosaic_name));
        row(rows, 3).performClick();
        idle();
        assertTrue(screen() instanceof CreateMosaicFragment);
        assertEquals("Garden", text(main.getWindow().getDecorView(), R.id.et_create_mosaic_name));
        // The edit form is prefilled with the stored name and shows its button row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_create_mosaic_button_container).getVisibility());
    }

    @Test
    public void e4_aListArrivingAfterMyMosaicsIsLeftIsDropped() {
        main = openMain(app, 1);
        synchronized (server) { // the server answers once My mosaics is left
            // Both drawer moves run inside the block, so a reply that waits on this monitor can
            // only come after the switch back to row 1.
            drawerRow(main, 3);
            drawerRow(main, 1);
        }
        settle();
        // Once the late reply lands, the home feed must still be showing; the stale list must not
        // switch screens.
        assertTrue(screen() instanceof app.dralavia.HomeFeedFragment);
    }

    private void newMosaic(String name, String description) {
        main = openMain(app, 3);
        // With no mosaics the list has three rows, one fewer than once a mosaic exists.
        list(R.id.rv_mosaic_main_recycler, 3);
        click(main, R.id.iv_add_mosaic_icon);
        type(R.id.et_create_mosaic_name, name);
        type(R.id.et_create_mosaic_description, description);
        click(main, R.id.tv_tool_bar_save);
    }

    @Test
    public void e5_createMosaicNeedsNameAndDescription() {
        server.addTile(ann, "first");
        newMosaic("Garden", "");
        // An empty description is rejected with the validate_txt_mosaic_desc message, and the form
        // stays open.
        assertEquals(main.getString(R.string.validate_txt_mosaic_desc), dialogArgs(main).getString("current_dialog_message"));
        assertTrue(screen() instanceof CreateMosaicFragment);
        type(R.id.et_create_mosaic_description, "Leaves");
        click(main, R.id.tv_tool_bar_save);
        // Once valid, save opens the editor, but nothing reaches the server until the editor's own
        // save.
        assertTrue(screen() instanceof MosaicEditFragment);
        list(R.id.rv_edit_mosaic_drag_list, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_DragNdrop).getVisibility());
        assertTrue(server.mosaics().isEmpty());
    }

    @Test
    public void e6_editAMosaicsNameDescriptionAndVisibility() {
        int tile = server.addTile(ann, "first");
        int garden = server.addMosaic(ann, "Garden", tile);
        main = openMain(app, 3);
        row(list(R.id.rv_mosaic_main_recycler, 4), 3).performClick();
        idle();
        type(R.id.et_create_mosaic_name, "Rock garden");
        type(R.id.et_create_mosaic_description, "Stones & moss");
        // Ticking cb_make_private changes the stored view mode from PB to PV.
        click(main, R.id.cb_make_private);
        click(main, R.id.btn_create_edit_mosaic_done);
        waitUntil(() -> screen() instanceof MyMosaicsFragment);
        // Name and description are stored form-encoded: spaces become + and & becomes %26.
        assertEquals("Rock+garden|Stones+%26+moss|PV|[" + tile + "]", stored(mosaic(garden)));
        // The list shows the decoded name.
        assertEquals("Rock garden", text(row(list(R.id.rv_mosaic_main_recycler, 4), 3), R.id.tv_mosaic_name));
    }

    @Test
    public void e7_arrangeTilesAndSave() {
        int first = server.addTile(ann, "first"), second = server.addTile(ann, "second");
        newMosaic("Garden", "Leaves");
        RecyclerView drag = list(R.id.rv_edit_mosaic_drag_list, 2);
        swipeDown(drag, 1);
        swipeDown(drag, 0);
        RecyclerView drop = list(R.id.rv_edit_mosaic_drop_list, 2);
        // Once tiles are dropped, the drag-and-drop hint turns INVISIBLE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_DragNdrop).getVisibility());
        // Clicking a drop tile's flcontainer removes it, taking the drop list from 2 to 1 before a
        // tile is swiped in again.
        row(drop, 1).findViewById(R.id.flcontainer).performClick();
        idle();
        assertEquals(1, drop.getAdapter().getItemCount());
        swipeDown(drag, 1);
        done(() -> screen() instanceof MyMosaicsFragment);
        // The stored order is what the adds, the removal and the re-add above left in the drop
        // list.
        assertEquals("Garden|Leaves|PB|[" + first + "," + second + "]", stored(server.mosaics().get(0)));
        list(R.id.rv_mosaic_main_recycler, 4);
    }

    @Test
    public void e8_viewAMosaicOpensTheTilePagerOverItsTiles() {
        int first = server.addTile(ann, "first"), second = server.addTile(ann, "second");
        main = openMain(app, 3);
        row(list(R.id.rv_mosaic_main_recycler, 3), 0).performClick();
        idle();
        assertTrue(screen() instanceof TileDetailsPagerFragment);
        // Row 0 opens the pager with item id 19 and the tile list in its arguments.
        assertEquals(19, screen().getArguments().getInt("home_tile_current_item_id"));
        List<?> tiles = (List<?>) screen().getArguments().getSerializable("tile_list_from_main");
        // The pager's list must hold first then second, as MosaicTileModel entries.
        assertEquals(first + "," + second, ((MosaicTileModel) tiles.get(0)).getTileId() + "," + ((MosaicTileModel) tiles.get(1)).getTileId());
    }

    @Test
    public void e9_longPressingADropTileTwiceKeepsItsDeleteButton() {
        server.addTile(ann, "first");
        newMosaic("Garden", "Leaves");
        swipeDown(list(R.id.rv_edit_mosaic_drag_list, 1), 0);
        View tile = row(list(R.id.rv_edit_mosaic_drop_list, 1), 0);
        tile.performLongClick();
        // A second long press must not hide the delete button again; flcontainer stays VISIBLE.
        tile.performLongClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.flcontainer).getVisibility());
    }
}
