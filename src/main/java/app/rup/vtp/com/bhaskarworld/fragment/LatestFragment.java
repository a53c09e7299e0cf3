/*
 * Shows a paged list of news items fetched with Retrofit and requests the next batch once the user
 * stops scrolling at the bottom. onCreateView starts the first request through getDataByRetrofit,
 * which parses the JSON "news" array into gallaryList behind a progress dialog and then sets the
 * adapter. onActivityCreated adds a hidden loading footer and makes this fragment the scroll
 * listener. onScroll stores the visible range, onScrollStateChanged tests it through
 * isScrollCompleted, and that calls loadmore to append the next batch to the same list. The
 * running total in count sets every request's offset, while loadingMore stops isScrollCompleted
 * from starting another loadmore until the pending one answers.
 */
package app.rup.vtp.com.bhaskarworld.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rup.vtp.com.bhaskarworld.NewsDetailActivity;
import app.rup.vtp.com.bhaskarworld.R;
import app.rup.vtp.com.bhaskarworld.adapter.GalleryAdaptor;
import app.rup.vtp.com.bhaskarworld.entities.GalleryPojo;
import app.rup.vtp.com.bhaskarworld.entities.RegisterAPI;
import app.rup.vtp.com.bhaskarworld.entities.helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * List of latest news (category "10") that asks for the next batch when the list is scrolled to
 * the bottom and left idle.
 */
public class LatestFragment extends ListFragment implements AbsListView.OnScrollListener {
    public static final String ARG_ITEM_ID = "wel_fragment";

    Context context;

    ListView gv;
    GalleryAdaptor adapt;
    ProgressDialog PD;

    /**
     * Shared by every GalleryAdaptor built here and by the success callbacks of both requests; new
     * items go only to the end, so rows already shown keep their positions.
     */
    LinkedList<GalleryPojo> gallaryList = new LinkedList<GalleryPojo>();
    Activity activity;
    String strtitle, strid, strimage, strimageg, jsonStr1, cp;
    private View mFooterView;

    /**
     * count is the number of items appended so far across all responses and feeds the next
     * request's offset; current_page stays 0 in this class, so the offset equals count.
     */
    int current_page = 0, count = 0, scroll = 0, i =0;

    private static RelativeLayout bottomLayout;
    int mVisibleThreshold = 5, mCurrentPage = 0, mPreviousTotal = 0;
    String message;
    int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0, currentScrollState = 0;
    /**
     * Set when isScrollCompleted starts loadmore and cleared by that request's callback, so
     * repeated idle events at the bottom do not send duplicate requests.
     */
    boolean loadingMore = false;
    boolean mLoading = true, mLastPage = false, userScrolled = false;

    /**
     * Runs after onCreateView, so the first request is already in flight. getListView needs the
     * layout inflated in onCreateView to hold the list view ListFragment expects.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        getActivity().setTitle("Bhaskar World");
        // Replaces the adapter made in onCreateView; both wrap gallaryList, and the first response
        // sets whichever one adapt holds when it arrives.
        adapt = new GalleryAdaptor(getActivity(), R.layout.programlist,
                gallaryList);


        // Inflated without a parent, so the layout attributes on the XML root are not applied.
        mFooterView = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.loading_view, null);
        mFooterView.setVisibility(View.GONE);
        // The false flag makes the footer row unselectable; it is added here, normally before the
        // first response sets the adapter, which older platform versions require for footers.
        getListView().addFooterView(mFooterView, null, false);
        getListView().setOnScrollListener(this);
    }

    /**
     * Inflates the list layout and starts the first request right away, before onActivityCreated
     * has attached the footer or the scroll listener.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container,
                false);
        getActivity().setTitle("");
        adapt = new GalleryAdaptor(getActivity(), R.layout.programlist,
                gallaryList);


        getDataByRetrofit();
        return rootView;
    }


    /**
     * Takes the data from the tapped row's views rather than from gallaryList, then hands the
     * texts, the link and the thumbnail's screen position and size to NewsDetailActivity.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Intent in = new Intent(getActivity(), NewsDetailActivity.class);
        String title = ((TextView) v.findViewById(R.id.textView1)).getText().toString();
        String news = ((TextView) v.findViewById(R.id.text)).getText().toString();
        String imagepath = ((TextView) v.findViewById(R.id.txtImagePath)).getText().toString();
        ImageView img = v.findViewById(R.id.imageView1);
        String link = ((TextView) v.findViewById(R.id.tvlink)).getText().toString();


        // getLocationOnScreen writes x to index 0 and y to index 1, which become the left and top
        // extras.
        int[] screenLocation = new int[2];
        img.getLocationOnScreen(screenLocation);
        in.putExtra("left", screenLocation[0]).
                putExtra("top", screenLocation[1]).
                putExtra("width", img.getWidth()).
                putExtra("height", img.getHeight())
                .putExtra("title", title)
                .putExtra("imagepath", imagepath)
                .putExtra("news", news)
                .putExtra("flag", "2")
                .putExtra("news",news)
        .putExtra("link",link);

        startActivity(in);
    }

    /**
     * Loads the first batch behind a cancelable progress dialog. Each call builds a new
     * RestAdapter from the endpoint returned by helper().url(), and the callback runs after this
     * method returns.
     */
    public void getDataByRetrofit(){
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(new helper().url())
                .build();
        RegisterAPI task = adapter.create(RegisterAPI.class);
        PD = new ProgressDialog(getActivity());
        PD.setTitle("Please Wait...");
        PD.setMessage("Loading...");
        PD.setCancelable(true);
        PD.show();

        // Item offset, not page number. For example, after one batch of 10, count is 10 and the
        // next request asks for offset "10".
        cp= Integer.toString(current_page+count);
        Log.d("count",cp);
        scroll = count;
        task.getBreakingNews(cp,"10", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // The response may arrive after the fragment has been detached; returning then
                // keeps the code below from working with a null activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                    // Only the first line of the body is read, so the whole JSON object must come
                    // on one line.
                    String resp = reader.readLine();
                    JSONObject jObj = new JSONObject(resp);
                    JSONArray details = jObj.getJSONArray("news");

                    // Each element needs the keys ntitle, nid, image, guid and ncontent; a missing
                    // key throws and ends the loop, keeping the items already added and their
                    // share of count.
                    for (int i = 0; i < details.length(); ++i) {
                        JSONObject c = details.getJSONObject(i);
                        strtitle = c.getString("ntitle");
                        strid = c.getString("nid");
                        strimage = c.getString("image");
                        strimageg = c.getString("guid");

                        gallaryList.add(new GalleryPojo(strid, strtitle, strimage, "strimageg",
                                c.getString("ncontent"), "art",strimageg));
                        Log.d("strimage", strimage);
                        count++;
                    }
                } catch (Exception e) {
                    // Read and parse errors are only logged; the dialog is still dismissed and the
                    // adapter still set below.
                    e.printStackTrace();
                }

                PD.dismiss();

                // The adapter reaches the list only here, after the batch is in gallaryList; the
                // failure path never sets it.
                setListAdapter(adapt);
            }
            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) {
                    return;
                }
                PD.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Fetches the batch at offset count and appends it to gallaryList while the footer shows a
     * loading view. Each callback clears loadingMore and hides the footer, except the failure
     * callback when the fragment is already detached.
     */
    public void loadmore() {

        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(new helper().url())
                .build();
        RegisterAPI task = adapter.create(RegisterAPI.class);

        cp= Integer.toString(current_page+count);
        mFooterView.setVisibility(View.VISIBLE);
        Log.d("count",cp);
        scroll = count;
        task.getBreakingNews(cp,"10", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // Holds the id of the last parsed item and is assigned only inside the loop, so an
                // empty batch or an error before the first item leaves it at its initial value and
                // the list is not refreshed.
                String check="";

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                    String resp = reader.readLine();
                    JSONObject jObj = new JSONObject(resp);
                    JSONArray details = jObj.getJSONArray("news");

                    for (int i = 0; i < details.length(); ++i) {
                        JSONObject c = details.getJSONObject(i);
                        strtitle = c.getString("ntitle");
                        strid = c.getString("nid");
                        strimage = c.getString("image");
                        strimageg = c.getString("guid");
                        check = c.getString("id");

                        gallaryList.add(new GalleryPojo(strid, strtitle, strimage, "strimageg",
                                c.getString("ncontent"), "art",strimageg));
                        Log.d("strimage", strimage);
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(check!=""){
                    adapt.notifyDataSetChanged();
                }
                // Cleared even when nothing arrived; count is then unchanged, so the next scroll
                // to the bottom requests the same offset again.
                loadingMore = false;
                mFooterView.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null) {
                    return;
                }
                loadingMore = false;
                mFooterView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Only a change of scroll state can start a load; when the list becomes idle, the last range
     * stored by onScroll decides.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    /**
     * Called many times while scrolling; it only stores the range for isScrollCompleted to test
     * later.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Starts loadmore when the list is idle, something is visible, the last visible row is the
     * last row and no load is pending. For example, first visible 15 with 5 visible and total 20
     * gives 15 + 5 = 20, so it loads; with total 22 two rows remain below and nothing happens.
     */
    private void isScrollCompleted() {
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && this.totalItemCount == (this.currentFirstVisibleItem + this.currentVisibleItemCount) && !(loadingMore)) {
            loadingMore = true;
            loadmore();
        }
    }
}
