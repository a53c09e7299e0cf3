package app.rup.vtp.com.bhaskarworld;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.NewsService;

/** Points the app at the stand-in news service and reads what its screens show. */
final class Served {

    private Served() {
    }

    static NewsService startService() throws IOException {
        // Port 0 takes any free port.
        NewsService service = new NewsService(0);
        // Set before any activity starts, so the first request already goes to this service.
        System.setProperty("news.service.url", service.url());
        return service;
    }

    /** Idles the main looper until done holds: Retrofit answers on its own threads. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 turns of 10 ms, about 10 s, before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Launches the app as its launcher starts and idles until the shown tab has its first page. */
    static MainActivity startApp() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        idleUntil(() -> !rows(tab(activity, pager.getCurrentItem())).isEmpty());
        return activity;
    }

    /** The fragment that the pager shows at the position. */
    static ListFragment tab(MainActivity activity, int position) {
        // Pages are found by the tag the pager adapter gives them: the pager's view id and the
        // position.
        return (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The news rows that the tab's list shows, made by its adapter; none before the first reply. */
    static List<View> rows(ListFragment tab) {
        List<View> rows = new ArrayList<>();
        // A tab not yet made, or without a view, has no rows yet.
        ListView list = tab == null || tab.getView() == null ? null : tab.getListView();
        if (list != null && list.getAdapter() != null) {
            // getCount includes footer views, which aren't news rows.
            for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
                rows.add(list.getAdapter().getView(i, null, list));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
