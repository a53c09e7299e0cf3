/*
 * Shows a list of news items from a web service and appends further batches as the user reaches
 * the bottom. The first request is started from onCreateView, while onActivityCreated adds a
 * hidden loading footer and makes the fragment listen to its own scrolling. Every request passes
 * the count of entries loaded so far as the offset and "7" as its second argument, and new entries
 * go into gallaryList behind the adapter. Scroll callbacks store the list position, and
 * isScrollCompleted triggers loadmore when the end is visible and the list is idle, guarded by
 * loadingMore. A row tap opens NewsDetailActivity with that row's text and image placement.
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

public class SportsFragment extends ListFragment implements
        AbsListView.OnScrollListener {
    public static final String ARG_ITEM_ID = "wel_fragment";
    String jsonStr1, message, strid, strtitle, strimageg,strimage , cp;
    ProgressDialog PD;
    ListView gv;
    Activity activity;
    private static RelativeLayout bottomLayout;
    Context context;
    private View mFooterView;
    /**
     * This list is the single store behind every adapter created here, so appended entries appear
     * in whichever adapter the field holds.
     */
    LinkedList<GalleryPojo> gallaryList = new LinkedList<GalleryPojo>();
    GalleryAdaptor adapt;


    int current_page = 0;
    /**
     * count is incremented once per parsed entry; with current_page fixed at 0, it is the offset
     * sent on the following request.
     */
    int count = 0, scroll = 0, i;

    int mVisibleThreshold = 5;
    int mCurrentPage = 0;
    int mPreviousTotal = 0;
    int currentFirstVisibleItem = 0;
    int currentVisibleItemCount = 0;
    int totalItemCount = 0;
    int currentScrollState = 0;
    /**
     * While true, end-of-list events are ignored, so only one loadmore request is in flight at a
     * time.
     */
    boolean loadingMore = false;

    boolean mLoading = true;

    boolean mLastPage = false;
    boolean userScrolled = false;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        getActivity().setTitle("Bhaskar World");
        // This second adapter supersedes the one from onCreateView, and both share gallaryList;
        // the first callback attaches whichever one the field holds then.
        adapt = new GalleryAdaptor(getActivity(),
                R.layout.programlist, gallaryList);


        // Kept out of view until loadmore makes it visible.
        mFooterView = LayoutInflater.from(activity).inflate(
                R.layout.loading_view, null);
        mFooterView.setVisibility(View.GONE);

        // The footer must be added before an adapter is set on older ListView versions; here the
        // adapter arrives only later, in the first request's callback. The false flag makes the
        // footer unselectable.
        this.getListView().addFooterView(mFooterView,null,false);
        this.getListView().setOnScrollListener(this);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container,
                false);
        this.getActivity().setTitle("");
        adapt = new GalleryAdaptor(getActivity(),
                R.layout.programlist, gallaryList);
        // Requests the first batch during view creation; the list has no adapter until the
        // response is handled.
        getDataByRetrofit();



        return rootView;
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);

        String title = ((TextView) v.findViewById(R.id.textView1)).getText().toString();
        String strnews = ((TextView) v.findViewById(R.id.text)).getText().toString();
        String strImageUrl = ((TextView) v.findViewById(R.id.txtImagePath)).getText().toString();
        ImageView imgr = v.findViewById(R.id.imageView1);
        String link = ((TextView) v.findViewById(R.id.tvlink)).getText().toString();


        int[] screenLocation = new int[2];
        imgr.getLocationOnScreen(screenLocation);


        intent.putExtra("left", screenLocation[0]).
                putExtra("top", screenLocation[1]).
                putExtra("width", imgr.getWidth()).
                putExtra("height",imgr.getHeight()).
                putExtra("title", title).
                putExtra("imagepath", strImageUrl).
                putExtra("news", strnews).putExtra("flag", "2").
                putExtra("news", strnews).putExtra("link", link);

        startActivity(intent);
    }
    /**
     * Shows a cancellable progress dialog, requests the first batch and sets the list adapter in
     * the success callback.
     */
    public void getDataByRetrofit(){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new helper().url())
                .build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);

        PD = new ProgressDialog(getActivity());
        PD.setTitle("Please Wait...");
        PD.setMessage("Loading...");
        PD.setCancelable(true);
        PD.show();


        // count is 0 on the first call, so the offset sent is "0".
        cp = Integer.toString(current_page + count);

        Log.d("count", cp);
        scroll = count;
        api.getBreakingNews(cp, "7", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // If the fragment was detached during the request, nothing is updated.
                if (getActivity() == null) {
                    return;
                }

                try {
                    // Reads just the first line of the body, so the whole JSON object with its
                    // "news" array must be on that line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    String resp = reader.readLine();
                    JSONObject jObj = new JSONObject(resp);
                    JSONArray details = jObj.getJSONArray("news");

                    for (int i=0;i<details.length();i++) {
                        JSONObject c = details.getJSONObject(i);
                        strtitle = c.getString("ntitle");
                        strid = c.getString("nid");
                        strimage=c.getString("image");
                        strimageg=c.getString("guid");

                        // A missing ntitle, nid, image, guid or ncontent key throws and stops the
                        // loop; the entries added before it remain, and count includes them.
                        gallaryList.add(new GalleryPojo(strid, strtitle, strimage, "strimageg", c.getString("ncontent"), "art",strimageg));
                        Log.d("strimage", strimage);
                        count++;
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                // This is reached after a caught parse error as well, so the dialog closes and the
                // adapter is attached with whatever was added.
                PD.dismiss();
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
     * Requests the batch after the entries already loaded and appends it. For example, after 10
     * entries have been added, count is 10 and "10" is sent as the offset.
     */
    public void loadmore(){


        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(new helper().url())
                .build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);

        cp = Integer.toString(current_page + count);
        mFooterView.setVisibility(View.VISIBLE);


        Log.d("count", cp);
        scroll = count;
        api.getBreakingNews(cp, "7", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // If the array is empty or no id is read before parsing stops, check keeps the
                // empty literal and the adapter is not refreshed.
                String check="";
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    String resp = reader.readLine();
                    JSONObject jObj = new JSONObject(resp);
                    JSONArray details = jObj.getJSONArray("news");

                    for (int i=0;i<details.length();i++) {
                        JSONObject c = details.getJSONObject(i);
                        strtitle = c.getString("ntitle");
                        strid = c.getString("nid");
                        strimage=c.getString("image");
                        strimageg=c.getString("guid");
                        check = c.getString("id");

                        gallaryList.add(new GalleryPojo(strid, strtitle, strimage, "strimageg", c.getString("ncontent"), "art",strimageg));
                        Log.d("strimage", strimage);
                        count++;
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                if(check!="") {
                    adapt.notifyDataSetChanged();
                }
                // Resetting the flag allows the next end-of-list event to fetch again.
                loadingMore = false;
                //Hide the loading footer after adding
                mFooterView.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {

                if (getActivity() == null) {
                    return;
                }
                // Resetting loadingMore here means a failed fetch can be retried by scrolling to
                // the end again.
                loadingMore = false;
                mFooterView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The end check runs on scroll-state changes only, using positions saved by onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        isScrollCompleted();

    }

    /**
     * Stores positions without starting a request, so nothing loads until the list becomes idle.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

    }



    /**
     * The total count includes the footer. With 10 rows plus the footer the total is 11, so a view
     * with first 5 and visible 6 reaches 5 + 6 = 11, and a fetch starts if the list is idle, shows
     * at least one item and loadingMore is false.
     */
    private void isScrollCompleted() {
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && this.totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount) && !loadingMore) {
            loadingMore = true;
            //Load more articles
            loadmore();
        }
    }



}
