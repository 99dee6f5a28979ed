/*
 * Opens the message list from the main screen's drawer and checks paging, read marks and language
 * choice against a CloudServer loaded with messages. Rows are reached through item, which scrolls
 * a position into view and idles the looper so its view holder is bound, and dot reads the unread
 * dot from that row. Loading more and refreshing are driven by touch drags built in drag. Every
 * server round trip is awaited with Host.waitFor before asserting.
 */
package com.renrevia.renrevia.page.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevia.host.CloudServer;
import com.renrevia.host.Host;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.util.UserController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Messages (from the main screen's drawer, against the stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private final CloudServer server = new CloudServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.addUser("ann@example.com", "secret12", "Ann");
        // Clears the static user so the login in openMessages starts fresh.
        UserController.logout();
        // The device's id, by which the server keeps what this phone has read.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d864");
    }

    @After
    public void tearDown() {
        Host.end();
        server.stop();
    }

    @Test
    public void pagesAreLoadedAndMarkedRead() throws Exception {
        // Twelve messages fill one page of ten plus two more; only the newest, number 12, carries
        // a link.
        for (int i = 1; i <= 12; i++) {
            server.addMessage("Title " + i, "Body " + i, i == 12 ? "https://example.org/news" : null);
        }
        MessageListActivity list = openMessages();
        RecyclerView rv = list.findViewById(R.id.rv_message_list);
        assertEquals(10, rv.getAdapter().getItemCount());
        // Newest first, so row 0 is Title 12, shown with its unread dot.
        assertEquals("Title 12", text(item(rv, 0), R.id.tv_title));
        assertEquals(View.VISIBLE, item(rv, 0).findViewById(R.id.iv_new_hint).getVisibility());

        // Scrolls to the last loaded row so that the upward drag starts at the end of the list.
        item(rv, 9);
        drag(rv, 0.9f, 0.2f);   // load more at the end: from offset 10
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // The second page adds the remaining two, so the oldest, Title 1, ends at row 11.
        assertEquals("Title 1", text(item(rv, 11), R.id.tv_title));

        item(rv, 0).performClick();   // has a link: the browser opens it
        Intent browser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
        item(rv, 1).performClick();   // no link: only marked read
        // Null means the tap on a row without a link started no activity.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Marking read is a server call, so both dots are awaited; row 2 was never tapped and
        // keeps its dot.
        Host.waitFor(() -> dot(rv, 0) == View.GONE && dot(rv, 1) == View.GONE);
        assertEquals(View.GONE, dot(rv, 1));
        assertEquals(View.VISIBLE, dot(rv, 2));

        list.findViewById(R.id.tv_title_right).performClick();   // all read
        // Marking all read reaches every loaded row, down to row 11 from the second page.
        Host.waitFor(() -> dot(rv, 2) == View.GONE);
        assertEquals(View.GONE, dot(rv, 11));

        // Added after everything was marked read, so it is the only unread message the refresh can
        // bring.
        server.addMessage("Title 13", "Body 13", null);
        item(rv, 0);
        drag(rv, 0.2f, 0.9f);   // pull to refresh: the first page again, read as the server keeps it
        // Refresh replaces the list with the first page only, so the count drops from 12 back to
        // 10, with Title 13 first.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 10 && "Title 13".equals(text(item(rv, 0), R.id.tv_title)));
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dot(rv, 0));
        assertEquals(View.GONE, dot(rv, 1));
    }

    @Test
    @Config(qualifiers = "zh")
    public void showsTheDeviceLanguageElseEnglishElsePlainText() throws Exception {
        server.addMessage("Plain", "plain body", null);
        // Arguments after the link come in groups of language code, title and body.
        server.addMessage("Hello", "hello body", null, "en", "Hello EN", "Body EN");
        server.addMessage("News", "news body", null, "en", "News EN", "News body EN", "cn", "News CN", "News body CN");
        RecyclerView rv = openMessages().findViewById(R.id.rv_message_list);
        // Newest first, so the last message added is row 0 and takes its cn text under the zh
        // qualifier.
        assertEquals("News CN", text(item(rv, 0), R.id.tv_title));
        assertEquals("News body CN", text(item(rv, 0), R.id.tv_content));
        assertEquals("Hello EN", text(item(rv, 1), R.id.tv_title));
        assertEquals("Body EN", text(item(rv, 1), R.id.tv_content));
        assertEquals("Plain", text(item(rv, 2), R.id.tv_title));
        assertEquals("plain body", text(item(rv, 2), R.id.tv_content));
    }

    /** Logs in from the launcher, opens the messages from the drawer and waits for the first page. */
    private static MessageListActivity openMessages() throws Exception {
        MainActivity main = Host.logIn("ann@example.com", "secret12");
        main.findViewById(R.id.iv_menu).performClick();
        // The message row is clicked without waiting for the drawer to finish opening.
        main.findViewById(R.id.ll_message).performClick();
        MessageListActivity list = Host.next(MessageListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_message_list);
        // Waits for the first page so callers can read rows at once.
        Host.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row of this position, scrolled into view. */
    private static View item(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // scrollToPosition only requests a layout; idling lets it run so the holder exists,
        // otherwise findViewHolderForAdapterPosition gives null and itemView throws.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int dot(RecyclerView rv, int position) {
        // VISIBLE while the message is unread, GONE once it is read.
        return item(rv, position).findViewById(R.id.iv_new_hint).getVisibility();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drag over the refresh layout, from and to these fractions of the list's height. */
    private static void drag(RecyclerView rv, float from, float to) {
        // The list's parent is the refresh layout that the gesture is sent to.
        View layout = (View) rv.getParent();
        // For a layout 1000 pixels high, from 0.9 to 0.2 moves the finger from y 900 up to y 200,
        // scrolling toward the end; 0.2 to 0.9 pulls down.
        float x = layout.getWidth() / 2f, y0 = layout.getHeight() * from, y1 = layout.getHeight() * to;
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves, each after 16 ms of looper time, cover equal tenths of the distance so the
        // layout sees a steady drag.
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
        // A second of looper time lets the load or refresh that the drag set off start its
        // request.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
