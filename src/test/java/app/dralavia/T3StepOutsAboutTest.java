/*
 * Robolectric tests of the tangle video list, the step-outs list and the About screen. Each screen
 * is opened from a drawer row after start() logs Ann in through
 * SearchAndArtistsTest.mainAfterWalkthrough. Tests seed the fake server before start(), since the
 * activity begins loading as soon as it is built. Shadows stand in for the device: network
 * callbacks are fired by hand, the player's JavaScript bridge is called directly, and the main
 * looper's clock is advanced so delayed image delivery runs.
 */
package app.dralavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.MainActivity;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class T3StepOutsAboutTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MainActivity main;

    private void start() {
        server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        main = SearchAndArtistsTest.mainAfterWalkthrough(app);
    }

    private Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.container); }

    /**
     * Same drawer navigation as in SearchAndArtistsTest, reusing its row helper to lay out the
     * navigation list.
     */
    private <T extends Fragment> T drawer(int k, Class<T> screen) {
        SearchAndArtistsTest.row(main.findViewById(R.id.rv_navigation_recycler), k).itemView.performClick();
        waitUntil(() -> screen.isInstance(shown()) && shown().isResumed());
        return screen.cast(shown());
    }

    /** The screen's list once it shows exactly n rows. */
    private RecyclerView rows(int id, int n) {
        // Waits for an exact count, not a minimum, so an unfiltered list of two is not mistaken
        // for filtered results of one.
        waitUntil(() -> main.findViewById(id) != null);
        RecyclerView rv = main.findViewById(id);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /** Types into the screen's search box and taps its button: the results open as a new screen. */
    private void searchFor(String text, int button) {
        // The screen is remembered so the wait notices a new instance even when the results use
        // the same fragment class.
        Fragment before = shown();
        ((EditText) main.findViewById(R.id.et_search_text)).setText(text);
        main.findViewById(button).performClick();
        waitUntil(() -> shown() != before && shown().isResumed());
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null if there is none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    @Test
    public void b7_t3TanglesListSearchAndOpenTheVideo() {
        server.addTangle("Crescent Moon", "arcs and rings", "vidMoon");
        server.addTangle("Knightsbridge", "a checkered grid", "vidKnight");
        start();
        drawer(8, T3SearchFragment.class);
        rows(R.id.rv_t3_tile_view, 2);
        // "checkered" appears only in the second tangle's description, leaving one row.
        searchFor("checkered", R.id.btn_t3_search);
        assertTrue(shown() instanceof T3SearchFragment);
        RecyclerView rv = rows(R.id.rv_t3_tile_view, 1);
        View row = SearchAndArtistsTest.row(rv, 0).itemView;
        assertEquals("Knightsbridge", ((TextView) row.findViewById(R.id.tv_t3_tile)).getText().toString());
        row.findViewById(R.id.ll_t3_tile_image_container).performClick();
        waitUntil(() -> shown() instanceof YoutubeFragment && shown().isResumed());
    }

    @Test
    public void b6_playingAT3VideoLoadsItsIdIntoThePlayer() {
        server.addTangle("Crescent Moon", "arcs and rings", "vidMoon");
        start();
        drawer(8, T3SearchFragment.class);
        // Tapping the row's play icon opens the player page directly.
        SearchAndArtistsTest.row(rows(R.id.rv_t3_tile_view, 1), 0).itemView.findViewById(R.id.iv_play).performClick();
        waitUntil(() -> shown() instanceof YoutubeFragment && shown().isResumed());
        // The toolbar header shows the tangle's name.
        assertEquals("Crescent Moon", ((TextView) main.findViewById(R.id.tv_tool_bar_header_name)).getText().toString());
        // Android reports the default network to the player, which waits for it before it loads its page.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Every registered network callback is told the active network is available, as a device
        // would report it.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) cb.onAvailable(cm.getActiveNetwork());
        waitUntil(() -> true);
        WebView player = webView(main.findViewById(R.id.youtube_layout));
        ShadowWebView web = shadowOf(player);
        // The player's HTML page was loaded as data, and that page refers to the bridge by name.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("YouTubePlayerBridge"));
        // The IFrame page would report itself ready through its bridge; the player then loads the video.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) web.getJavascriptInterface("YouTubePlayerBridge");
        // The bridge is the object registered as the WebView's JavaScript interface under that
        // name; its ready calls are made here as the page would make them.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // The player then runs loadVideo with the tangle's video id through a loaded URL.
        waitUntil(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().contains("loadVideo('vidMoon'"));
    }

    @Test
    public void b8_stepOutsListSearchDetailsAndHashtag() {
        server.addStepOut("Crescent Moon", "Maria", "#crescentmoon");
        server.addStepOut("Knightsbridge", "Rick", "#knightsbridge");
        start();
        drawer(7, StepOutsFragment.class);
        rows(R.id.rv_step_outs_recycler, 2);
        // "Rick" matches only the second step-out's artist.
        searchFor("Rick", R.id.btn_search);
        assertTrue(shown() instanceof StepOutsFragment);
        View row = SearchAndArtistsTest.row(rows(R.id.rv_step_outs_recycler, 1), 0).itemView;
        assertEquals("Knightsbridge", ((TextView) row.findViewById(R.id.tv_tangle_name)).getText().toString());
        // Tapping the row opens that step-out's details.
        row.findViewById(R.id.rl_item_parent_layout).performClick();
        waitUntil(() -> shown() instanceof StepOutDetailsFragment && shown().isResumed());
        ImageView image = main.findViewById(R.id.iv_tangle_stepout_details);
        // Picasso hands its decoded images to the main thread in batches after a delay: let the clock run.
        waitUntil(() -> {
            // Each check advances the main looper's clock by 300 ms, until a bitmap of the
            // expected width is in the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 600;
        });
        TextView hashtag = main.findViewById(R.id.tv_hashtag);
        assertEquals("#knightsbridge", hashtag.getText().toString());
        // The hashtag opens the step-outs list filtered by it, down to one row.
        hashtag.performClick();
        waitUntil(() -> shown() instanceof StepOutsFragment && shown().isResumed());
        assertEquals(1, rows(R.id.rv_step_outs_recycler, 1).getAdapter().getItemCount());
    }

    @Test
    public void b10_aboutPlaysTheIntroAndOpensEachTopic() throws Exception {
        start();
        // Drawer row 12 opens the About screen.
        drawer(12, AboutZenrovelFragment.class);
        main.findViewById(R.id.btn_abtzentangle_play).performClick();
        VideoView video = main.findViewById(R.id.vv_abtzentangle_video);
        // The intro plays from the app's raw resource, addressed by package name and resource id.
        assertEquals("android.resource://com.zenrovel.mosaic/" + R.raw.vdo_intro, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        ListView topics = main.findViewById(R.id.lv_abtzentangle_links);
        String[] urls = main.getResources().getStringArray(R.array.About_urlArray);
        // The list has one topic row per URL in the string array.
        assertEquals(23, topics.getAdapter().getCount());
        assertEquals(23, urls.length);
        String html;
        try (InputStream in = main.getAssets().open("about_zenrovel.html")) { html = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        // Every URL names an anchor id in the bundled HTML, so each topic has a target.
        for (String url : urls) assertTrue(url, html.contains("id=\"" + url + "\""));
        // Clicks topic 10 with a freshly built row view, as the list would on a tap.
        topics.performItemClick(topics.getAdapter().getView(10, null, topics), 10, 10);
        waitUntil(() -> shown() instanceof AboutDetailFragment && shown().isResumed());
        // The detail WebView loads the bundled page at that topic's anchor.
        assertEquals("file:///android_asset/about_zenrovel.html#search", shadowOf((WebView) main.findViewById(R.id.wv_aboutdetail_webview)).getLastLoadedUrl());
    }
}
