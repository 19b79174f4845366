/*
 * Runs each of the three grids through MainActivity under Robolectric, one run per menu entry,
 * list path and set of JSON keys for its entries. A local HTTP server on a free port answers from
 * the pages map, records every request URI in asked, and can hold one path until release is
 * counted down; its base URL goes into the system property the endpoints read. Tests fill pages,
 * open the activity, drive the main looper through idle and waitFor, and read cell titles back to
 * check paging, refresh, offline and failure handling.
 */
package com.dalbelia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Each grid as MainActivity shows it, fed JSON pages by a server of the test's own. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GridTest {

    /**
     * The name template uses the second element, so the runs are labelled live_tv, movies and
     * tv_series.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        // Per screen: menu item id, list path, then the keys for id, title and image URL, the same
        // keys the content server sends.
        return Arrays.asList(new Object[][] {
                {R.string.live_tv, "live_tv", "live_tv_id", "tv_name", "poster_url"},
                {R.string.movie, "movies", "videos_id", "title", "thumbnail_url"},
                {R.string.tv_series, "tv_series", "videos_id", "title", "thumbnail_url"}});
    }

    private final int screen;
    private final String path, idKey, titleKey, imageKey;
    /**
     * Both are concurrent because the server's handler threads and the test thread use them at the
     * same time.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /** The server answers this path only once release is counted down. */
    private volatile String held;
    /**
     * A single count, released in teardown at the latest so a waiting handler never keeps the
     * server from stopping.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private MainActivity activity;

    public GridTest(int screen, String path, String idKey, String titleKey, String imageKey) {
        this.screen = screen;
        this.path = path;
        this.idKey = idKey;
        this.titleKey = titleKey;
        this.imageKey = imageKey;
    }

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back once the server is created.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            asked.add(uri);
            // Only the held path waits; the others are answered at once.
            if (uri.equals(held)) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            String body = pages.get(uri);
            // A path with no page set gets status 500 with a short body, which is how tests make a
            // page fail.
            byte[] bytes = (body == null ? "oops" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // A cached pool runs each exchange on its own thread, so a held request doesn't stall page
        // or image requests behind it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Set before any activity is built in open, so the endpoints point at this server.
        System.setProperty("dalbelia.baseUrl", base);
    }

    @After
    public void stop() {
        // Counting down first lets a handler still waiting on a held path return before the server
        // stops.
        release.countDown();
        server.stop(0);
    }

    /** A JSON page of entries with these titles; a null title leaves that key out of its entry. */
    private void page(int number, String... titles) throws JSONException {
        JSONArray page = new JSONArray();
        for (String title : titles) {
            // Ids are each entry's index in its page, so every page's images share the paths
            // /img/0, /img/1 and so on.
            String id = String.valueOf(page.length());
            page.put(new JSONObject().put(idKey, id).put(titleKey, title).put(imageKey, base + "img/" + id));
            // Image paths get status 200, so their requests never fail with 500.
            pages.put("/img/" + id, "image bytes");
        }
        // Calling page again with the same number replaces that page, which the refresh test
        // relies on.
        pages.put("/" + path + "?page=" + number, page.toString());
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Live TV is shown at start; the other grids are reached through the menu.
        if (screen != R.string.live_tv) shadowOf(activity).clickMenuItem(screen);
        idle();
    }

    static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs whatever falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 s, idling the looper between checks so work posted from
        // network threads gets run; the final idle runs whatever the last check left queued.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            idle();
        }
        idle();
    }

    /** The titles that the shown grid's cells read. */
    static List<String> titles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so this lists the cells laid out on screen, not the
        // whole adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void showsTitles(String... titles) throws InterruptedException {
        // Waits for at least as many cells as expected, then compares exactly, so extra or
        // misordered cells still fail.
        waitFor(() -> titles(activity).size() >= titles.length);
        assertEquals(Arrays.asList(titles), titles(activity));
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Scrolls the grid to its last cell, then flings it, which the grid stops at once. */
    private void reachBottom() {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Idling between the jump and the fling lets the layout reach the last cell first.
        idle();
        grid.fling(0, 5000);
        grid.stopScroll();
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        long now = SystemClock.uptimeMillis();
        // A long downward drag: down at y 10, moves in 20 px steps to 1000, then up.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Nothing draws here, so the drawing step that ends the indicator's move into place, and so
        // hands the refresh to the listener, is taken by hand.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // Every ImageView child of the layout gets the call, which is where the indicator is
            // taken to be.
            if (swipe.getChildAt(i) instanceof ImageView) animationEnd.invoke(swipe.getChildAt(i));
        }
        idle();
    }

    @Test
    public void showsFirstPageInThreeColumns() throws Exception {
        page(1, "One", "Two", "Three", "Four");
        open();
        // Four entries in three columns put cells 0 to 2 in the first row and cell 3 in the
        // second, which the position checks below confirm.
        showsTitles("One", "Two", "Three", "Four");
        assertEquals(activity.getString(screen), activity.getTitle().toString());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        int top = grid.getChildAt(0).getTop();
        assertEquals(top, grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        assertTrue(grid.getChildAt(3).getTop() > top);
        // The loading placeholder is hidden once the page shows.
        assertFalse(shown(R.id.shimmer_view_container));
        ImageView poster = grid.getChildAt(3).findViewById(R.id.image);
        // The poster loads asynchronously, so the test waits until the fourth cell holds a bitmap
        // fetched from /img/3.
        waitFor(() -> poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) poster.getDrawable()).getBitmap() != null);
    }

    @Test
    public void bottomOfGridAppendsNextPage() throws Exception {
        page(1, "One", "Two", "Three");
        page(2, "Four", "Five");
        open();
        showsTitles("One", "Two", "Three");
        reachBottom();
        // The progress bar shows while page 2 is being fetched.
        assertTrue(shown(R.id.item_progress_bar));
        showsTitles("One", "Two", "Three", "Four", "Five");
        assertTrue(asked.contains("/" + path + "?page=2"));
        assertFalse(shown(R.id.item_progress_bar));
        reachBottom();
        // Page 3 isn't set, so only the request is checked, not any new cells.
        waitFor(() -> asked.contains("/" + path + "?page=3"));
    }

    @Test
    public void pullToRefreshShowsFirstPageOnce() throws Exception {
        page(1, "One", "Two");
        open();
        showsTitles("One", "Two");
        // Replaces page 1 on the server so the refresh is recognised by its new first title.
        page(1, "New", "Two");
        pullToRefresh();
        waitFor(() -> titles(activity).contains("New"));
        // Exactly the new page with nothing after it: the refresh replaces the list rather than
        // adding to it.
        assertEquals(Arrays.asList("New", "Two"), titles(activity));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        assertFalse(swipe.isRefreshing());
        // a next page still loading when the list is refreshed adds nothing once it arrives
        page(2, "Late");
        held = "/" + path + "?page=2";
        reachBottom();
        // Waiting until the server has the request ensures page 2 is in flight when the refresh
        // starts.
        waitFor(() -> asked.contains(held));
        pullToRefresh();
        waitFor(() -> !swipe.isRefreshing());
        release.countDown();
        // The sleep gives the released response time to reach the app before the looper is idled.
        Thread.sleep(300);
        idle();
        assertEquals(Arrays.asList("New", "Two"), titles(activity));
    }

    @Test
    public void offlineAsksNothingAndSaysSo() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkChecker report no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        page(1, "One");
        open();
        String noInternet = activity.getString(R.string.no_internet);
        assertEquals(noInternet, ((TextView) activity.findViewById(R.id.tv_noitem)).getText().toString());
        assertTrue(shown(R.id.coordinator_lyt));
        assertFalse(shown(R.id.shimmer_view_container));
        // Refreshing offline keeps the empty state up and leaves the indicator stopped.
        pullToRefresh();
        assertTrue(shown(R.id.coordinator_lyt));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout)).isRefreshing());
        // The pause lets any request that was sent reach the server before asked is checked empty.
        Thread.sleep(200);
        idle();
        assertTrue(asked.isEmpty());
        assertEquals(0, titles(activity).size());
    }

    @Test
    public void failedFirstPageShowsEmptyState() throws Exception {
        // No page is set, so page 1 answers with status 500.
        open();
        waitFor(() -> shown(R.id.coordinator_lyt));
        assertEquals(activity.getString(R.string.no_item), ((TextView) activity.findViewById(R.id.tv_noitem)).getText().toString());
        assertFalse(shown(R.id.shimmer_view_container));
    }

    @Test
    public void failedLaterPageKeepsEntries() throws Exception {
        page(1, "One", "Two");
        open();
        showsTitles("One", "Two");
        reachBottom();
        // Page 2 isn't set yet, so its request fails; the progress bar hiding marks the end of
        // that attempt.
        waitFor(() -> !shown(R.id.item_progress_bar));
        assertTrue(asked.contains("/" + path + "?page=2"));
        showsTitles("One", "Two");
        // A failed later page keeps the entries and doesn't bring up the empty state.
        assertFalse(shown(R.id.coordinator_lyt));
        page(2, "Three");
        // Once page 2 exists, reaching the bottom again asks for it and its entry is appended.
        reachBottom();
        showsTitles("One", "Two", "Three");
    }

    @Test
    public void entryMissingAKeyIsSkipped() throws Exception {
        // The null title leaves the middle entry without its title key, so only the two complete
        // entries are shown.
        page(1, "One", null, "Two");
        open();
        showsTitles("One", "Two");
    }
}
