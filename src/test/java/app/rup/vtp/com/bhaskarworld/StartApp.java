package app.rup.vtp.com.bhaskarworld;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.NewsService;

/**
 * The README's start: the app's launcher under Robolectric, served by the stand-in news service,
 * printing what the screen shows once the first page has arrived. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sets news.service.url before the launcher starts.
        NewsService service = Served.startService();
        try {
            MainActivity activity = Served.startApp();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
            StringBuilder tabs = new StringBuilder("Tabs:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // The shown tab is bracketed, for example "Tabs: [Top News] | Latest News |
                // District".
                tabs.append(i == pager.getCurrentItem() ? " [" : " | ").append(pager.getAdapter().getPageTitle(i))
                        .append(i == pager.getCurrentItem() ? "]" : "");
            }
            System.out.println(tabs);
            for (View row : Served.rows(Served.tab(activity, pager.getCurrentItem()))) {
                System.out.println("- " + Served.text(row, R.id.textView1) + "\n    " + Served.text(row, R.id.text).trim());
            }
        } finally {
            // Stopped even when startApp times out, so the port is freed.
            service.stop();
        }
    }
}
