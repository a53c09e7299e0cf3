/*
 * Drives the app under Robolectric against a local NewsService that each test starts before it and
 * stops after it. The app finds that service through the system property news.service.url. Some
 * tests point the property at a closed port or at their own HttpServer, so that requests fail or
 * get an unexpected reply. Replies arrive on other threads, so the tests idle the main looper with
 * idleUntil until the screen reaches the expected state. Rows are read by asking each list's
 * adapter for views. Taps are followed through the intents they start, first into
 * NewsDetailActivity and then into SocialMedia.
 */
package app.rup.vtp.com.bhaskarworld;

import static app.rup.vtp.com.bhaskarworld.Served.idleUntil;
import static app.rup.vtp.com.bhaskarworld.Served.rows;
import static app.rup.vtp.com.bhaskarworld.Served.startApp;
import static app.rup.vtp.com.bhaskarworld.Served.tab;
import static app.rup.vtp.com.bhaskarworld.Served.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.NewsService;

/** The app's jobs, from its launcher on, served by the stand-in news service. */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderTest {

    /**
     * Replaced before each test by Served.startService, which also points news.service.url back at
     * it, so a URL set inside a test lasts only for that test.
     */
    private NewsService service;

    @Before
    public void startService() throws Exception {
        service = Served.startService();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * Collects the textView1 headline of each news row, in list order; rows() leaves out the
     * footer.
     */
    private static List<String> titles(ListFragment tab) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(tab)) {
            titles.add(text(row, R.id.textView1));
        }
        return titles;
    }

    @Test
    public void startShowsTheTabsAndTopNews() throws Exception {
        MainActivity activity = startApp();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        List<CharSequence> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i));
        }
        // Eight titles in this exact order; the page count and the titles both come from the
        // pager's adapter.
        assertEquals(List.of("Top News", "Latest News", "District", "Politics", "Entertainment", "Sports",
                "Technology", "Video"), tabs);
        // The first dialog shown is the progress dialog. startApp has already waited for the first
        // page, so it must be dismissed by now.
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Please Wait...", shadowOf((AlertDialog) dialog).getTitle());
        assertFalse(dialog.isShowing());
        List<View> rows = rows(tab(activity, 0));
        // A first page holds ten rows because the service sends at most 10 items per request,
        // starting here at offset 0.
        assertEquals(10, rows.size());
        assertEquals("Top story 1", text(rows.get(0), R.id.textView1));
        // Compared after trim(), so only whitespace at the ends of the row text is ignored.
        assertEquals("Top report 1: what happened and why it matters.", text(rows.get(0), R.id.text).trim());
        assertEquals("Top story 10", text(rows.get(9), R.id.textView1));
        // The app must set its own non-empty action bar title, different from the application
        // label.
        String title = activity.getSupportActionBar().getTitle().toString();
        assertNotEquals("", title);
        assertNotEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), title);
    }

    @Test
    public void eachTabListsItsOwnCategory() throws Exception {
        // Built directly instead of through startApp, because each tab is waited on only after it
        // is selected.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The expected first-story category per position; for position 7, the Video tab, the list
        // is expected to begin with Technology story 1.
        String[] categories = {"Top", "Latest", "District", "Politics", "Entertainment", "Sports", "Technology",
                "Technology"};
        for (int i = 0; i < categories.length; i++) {
            final int position = i;
            // Switching without smooth scrolling makes the pager create that position's fragment
            // at once, and the fragment then requests its first page.
            pager.setCurrentItem(position, false);
            idleUntil(() -> !rows(tab(activity, position)).isEmpty());
            assertEquals(categories[i] + " story 1", titles(tab(activity, position)).get(0));
        }
    }

    /** Shows the last row of the tab's list, leaves the list idle there and returns its footer. */
    private static View idleAtTheLastRow(ListFragment tab) throws Exception {
        ListView list = tab.getListView();
        // For a list with a footer, the adapter returns the footer view itself at the last
        // position. The caller therefore gets the same object whose visibility the fragment
        // changes.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        // Selecting the second-to-last position brings the end of the list on screen.
        list.setSelection(list.getCount() - 2);
        // Lets layout run until the footer is the last visible position. The next call reports
        // SCROLL_STATE_IDLE straight to the tab, which must implement
        // AbsListView.OnScrollListener; that idle report is what makes it request the next page.
        idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((AbsListView.OnScrollListener) tab).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return footer;
    }

    private static String deadUrl() throws Exception {
        // Binding port 0 on loopback picks a free port, and the socket closes when the try block
        // ends. The returned URL therefore names a port nothing listens on, so connections are
        // refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + free.getLocalPort() + "/websevice/";
        }
    }

    @Test
    public void idleAtTheLastRowLoadsTheNextItems() throws Exception {
        MainActivity activity = startApp();
        ListFragment top = tab(activity, 0);
        ListView list = top.getListView();
        // Counts the adapter's change notifications for the appended page.
        int[] changes = new int[1];
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        View footer = idleAtTheLastRow(top);
        // The footer is visible as soon as the next page has been requested.
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The second request starts at offset 10 and brings the two remaining items. They are
        // appended after the first ten, so the titles run from Top story 1 to 12 in order.
        idleUntil(() -> footer.getVisibility() == View.GONE);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            expected.add("Top story " + i);
        }
        assertEquals(expected, titles(top));
        // The appended page is announced with one onChanged, not one per item.
        assertEquals(1, changes[0]);
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgain() throws Exception {
        MainActivity activity = startApp();
        ListFragment top = tab(activity, 0);
        // Set only after the first page has loaded, so only the next-page request goes to the dead
        // port.
        System.setProperty("news.service.url", deadUrl());
        View footer = idleAtTheLastRow(top);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // After the failure toast, the footer is hidden again.
        assertEquals(View.GONE, footer.getVisibility());

        // With the service back, idling at the last row must request the same page again and add
        // the two missing items. A failed page must therefore neither advance the offset nor block
        // later loads.
        System.setProperty("news.service.url", service.url());
        idleAtTheLastRow(top);
        idleUntil(() -> rows(top).size() == 12);
    }

    @Test
    public void serviceDownShowsTheErrorInAToastAndClosesTheDialog() throws Exception {
        // Set before the activity starts, so the very first request fails.
        System.setProperty("news.service.url", deadUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast text must contain RetrofitError; the first argument prints the actual text if
        // the check fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("RetrofitError"));
        // The progress dialog must be dismissed on failure too.
        assertFalse(dialog.isShowing());
    }

    /** Starts a server in the web service's place that answers each request with the handler. */
    private static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 picks a free port, and a backlog of 0 uses the system default; the context at /
        // receives every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        // Overrides the URL set by @Before, keeping the /websevice/ path that NewsService.url()
        // also uses, so the app calls this server.
        System.setProperty("news.service.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/websevice/");
        return server;
    }

    @Test
    public void aFailureAfterTheAppIsClosedShowsNothing() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        AtomicInteger answered = new AtomicInteger();
        // Holds every request until the activity is gone, then answers 500 with no body. The app's
        // failure callback can therefore only run after destroy.
        HttpServer server = serve(exchange -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            answered.incrementAndGet();
        });
        try {
            // Takes the activity through its whole lifecycle to destroy while the first request is
            // still held on the server.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            closed.countDown();
            // Waits until the server has replied, then idles the looper 50 times, 10 ms apart, so
            // a late callback has time to post a toast.
            idleUntil(() -> answered.get() > 0);
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(ShadowToast.getLatestToast());
        } finally {
            // Stopped in finally, so a failed assertion still frees the port and the server
            // thread.
            server.stop(0);
        }
    }

    @Test
    public void replyThatIsNotJsonClosesTheDialogAndListsNothing() throws Exception {
        HttpServer server = serve(exchange -> {
            // Status 200 with an HTML body: the request succeeds, but the reply cannot be read as
            // the expected JSON.
            byte[] body = "<html>down for maintenance</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            idleUntil(() -> !dialog.isShowing());
            // rows() returns nothing when the list has no adapter or only its footer, so the first
            // tab must stay empty.
            assertTrue(rows(tab(activity, 0)).isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** Taps the first row of Top News and returns the intent that the tap starts. */
    private static Intent tapFirstRow(View[] tapped) throws Exception {
        MainActivity activity = startApp();
        ListView list = tab(activity, 0).getListView();
        // After startApp the list is at its top, so child 0 is the row at position 0.
        tapped[0] = list.getChildAt(0);
        // performItemClick runs the list's item-click listener, which for a ListFragment calls its
        // onListItemClick.
        list.performItemClick(tapped[0], 0, list.getItemIdAtPosition(0));
        // Robolectric records started activities instead of launching them, so the intent is read
        // from the shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tappingARowShowsItsDetailAndGrowsTheImageFromTheThumbnail() throws Exception {
        View[] row = new View[1];
        // Only created, not started, so the listener below is in place before the first draw.
        ActivityController<NewsDetailActivity> controller =
                Robolectric.buildActivity(NewsDetailActivity.class, tapFirstRow(row)).create();
        NewsDetailActivity detail = controller.get();
        ImageView image = (ImageView) detail.findViewById(R.id.image);
        float[] firstScale = new float[1];
        // Added after the listener registered in onCreate, so on the first pre-draw it runs after
        // that one has set the starting scale; 0 means nothing recorded yet.
        image.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (firstScale[0] == 0) {
                firstScale[0] = image.getScaleX();
            }
            return true;
        });
        // visible() attaches the window and lays it out, which triggers the first pre-draw.
        controller.start().resume().visible();

        assertEquals("Top story 1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(text(row[0], R.id.text), ((TextView) detail.findViewById(R.id.news)).getText().toString());
        ImageView thumbnail = (ImageView) row[0].findViewById(R.id.imageView1);
        // The starting scale is thumbnail width over full image width; for example, a 100 px
        // thumbnail and a 400 px image give 0.25.
        assertEquals((float) thumbnail.getWidth() / image.getWidth(), firstScale[0], 0.001f);
        // Advancing the clock 1 s takes the 300 ms animation to its end, at scale 1 and
        // translation 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, image.getScaleX(), 0.001f);
        assertEquals(0f, image.getTranslationY(), 0.001f);
    }

    @Test
    public void theDetailLinkOpensTheItemPageInTheBrowser() throws Exception {
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, tapFirstRow(new View[1]))
                .setup().get();
        detail.findViewById(R.id.link).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The first Top item's page has the service's own host and port with the path /news/1101.
        String page = service.url().replace("/websevice/", "/news/1101");
        assertEquals(page, intent.getStringExtra("url"));

        // Starting SocialMedia with that intent must load the url extra into its WebView.
        SocialMedia browser = Robolectric.buildActivity(SocialMedia.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webView1);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        View progress = browser.findViewById(R.id.progressBar);
        // The page callbacks are called by hand on the WebViewClient that SocialMedia set. The
        // progress bar must be visible while a page loads and gone once it finishes.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
