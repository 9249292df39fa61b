/*
 * Robolectric tests that drive MainActivity against the fake server inherited from ServerTest.
 * Each test seeds users, messages, tiles or notifications through server, logs in with autoLogin
 * and opens drawer row 10 (the inbox) or 11 (the notifications). It then clicks through
 * RecyclerView rows and compares the bound texts and the JSON the server stored. The helpers below
 * wrap the waits and view lookups; main is the activity built by the latest open, and ann and bob
 * are the user ids set by users().
 */
package app.dralavia;

import static com.zenrovel.mosaic.service.SignInServicesTest.autoLogin;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import app.codes.DialogType;
import app.settings.SettingsSubscriptionFragment;
import com.google.gson.JsonObject;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.ServerTest;
import com.zenrovel.mosaic.activities.MainActivity;
import com.zenrovel.mosaic.models.MessageModel;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndNotificationsTest extends ServerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MainActivity main;
    /**
     * User ids returned by server.addUser; users() sets them, directly or through
     * threeNotifications and openBobsThread, before any test reads them.
     */
    private int ann, bob;

    private void users() {
        ann = server.addUser("ann", "secret1", "ann@example.org", "Ann", "Lee");
        bob = server.addUser("bob", "secret1", "bob@example.org", "Bob", "Ray");
    }

    /** Logs in, starts the main screen and opens drawer row k. */
    private void open(String user, int row) {
        autoLogin(app, user, "secret1");
        // Each call builds a new activity, so a second open in one test (bob's inbox, or the
        // notifications after the inbox) starts a fresh screen on the same server data.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View drawerRow = row(R.id.rv_navigation_recycler, row);
        drawerRow.performClick();
        waitUntil(() -> true);
    }

    private Fragment screen() { return main.getSupportFragmentManager().findFragmentById(R.id.container); }

    /**
     * Waits until the adapter holds position + 1 items, scrolls so that row gets bound, then waits
     * for its holder, since findViewHolderForAdapterPosition returns null for rows not laid out;
     * e.g. row(list, 24) needs 25 items. Scrolling to the last row is also how the paging tests
     * reach the end of the list.
     */
    private View row(int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns 0 when no adapter is set yet, so a check for 0 rows can also pass before the list
     * has loaded.
     */
    private int rows(int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) main.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String text(View view, int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

    private void type(int id, String value) { ((EditText) main.findViewById(id)).setText(value); }

    /**
     * Waits for the dialog arguments to appear, then reads the message key from them.
     */
    private String dialogMessage() {
        waitUntil(() -> dialogArgs(main) != null);
        return dialogArgs(main).getString("current_dialog_message");
    }

    /**
     * The stored fields are URL-encoded; decoding with UTF-8 turns Hi+Bob+%26+all back into Hi Bob
     * & all.
     */
    private static String decode(JsonObject o, String key) { return URLDecoder.decode(o.get(key).getAsString(), StandardCharsets.UTF_8); }

    private JsonObject thread(int index) { return server.messages().get(index); }

    /**
     * Decoded texts of the thread's conversation_thread entries, in stored order.
     */
    private List<String> texts(JsonObject thread) {
        return thread.getAsJsonArray("conversation_thread").asList().stream()
                .map(m -> decode(m.getAsJsonObject(), "message")).collect(Collectors.toList());
    }

    /**
     * Reads each notification's unique_notificaiton_id value, the field the tests use to check
     * notification types.
     */
    private List<String> noteTypes(int user) {
        return server.notifications(user).stream().map(n -> n.get("unique_notificaiton_id").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void f1_inboxListsConversationsSearchesThemAndOpensTheThread() {
        users();
        int cat = server.addUser("cat", "secret1", "cat@example.org", "Cat", "Fox");
        // Each addMessage makes a thread from the first user to the second, with a subject and a
        // first text; cat's thread is added last and is expected in the first row.
        server.addMessage(bob, ann, "Hello", "Hi Ann");
        server.addMessage(cat, ann, "Tiles", "Nice tiles");
        server.setSubscribed(ann, true);
        open("ann", 10);
        assertTrue(screen() instanceof MessageFragment);
        waitUntil(() -> rows(R.id.rv_message_list_container) == 2);
        View first = row(R.id.rv_message_list_container, 0);
        assertEquals("cat", text(first, R.id.tv_message_single_item_artist));
        // An inbox row shows the subject and the latest text joined by " : ".
        assertEquals("Tiles : Nice tiles", text(first, R.id.tv_message_single_item_message));
        // The date column is two digits, a slash, two digits, a slash and four digits.
        assertTrue(text(first, R.id.tv_message_single_item_date).matches("\\d\\d/\\d\\d/\\d{4}"));

        searchMessagesFrom("bob");
        View found = row(R.id.rv_message_list_container, 0);
        // Searching by sender leaves bob's thread as the only row.
        assertEquals(1, rows(R.id.rv_message_list_container));
        assertEquals("bob", text(found, R.id.tv_message_single_item_artist));

        found.findViewById(R.id.rl_main).performClick();
        waitUntil(() -> screen() instanceof MessageDetailFragment);
        View message = row(R.id.rv_message_history_container, 0);
        assertEquals("Hello", text(main.getWindow().getDecorView(), R.id.tv_message_detail_header));
        assertEquals("bob", text(message, R.id.tv_message_detail_single_item_artist));
        assertEquals("Hi Ann", text(message, R.id.tv_message_detail_single_item_message));
        // The message was created moments earlier, so the history shows a relative time rather
        // than a date.
        assertTrue(text(message, R.id.tv_message_detail_single_item_date).matches("\\d+ secs? ago|Just now"));
    }

    /** From the inbox: the search form's messages group, by sender. */
    private void searchMessagesFrom(String sender) {
        main.findViewById(R.id.iv_tool_bar_search_icon).performClick();
        // Waits for the spinner as well as the fragment, because setSelection and the field
        // lookups below need the form's views to exist.
        waitUntil(() -> screen() instanceof SearchFragment && main.findViewById(R.id.sp_search_group) != null);
        ((Spinner) main.findViewById(R.id.sp_search_group)).setSelection(5);
        type(R.id.et_search_message_sender, sender);
        main.findViewById(R.id.btn_search_submit).performClick();
        waitUntil(() -> screen() instanceof MessageFragment);
    }

    @Test
    public void messageSearchWithoutAMatchShowsTheEmptyText() {
        users();
        server.addMessage(bob, ann, "Hello", "Hi Ann");
        server.setSubscribed(ann, true);
        open("ann", 10);
        row(R.id.rv_message_list_container, 0);
        searchMessagesFrom("zed");
        // No thread comes from zed, so the list is empty and the no-message text becomes visible.
        waitUntil(() -> main.findViewById(R.id.ctv_SupportFragment_NoMessage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void f2_deleteHidesTheConversationFromMeOnly() {
        users();
        server.addMessage(bob, ann, "Hello", "Hi Ann");
        open("ann", 10);
        // ann is the recipient of bob's thread.
        row(R.id.rv_message_list_container, 0).findViewById(R.id.iv_message_single_item_delete).performClick();
        // Delete first asks for confirmation, and the dialog carries the delete confirmation text.
        assertEquals(main.getString(R.string.dialog_message_delete_confirmation), dialogMessage());
        // Clicking OK in each CommonDialogFragment confirms the delete.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CommonDialogFragment) ((CommonDialogFragment) f).getDialog().findViewById(R.id.btn_alert_dialog_ok_button).performClick();
        waitUntil(() -> rows(R.id.rv_message_list_container) == 0);
        JsonObject stored = thread(0).getAsJsonArray("conversation_thread").get(0).getAsJsonObject();
        // addMessage(bob, ann) stores bob as user1 and ann as user2 (f4 shows the sender stored as
        // user1), so ann's delete sets only user2_del.
        assertEquals("1", stored.get("user2_del").getAsString());
        assertEquals("0", stored.get("user1_del").getAsString());

        // Reopening the inbox from the drawer shows it still empty, so the hidden state outlasts
        // the screen.
        row(R.id.rv_navigation_recycler, 10).performClick();
        waitUntil(() -> main.findViewById(R.id.ctv_SupportFragment_NoMessage).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(R.id.rv_message_list_container));
    }

    @Test
    public void f3_replyIsStoredShownAndReachesTheOtherSide() {
        openBobsThread();
        // The ampersand checks that reply text survives the URL encoding the server stores.
        type(R.id.et_message_detail_message, "Hi Bob & all");
        main.findViewById(R.id.btn_message_detail_reply).performClick();
        // The reply is appended as the second history row.
        waitUntil(() -> rows(R.id.rv_message_history_container) == 2);
        View reply = row(R.id.rv_message_history_container, 1);
        assertEquals("ann", text(reply, R.id.tv_message_detail_single_item_artist));
        assertEquals("Hi Bob & all", text(reply, R.id.tv_message_detail_single_item_message));
        // The server's thread keeps both messages in order, the original first.
        assertEquals(List.of("Hi Ann", "Hi Bob & all"), texts(thread(0)));
        // Replying also creates a message notification for bob.
        assertTrue(noteTypes(bob).contains("MESSAGE_USER_NOTIFICATION"));

        // As bob, the inbox row names ann and previews the reply, so a row shows the other party
        // and the thread's latest text.
        open("bob", 10);
        View inbox = row(R.id.rv_message_list_container, 0);
        assertEquals("ann", text(inbox, R.id.tv_message_single_item_artist));
        assertEquals("Hello : Hi Bob & all", text(inbox, R.id.tv_message_single_item_message));
    }

    @Test
    public void f4_newMessageFromTheArtistIsSentAndConfirmed() {
        users();
        open("ann", 10);
        // main.onMessage opens the compose screen for this model: messageId carries bob's user id,
        // and fromMosaicName fills the recipient field.
        MessageModel to = new MessageModel();
        to.setMessageId(bob);
        to.setFromMosaicName("bob");
        main.onMessage(to);
        waitUntil(() -> screen() instanceof MessageComposeFragment);
        assertEquals("bob", text(main.getWindow().getDecorView(), R.id.et_messagecompose_fragment_name));
        type(R.id.et_messagecompose_fragment_subject, "Plans");
        type(R.id.et_messagecompose_fragment_description, "See you at 5?");
        main.findViewById(R.id.btn_messagecompose_fragment_send).performClick();
        // A success dialog confirms the send before the stored thread is checked.
        assertEquals(main.getString(R.string.dialog_message_compose_messaging_success), dialogMessage());
        JsonObject sent = thread(0);
        // The sender is stored as user1 and the recipient as user2.
        assertEquals(ann, sent.get("user1").getAsInt());
        assertEquals(bob, sent.get("user2").getAsInt());
        assertEquals("Plans", decode(sent, "subject"));
        assertEquals(List.of("See you at 5?"), texts(sent));
        assertTrue(noteTypes(bob).contains("MESSAGE_USER_NOTIFICATION"));
    }

    @Test
    public void emptyReplyAndMessageWithoutTextAreRefusedBeforeSending() {
        openBobsThread();
        // Whitespace alone counts as empty, so the reply is refused with the validation message.
        type(R.id.et_message_detail_message, "   ");
        main.findViewById(R.id.btn_message_detail_reply).performClick();
        assertEquals(main.getString(R.string.validate_txt_message_detail_message_error), dialogMessage());

        MessageModel to = new MessageModel();
        to.setMessageId(bob);
        to.setFromMosaicName("bob");
        main.onMessage(to);
        waitUntil(() -> screen() instanceof MessageComposeFragment);
        type(R.id.et_messagecompose_fragment_subject, "Plans");
        main.findViewById(R.id.btn_messagecompose_fragment_send).performClick();
        // The reply's error dialog stays open, so the compose error is recognised by a second
        // CommonDialogFragment carrying the same message.
        waitUntil(() -> main.getString(R.string.validate_txt_message_detail_message_error).equals(dialogMessage())
                && main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CommonDialogFragment).count() == 2);
        // Neither attempt reached the server: there is still one thread, holding only its first
        // message.
        assertEquals(1, server.messages().size());
        assertEquals(List.of("Hi Ann"), texts(thread(0)));
    }

    @Test
    public void inboxAndNotificationsLoadTheNextPageAtTheEndOfTheList() {
        users();
        // 26 messages are one more than the first page of 25, so exactly one more row can load.
        for (int i = 0; i < 26; i++) server.addMessage(bob, ann, "Subject " + i, "Text " + i);
        open("ann", 10);
        waitUntil(() -> rows(R.id.rv_message_list_container) == 25);
        // Binding row 24, the last row of the first page, makes the list ask for the next page.
        row(R.id.rv_message_list_container, 24);
        waitUntil(() -> rows(R.id.rv_message_list_container) == 26);
        // Newest first: the oldest message, Subject 0, ends up at the very end.
        assertEquals("Subject 0 : Text 0", text(row(R.id.rv_message_list_container, 25), R.id.tv_message_single_item_message));

        // The same 26 messages produce 26 notification rows, which are paged the same way.
        open("ann", 11);
        waitUntil(() -> rows(R.id.rv_notification_list_container) == 25);
        row(R.id.rv_notification_list_container, 24);
        waitUntil(() -> rows(R.id.rv_notification_list_container) == 26);
    }

    /** A page asked for offline shows the network error; back online, the end of the list loads it. */
    @Test
    public void g3_notificationPagingResumesAfterAnOfflinePage() {
        users();
        for (int i = 0; i < 26; i++) server.addMessage(bob, ann, "Subject " + i, "Text " + i);
        open("ann", 11);
        waitUntil(() -> rows(R.id.rv_notification_list_container) == 25);
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With the shadow reporting no active network, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(R.id.rv_notification_list_container, 24);
        waitUntil(() -> dialogArgs(main) != null);
        // Loading the next page while offline shows the network error dialog instead.
        assertEquals(DialogType.DIALOG_NETWORK_ERROR, dialogArgs(main).getSerializable("current_dialog_enum"));
        // Dismisses the error before going back online.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CommonDialogFragment) ((CommonDialogFragment) f).getDialog().findViewById(R.id.btn_alert_dialog_ok_button).performClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Scrolling to the top and back makes reaching row 24 a fresh arrival at the end, which
        // triggers the page load again.
        row(R.id.rv_notification_list_container, 0);
        row(R.id.rv_notification_list_container, 24);
        waitUntil(() -> rows(R.id.rv_notification_list_container) == 26);
    }

    /** ann's tile is commented, ann is appreciated and messaged by bob: newest first. */
    private void threeNotifications() {
        // The call order sets the order g2 expects: the message newest at row 0, the appreciation
        // at 1 and the comment at 2.
        users();
        int tile = server.addTile(ann, "My tile");
        server.addComment(bob, tile, "Nice");
        server.appreciateArtist(bob, ann);
        server.addMessage(bob, ann, "Hello", "Hi Ann");
    }

    /** Bob wrote to Ann; Ann opens that thread from her inbox. */
    private void openBobsThread() {
        users();
        server.addMessage(bob, ann, "Hello", "Hi Ann");
        open("ann", 10);
        row(R.id.rv_message_list_container, 0).performClick();
        waitUntil(() -> screen() instanceof MessageDetailFragment);
        // Returns only after the first history row is bound, so callers can reply straight away.
        row(R.id.rv_message_history_container, 0);
    }

    private void tapNotification(int position) {
        // Clicks rl_text_container inside the row rather than the row itself.
        row(R.id.rv_notification_list_container, position).findViewById(R.id.rl_text_container).performClick();
    }

    @Test
    public void g2_notificationsListAndOpenByTypeWithMessagesGated() {
        threeNotifications();
        open("ann", 11);
        assertTrue(screen() instanceof NotificationFragment);
        waitUntil(() -> rows(R.id.rv_notification_list_container) == 3);
        // String resource names for the three rows, newest first, looked up by name with
        // getIdentifier below.
        String[] expected = {"tv_notification_message_message", "tv_notification_message_user_appreciation", "tv_notification_message_tile_comment"};
        for (int i = 0; i < 3; i++) {
            View r = row(R.id.rv_notification_list_container, i);
            assertEquals("bob", text(r, R.id.tv_notification_user_name));
            assertEquals(main.getString(main.getResources().getIdentifier(expected[i], "string", main.getPackageName())),
                    text(r, R.id.tv_notification_description));
        }
        // After the list has loaded, the server's badge count for ann is 0.
        assertEquals(0, server.user(ann).get("androidbadge").getAsInt());

        // Without a subscription, the message notification opens the subscription settings, not
        // the thread.
        tapNotification(0);
        waitUntil(() -> screen() instanceof SettingsSubscriptionFragment);
        main.getSupportFragmentManager().popBackStack();
        waitUntil(() -> screen() instanceof NotificationFragment);
        // The appreciation opens bob's artist page, and the tile comment opens the tile details
        // pager.
        tapNotification(1);
        waitUntil(() -> screen() instanceof ArtistDetailFragment);
        main.getSupportFragmentManager().popBackStack();
        waitUntil(() -> screen() instanceof NotificationFragment);
        tapNotification(2);
        waitUntil(() -> screen() instanceof TileDetailsPagerFragment);
    }

    @Test
    public void g2_subscriberOpensTheMosaicAndTheMessageThreadFromTheirNotifications() {
        threeNotifications();
        // ann is now subscribed, so the message notification opens the thread.
        server.setSubscribed(ann, true);
        // These calls bring the list to five rows, with the mosaic notice newest.
        server.appreciateArtist(ann, bob);
        server.addMosaic(bob, "Garden", server.addTile(bob, "Leaf"));
        open("ann", 11);
        waitUntil(() -> rows(R.id.rv_notification_list_container) == 5);
        assertEquals(main.getString(R.string.tv_notification_mosaic_created), text(row(R.id.rv_notification_list_container, 0), R.id.tv_notification_description));
        tapNotification(0);
        // The mosaic notice opens the tile details pager.
        waitUntil(() -> screen() instanceof TileDetailsPagerFragment);
        main.getSupportFragmentManager().popBackStack();
        waitUntil(() -> screen() instanceof NotificationFragment);
        // Row 2 is bob's message here, since two newer notices push it down from row 0.
        tapNotification(2);
        waitUntil(() -> screen() instanceof MessageDetailFragment);
        assertEquals("Hi Ann", text(row(R.id.rv_message_history_container, 0), R.id.tv_message_detail_single_item_message));
    }
}
