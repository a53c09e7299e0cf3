/*
 * Shows one news category as a list that grows as the user scrolls. onCreateView starts the first
 * request through getDataByRetrofit, whose reply fills gallaryList and installs the adapter, while
 * onActivityCreated adds a loading footer and registers the fragment as scroll listener. onScroll
 * records positions and onScrollStateChanged checks them; when the list rests at its end, loadmore
 * fetches the next page, appends to the same gallaryList and refreshes the adapter. Both requests
 * use count, the number of items parsed so far, as the offset, and a tapped row's texts are
 * forwarded to NewsDetailActivity.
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

public class DistrictFragment extends ListFragment implements
        AbsListView.OnScrollListener {
    public static final String ARG_ITEM_ID = "wel_fragment";
    /**
     * Loading row shown below the list while loadmore runs.
     */
    private View mFooterView;
    private static RelativeLayout bottomLayout;

    Activity activity;




    ListView gv;
    GalleryAdaptor adapt;
    /**
     * Backing list shared by every GalleryAdaptor built here; both replies append to it, so it
     * grows across pages and is never cleared.
     */
    LinkedList<GalleryPojo> gallaryList = new LinkedList<GalleryPojo>();
    String strid, strtitle, strimage,strimageg, message;
    ProgressDialog PD;
    String jsonStr1;
    Context context;
    /**
     * count is incremented once per parsed news item and, added to current_page (which stays 0
     * here), becomes the limitvalue offset of the next request: after a first page of 10 items the
     * next call sends "10".
     */
    int current_page =0, count = 0 ,scroll=0;
    int i;
    int mVisibleThreshold = 5;
    int mCurrentPage = 0, mPreviousTotal = 0;

    /**
     * Latest values from onScroll, kept for isScrollCompleted, which runs from
     * onScrollStateChanged where these values are not passed.
     */
    int currentFirstVisibleItem = 0, currentVisibleItemCount = 0, totalItemCount = 0;
    int currentScrollState = 0;
    String cp;

    /**
     * loadingMore blocks a second page request while one is running. isScrollCompleted sets it,
     * and it is cleared when loadmore's reply or its failure arrives.
     */
    boolean loadingMore = false, mLoading = true, mLastPage = false;

    boolean userScrolled;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so it replaces the adapter built there with a new one over the
        // same gallaryList; the first reply installs whichever instance adapt holds when it
        // arrives.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        getActivity().setTitle("Daily Bulletin");
        adapt = new GalleryAdaptor(getActivity(), R.layout.programlist, gallaryList);
        mFooterView = LayoutInflater.from(activity)
                .inflate(R.layout.loading_view, null);
        mFooterView.setVisibility(View.GONE);
        // Passing false for isSelectable keeps footer taps from reaching onListItemClick.
        getListView().addFooterView(mFooterView, null, false);
        getListView().setOnScrollListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container,
                false);
        getActivity().setTitle("");

        adapt = new GalleryAdaptor(getActivity(), R.layout.programlist, gallaryList);
        // The request is asynchronous, so the view is returned at once and filled when the reply
        // arrives.
        getDataByRetrofit();
        return rootView;
    }



    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        // Reads the row's data back from its TextViews, including the image path and link that
        // GalleryAdaptor wrote there, rather than from gallaryList.
        String title = ((TextView) v.findViewById(R.id.textView1))
                .getText().toString();

        String news = ((TextView) v.findViewById(R.id.text))
                .getText().toString();
        String image = ((TextView) v.findViewById(R.id.txtImagePath))
                .getText().toString();
        ImageView imageView = v.findViewById(R.id.imageView1);

        String link_url = ((TextView) v.findViewById(R.id.tvlink))
                .getText().toString();


        // The thumbnail's on-screen position and size are sent along with the texts.
        int[] screenLocation = new int[2];
        imageView.getLocationOnScreen(screenLocation);

        //pass all the values to NewsDetailActivity
         intent.putExtra("left", screenLocation[0])
                .putExtra("top", screenLocation[1])
                .putExtra("width", imageView.getWidth())
                .putExtra("height", imageView.getHeight())
                .putExtra("title", title)
                .putExtra("imagepath", image)
                .putExtra("news", news)
                .putExtra("flag", "2")
                .putExtra("news",news)
                .putExtra("link",link_url);

        startActivity(intent);
    }


    /**
     * Builds a new RestAdapter on each call and shows a cancelable progress dialog until the first
     * page arrives or fails.
     */
    public void getDataByRetrofit() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                new helper().url()).build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);
        PD = new ProgressDialog(getActivity());
        PD.setTitle("Please Wait...");
        PD.setMessage("Loading...");
        PD.setCancelable(true);
        PD.show();
        // On the first call count is 0, so the offset sent is "0"; a later call would continue
        // from the items already loaded.
        cp=Integer.toString(current_page+count);
        Log.d("count",cp);
        scroll=count;
        api.getBreakingNews(cp, "3",
                new Callback<Response>() {

                    @Override
                    public void success(Response result, Response response) {
                        // The fragment may be detached before the reply arrives; with no activity
                        // there is no context for the dialog, list or Toast, so the reply is
                        // dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        try {

                            //converting reponse to string
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    result.getBody().in()));

                            // Only the first line of the body is read, so the whole JSON object,
                            // with its "news" array, must arrive on one line.
                            String output = reader.readLine();

                            //store in json array nd make all the values in arraylist
                            JSONObject JO = new JSONObject(
                                    output);
                            JSONArray details = JO.getJSONArray("news");
                            for (int i = 0; i < details.length(); i++) {
                                JSONObject c = details.getJSONObject(i);
                                strtitle = c.getString("ntitle");
                                strid = c.getString("nid");
                                strimage = c.getString("image");
                                strimageg = c.getString("guid");
                                gallaryList.add(new GalleryPojo(strid,
                                        strtitle, strimage,"strimageg",c.getString("ncontent"),"art",strimageg));

                                Log.d("strimage", strimage);
                                // count grows only after an item is added, so if a field is
                                // missing the loop ends in the catch and the offset counts just
                                // the items kept before it.
                                count++;


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // DATA TO ADAPTER
                        PD.dismiss();
                        // Runs after a parse failure too, showing whatever items were added before
                        // the error.
                        setListAdapter(adapt);

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        if (getActivity() == null) {
                            return;
                        }
                        PD.dismiss();
                        Toast.makeText(getActivity(), error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                });


    }
    /**
     * Fetches the next page with the same query as getDataByRetrofit, but shows the list footer
     * instead of a dialog and appends to the list already on screen.
     */
    public void loadmore() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                new helper().url()).build();
        RegisterAPI api = restAdapter.create(RegisterAPI.class);
        cp=Integer.toString(current_page+count);
        mFooterView.setVisibility(View.VISIBLE);
        Log.d("count",cp);
        scroll=count;
        api.getBreakingNews(cp, "3",
                new Callback<Response>() {

                    @Override
                    public void success(Response result, Response response) {
                        // check is reassigned only when an item's id is read, so the adapter is
                        // refreshed just for pages that yielded at least one item.
                        String check="";
                        try {

                            //converting reponse to string
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    result.getBody().in()));

                            String output = reader.readLine();

                            //store in json array nd make all the values in arraylist
                            JSONObject JO = new JSONObject(
                                    output);
                            JSONArray details = JO.getJSONArray("news");
                            for (int i = 0; i < details.length(); i++) {
                                JSONObject c = details.getJSONObject(i);
                                strtitle = c.getString("ntitle");
                                strid = c.getString("nid");
                                strimage = c.getString("image");
                                strimageg = c.getString("guid");
                                check = c.getString("id");
                                gallaryList.add(new GalleryPojo(strid,
                                        strtitle, strimage,"strimageg",c.getString("ncontent"),"art",strimageg));
                                Log.d("strimage", strimage);
                                count++;


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // gallaryList backs the adapter, so the new items are already in it
                        if(check!=""){
                            adapt.notifyDataSetChanged();
                        }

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
                        Toast.makeText(getActivity(), error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                });


    }





    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a state change triggers the end-of-list check, so loading starts when a scroll
        // comes to rest, not while it is moving.
        currentScrollState = scrollState;
        isScrollCompleted();



    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

    }

    // loads the next page once the list rests at its last item
    private void isScrollCompleted() {
        // The footer counts in totalItemCount, so the test holds when the last row, the footer, is
        // visible: with first item 12, 8 visible and 20 in total, 12 + 8 = 20 starts a load. The
        // first condition skips states where no row is visible.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && this.totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount)) {
            if (!loadingMore) {
                loadingMore = true;
                loadmore();
            }
        }
    }

}
