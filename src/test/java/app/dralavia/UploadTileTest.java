/*
 * Drives the tile-upload screens of the app under Robolectric against the test server from
 * ServerTest: a user logs in, the drawer opens the upload form, a picture comes from the gallery
 * or a shadowed camera, and the editor's keystone, rotation and crop steps are accepted in that
 * order. The static helpers are shared with other tests and all work on the main looper, calling
 * idle after each click so queued UI work runs before the next lookup. The upload tests then run
 * UploadImageService by hand from the intent the form started and check the server, the files
 * directory and the upload queue. The crop activity is tested on its own with a 400 by 300 source.
 */
package app.dralavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.database.DatabaseManager;
import app.database.UploadTileDao;
import com.google.gson.*;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.*;
import com.zenrovel.mosaic.models.*;
import com.zenrovel.mosaic.service.*;
import com.zenrovel.mosaic.utilities.AppUtils;
import java.io.*;
import java.util.List;
import mytile.MyTileFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** D1–D4 and J5: the upload form, the image editor, the crop activity and the image upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadTileTest extends ServerTest {
    /**
     * Boolean extra on the upload-complete broadcast; the tests read it with a default that makes
     * a missing extra fail the assertion.
     */
    private static final String UPLOADED = "zenrovel.android.service.action.UPLOAD_SUCCESS";
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set by the instance openUploadForm or by d3; the private helpers read it, so it must be set
     * before they run.
     */
    private MainActivity main;

    /** The upload queue (SQLite) outlives a test in this JVM: start it empty. */
    @Before
    public void freshDatabase() { DatabaseManager.init(app); }

    /** ann logs in; the main screen opens, then drawer row k. */
    public static MainActivity openMain(Application app, int row) {
        // The user must already exist on the server, so callers add ann with the same password
        // first.
        SignInServicesTest.autoLogin(app, "ann", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        drawerRow(main, row);
        return main;
    }

    /**
     * Scrolling and idling first lets the row be laid out; otherwise
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    public static void drawerRow(MainActivity main, int row) {
        RecyclerView rv = main.findViewById(R.id.rv_navigation_recycler);
        rv.scrollToPosition(row);
        idle();
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    public static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Keeps the last CommonDialogFragment in the manager's list, taken as the newest; with none
     * open, d stays null and getDialog throws.
     */
    public static Dialog dialog(MainActivity main) {
        CommonDialogFragment d = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof CommonDialogFragment) d = (CommonDialogFragment) f;
        return d.getDialog();
    }

    /** Picks the row showing value in the newest list dialog. */
    public static void choose(MainActivity main, String value) {
        // getView with a null convertView inflates a fresh row for each index, so every row is
        // checked, and each one whose main text matches gets its rl_row clicked.
        ListView list = dialog(main).findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (value.contentEquals(((TextView) row.findViewById(R.id.text_main_seen)).getText())) row.findViewById(R.id.rl_row).performClick();
        }
        idle();
    }

    /** Drawer row 6, the first-visit tips closed, camera and pictures allowed. */
    public static MainActivity openUploadForm(Application app) {
        // Row 6 opens the upload form, which first shows a tips dialog; its OK button is pressed
        // before anything else. Permissions are granted only after the form is open, ahead of any
        // capture click.
        MainActivity main = openMain(app, 6);
        dialog(main).findViewById(R.id.btn_alert_dialog_ok_button).performClick();
        idle();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
        return main;
    }

    /** On the upload form: a gallery picture, the editor's steps accepted, Save. */
    public static void saveTile(MainActivity main) throws Exception {
        pickFromGallery(main);
        click(main, R.id.tv_tool_bar_save);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyTileFragment);
    }

    private static void pickFromGallery(MainActivity main) throws Exception {
        click(main, R.id.iv_btn_capture);
        dialog(main).findViewById(R.id.btn_alert_dilaog_collect_form_gallery).performClick();
        idle();
        // The form must ask for a document through ACTION_OPEN_DOCUMENT; that intent is answered
        // below with a file URI.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File file = new File(main.getCacheDir(), "tile.jpg");
        // The shared 400 by 300 blue picture is written at JPEG quality 90 into the cache
        // directory as tile.jpg.
        try (FileOutputStream out = new FileOutputStream(file)) { picture().compress(Bitmap.CompressFormat.JPEG, 90, out); }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        acceptEditorSteps(main, false);
    }

    /**
     * Solid blue and wider than tall, so a square crop is visible in the size (300 by 300) and the
     * centre colour survives compression.
     */
    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        return b;
    }

    /** Keystone → rotation (turned once if asked) → square crop, each accepted. */
    private static void acceptEditorSteps(MainActivity main, boolean rotate) {
        // Each wait needs the step's view to exist, because the same accept icon advances
        // keystone, then rotation, then crop; clicking early would accept the wrong step.
        waitUntil(() -> main.findViewById(R.id.polygonView) != null && main.findViewById(R.id.polygonView).getVisibility() == View.VISIBLE);
        click(main, R.id.iv_accept_icon);
        waitUntil(() -> main.findViewById(R.id.iv_rotation_image) != null);
        if (rotate) click(main, R.id.iv_action_icon);
        click(main, R.id.iv_accept_icon);
        waitUntil(() -> main.findViewById(R.id.CropImageView) != null);
        click(main, R.id.iv_accept_icon);
        // After the last step the form's container is shown again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_layout_container).getVisibility());
    }

    private int openUploadForm() {
        // Returns the new user's id, which the tests use for the server's deleted flag and for
        // upload-queue lookups.
        int me = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        main = openUploadForm(app);
        return me;
    }

    private void pick(int field, String value) {
        click(main, field);
        choose(main, value);
    }

    private Fragment screen() { return main.getSupportFragmentManager().findFragmentById(R.id.container); }

    private List<Intent> runUpload() {
        // The listener is registered before the service starts, so a completion broadcast sent
        // during startCommand is not missed.
        List<Intent> done = SignInServicesTest.listen(app, "zenrovel.android.service.action.UPLOAD_COMPLETE");
        // Builds the service from the intent the form started, so it gets the form's tile id
        // extra; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(UploadImageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(() -> !done.isEmpty());
        return done;
    }

    @Test
    public void d1_uploadATileFromTheGallery() throws Exception {
        openUploadForm();
        pickFromGallery(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_upload_tile_close_icon).getVisibility());
        pick(R.id.tv_surface, "Bijou tile");
        pick(R.id.rl_sp_color, "Tan");
        ((EditText) main.findViewById(R.id.et_update_tiles_desc)).setText("Morning #zen");
        click(main, R.id.cb_iam_created);
        click(main, R.id.cb_make_private);
        click(main, R.id.tv_tool_bar_save);

        waitUntil(() -> screen() instanceof MyTileFragment);
        // Fields are joined with '|' so one assertion covers them all; the description is stored
        // form-encoded, so "Morning #zen" becomes "Morning+%23zen".
        JsonObject tile = server.tiles().get(0);
        StringBuilder stored = new StringBuilder();
        for (String k : new String[] {"surface", "color", "description", "creators_name", "view_mode", "permisson_type", "moved_stat"})
            stored.append(tile.get(k).getAsString()).append('|');
        assertEquals("Bijou tile|Tan|Morning+%23zen|ann|PV|MO|0|", stored.toString());
        int id = tile.get("tile_id").getAsInt();
        // Before any upload runs, the picture is kept in the files directory as z followed by the
        // tile id plus .jpg.
        assertTrue(new File(app.getFilesDir(), "z" + id + ".jpg").exists());
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), upload.getComponent().getClassName());
        assertEquals(id, upload.getIntExtra("com.zenrovel.mosaic.service.extra.tileid", 0));
    }

    @Test
    public void j5_uploadImageServiceSendsTheImageAndMyTilesDropTheWarning() throws Exception {
        int me = openUploadForm();
        saveTile(main);
        int id = server.tiles().get(0).get("tile_id").getAsInt();
        RecyclerView grid = main.findViewById(R.id.rv_my_tile_list);
        waitUntil(() -> grid.getChildCount() == 1);
        // Before the upload service runs, the tile's first warning icon is shown.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_warning_icon_first).getVisibility());

        // After a successful run the server's moved_stat goes from 0 to 1, the local file is
        // deleted and the queue moves the tile from pending to completed.
        assertTrue(runUpload().get(0).getBooleanExtra(UPLOADED, false));
        assertEquals(1, server.tiles().get(0).get("moved_stat").getAsInt());
        assertFalse(new File(app.getFilesDir(), "z" + id + ".jpg").exists());
        assertTrue(new UploadTileDao(app).loadPendingUploads(me).isEmpty());
        assertEquals(id, ((UploadTileModel) new UploadTileDao(app).loadCompletedUploads(me).get(0)).getTileId());
        // The list is looked up again rather than reusing grid, and the wait lasts until the row
        // shows no warning.
        RecyclerView reloaded = main.findViewById(R.id.rv_my_tile_list);
        waitUntil(() -> reloaded.getChildCount() == 1 && reloaded.getChildAt(0).findViewById(R.id.iv_warning_icon_first).getVisibility() == View.GONE);
    }

    @Test
    public void uploadRules_aPictureIsRequiredAndAFailedUploadKeepsTheFile() throws Exception {
        int me = openUploadForm();
        saveTile(main);
        int id = server.tiles().get(0).get("tile_id").getAsInt();
        // Reopening the upload form starts it with no picture, so Save must raise the
        // select-a-tile message and add no second tile.
        drawerRow(main, 6);
        click(main, R.id.tv_tool_bar_save);
        assertEquals(main.getString(R.string.dialog_message_upload_tiles_select_tile), dialogArgs(main).getString("current_dialog_message"));
        assertEquals(1, server.tiles().size());

        // With the user marked deleted on the server, the upload fails. The default true means a
        // missing extra also fails the assertFalse. The file and the pending entry are kept.
        server.setDeleted(me, true);
        assertFalse(runUpload().get(0).getBooleanExtra(UPLOADED, true));
        assertTrue(new File(app.getFilesDir(), "z" + id + ".jpg").exists());
        assertEquals(id, ((UploadTileModel) new UploadTileDao(app).loadPendingUploads(me).get(0)).getTileId());
    }

    /** The device's camera: continuous focus, and a shot that gives the test's picture. */
    @Implements(Camera.class)
    public static class TileCamera extends ShadowCamera {
        /**
         * JPEG bytes handed to the picture callback; d2 sets them before the camera is opened.
         */
        static byte[] shot;

        @Implementation
        protected Camera.Parameters getParameters() {
            // Adds continuous-picture focus to the supported modes, so the capture screen sees it
            // as available.
            Camera.Parameters p = super.getParameters();
            ((ShadowCamera.ShadowParameters) Shadow.extract(p)).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the jpeg callback at once with shot and no camera; the shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(shot, null);
        }
    }

    @Test
    @Config(shadows = TileCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void d2_captureAndCorrect() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        TileCamera.shot = jpeg.toByteArray();
        openUploadForm();
        // The camera feature is declared so the capture dialog's camera choice is usable in this
        // test.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        click(main, R.id.iv_btn_capture);
        dialog(main).findViewById(R.id.btn_alert_dialog_collect_form_camera).performClick();
        idle();
        SurfaceView preview = main.findViewById(R.id.surfaceview);
        // Robolectric does not create a real surface, so each registered callback is told
        // surfaceCreated by hand, letting the preview start before capture.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
        assertEquals(View.GONE, main.findViewById(R.id.tb_tool_bar).getVisibility());
        click(main, R.id.iv_camera_capture_icon);

        acceptEditorSteps(main, true);
        Bitmap tile = AppUtils.INSTANCE.getBitmap();
        assertEquals(tile.getWidth(), tile.getHeight());
        // Color.BLUE is opaque 0xFF0000FF; OR-ing 0xff sets the blue byte to all ones, so JPEG
        // drift in blue is ignored while alpha, red and green must still match.
        assertEquals(Color.BLUE, tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2) | 0xff);
        // The form's capture button must show the very bitmap that AppUtils holds, not a copy.
        assertSame(tile, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_btn_capture)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tb_tool_bar).getVisibility());
    }

    @Test
    public void d3_editATilesDetails() {
        int me = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        // The tile is stored with text "Old text" and tag "ink"; the edit form shows them joined
        // as "Old text #ink".
        server.addTile(me, "Old text", "ink");
        main = openMain(app, 2);
        RecyclerView grid = main.findViewById(R.id.rv_my_tile_list);
        waitUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_my_tile_single_item).performClick();
        waitUntil(() -> {
            // Each poll moves the main looper clock on by 100 ms so delayed work on the details
            // screen can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return main.findViewById(R.id.ll_tile_details_bottom_button_container_mytiles).getVisibility() == View.VISIBLE;
        });
        click(main, R.id.iv_tile_details_tile_edit_mytiles);
        assertTrue(screen() instanceof UploadTileFragment);
        EditText description = main.findViewById(R.id.et_update_tiles_desc);
        assertEquals("Old text #ink", description.getText().toString());
        description.setText("New text");
        pick(R.id.tv_surface, "Opus tile");
        click(main, R.id.cb_make_private);
        click(main, R.id.tv_tool_bar_save);
        waitUntil(() -> dialogArgs(main) != null
                && main.getString(R.string.dialog_message_edit_tiles_success).equals(dialogArgs(main).getString("current_dialog_message")));
        JsonObject tile = server.tiles().get(0);
        // Editing updates the existing tile in place, so the server still holds exactly one.
        assertEquals("New+text|Opus tile|PV", tile.get("description").getAsString() + "|" + tile.get("surface").getAsString() + "|"
                + tile.get("view_mode").getAsString());
        assertEquals(1, server.tiles().size());
    }

    @Test
    public void d4_cropInAnActivityReturnsTheSquareFile() throws Exception {
        File source = new File(app.getCacheDir(), "profile.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) { picture().compress(Bitmap.CompressFormat.JPEG, 90, out); }
        ActivityController<NewCropActivity> crop = Robolectric.buildActivity(NewCropActivity.class,
                new Intent(app, NewCropActivity.class).putExtra("fileName", source.getPath())).setup().visible();
        crop.get().findViewById(R.id.Button_crop).performClick();
        waitUntil(() -> crop.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        String path = shadowOf(crop.get()).getResultIntent().getStringExtra("crop_file_path");
        assertTrue(path.startsWith(app.getFilesDir().getPath()));
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // The 400 by 300 source gives a 300 by 300 crop, the side of the square being the shorter
        // edge.
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    @Test
    public void d4_cropThatCannotBeWrittenReturnsNoPath() throws Exception {
        File source = new File(app.getCacheDir(), "profile.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) { picture().compress(Bitmap.CompressFormat.JPEG, 90, out); }
        long now = System.currentTimeMillis() / 1000;
        // Creates a directory named after each epoch second in the next minute, t.jpg in the files
        // directory; mkdirs returning true shows none existed. With those names taken, the crop
        // below is expected to finish with RESULT_OK but no crop_file_path.
        for (long t = now; t < now + 60; t++) assertTrue(new File(app.getFilesDir(), t + ".jpg").mkdirs());
        ActivityController<NewCropActivity> crop = Robolectric.buildActivity(NewCropActivity.class,
                new Intent(app, NewCropActivity.class).putExtra("fileName", source.getPath())).setup().visible();
        crop.get().findViewById(R.id.Button_crop).performClick();
        waitUntil(() -> crop.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        assertNull(shadowOf(crop.get()).getResultIntent().getStringExtra("crop_file_path"));
    }
}
