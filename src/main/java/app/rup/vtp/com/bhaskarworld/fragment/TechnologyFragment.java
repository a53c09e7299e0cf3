/*
 * Shows a paged list of news items and loads further pages as the user scrolls to the bottom.
 * onCreateView starts the first request, and its callback fills the shared gallaryList and
 * installs the adapter. onActivityCreated adds a hidden loading footer and registers the fragment
 * as scroll listener. onScroll records the visible range and onScrollStateChanged checks it,
 * calling loadmore when the list comes to rest at its last row; loadingMore keeps only one such
 * request in flight. Both requests send count, the number of items parsed so far, as the offset,
 * so each page starts after the rows already held.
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

public class TechnologyFragment extends ListFragment implements AbsListView.OnScrollListener
{
    public static final String ARG_ITEM_ID = "wel_fragment";
    private static RelativeLayout bottomLayout;
    ProgressDialog PD;
    Activity activity;
    GalleryAdaptor adapt;
    Context context;
    /**
     * Backing list shared by every GalleryAdaptor built here; both request callbacks append to it,
     * so rows accumulate across pages instead of being replaced.
     */
    LinkedList<GalleryPojo> gallaryList = new LinkedList<>();
    ListView gv;
    String jsonStr1;
    String message;
    String strid, strimage, strimageg, strtitle;
    /**
     * Added to count to form the requested offset; no method of this class assigns it.
     */
    int current_page = 0;
    /**
     * Number of news items parsed from all responses so far, raised once per item after it is
     * added, and used as the offset of the next request.
     */
    int count = 0;
    int i = 0;
    int scroll = 0;
    // For Load more
    int mVisibleThreshold = 5;
    int mCurrentPage = 0;
    int mPreviousTotal = 0;
    String cp;
    private View mFooterView;
    // The current firstVisibleItem retrieved from AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int).
    int currentFirstVisibleItem = 0;
    // The current visibleItemCount retrieved from AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int).
    int currentVisibleItemCount = 0;
    // The total item count retrieved from AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int).
    int totalItemCount = 0;
    // The current state retrieved from AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int).
    int currentScrollState = 0;
    /**
     * Set just before loadmore starts and cleared in its callbacks; while true, isScrollCompleted
     * starts no further request.
     */
    boolean loadingMore = false;
    boolean mLoading = true;
    boolean mLastPage = false;
    boolean userScrolled = false;


    @Override
    /**
     * gets News items and put in listview with GalleryAdaptor
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        getActivity().setTitle("Bhaskar World");


        // Replaces the adapter made in onCreateView with one over the same gallaryList, so items
        // already appended by the first request still show.
        adapt = new GalleryAdaptor(getActivity(), R.layout.programlist, gallaryList);

        // Footer row shown only while loadmore waits for a response; it is inflated without a
        // parent view.
        mFooterView = LayoutInflater.from(activity).inflate(R.layout.loading_view, null);
        mFooterView.setVisibility(View.GONE);
        // Added as a non-selectable footer before the first callback calls setListAdapter; it
        // counts in the totalItemCount that onScroll reports, so the bottom check must reach one
        // row past the last news item.
        getListView().addFooterView(mFooterView, null, false);
        // Lets onScroll and onScrollStateChanged drive the load-more check.
        this.getListView().setOnScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /**
         * Inflate the layout for this fragment
         */
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle("");
        adapt = new GalleryAdaptor(getActivity(), R.layout.programlist, gallaryList);
        // On the first call count is 0, so the offset sent is "0"; if the view is created again,
        // count keeps its value and the request starts after the rows already held.
        getDataByRetrofit();

        return rootView;
    }

    @Override
    /**
     * send data with intent to Detail activity
     */
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        String title, text, path, link;
        // Values are read back from the clicked row's views, not from gallaryList by position, so
        // they are whatever GalleryAdaptor put into those views.
        title = ((TextView) v.findViewById(R.id.textView1)).getText().toString();
        text = ((TextView) v.findViewById(R.id.text)).getText().toString();
        path = ((TextView) v.findViewById(R.id.txtImagePath)).getText().toString();
        /**
         * use of scale animation
         */
        ImageView imageView = v.findViewById(R.id.imageView1);
        link = ((TextView) v.findViewById(R.id.tvlink)).getText().toString();

        // Screen position plus width and height of the thumbnail let the detail screen start its
        // scale animation from the tapped image.
        int[] screenLocation = new int[2];
        imageView.getLocationOnScreen(screenLocation);

        intent.putExtra("left", screenLocation[0]).putExtra("top", screenLocation[1])
                .putExtra("width", imageView.getWidth()).putExtra("height", imageView.getHeight()).putExtra("title", title)
                .putExtra("imagepath", path).putExtra("news", text).putExtra("flag", "2").putExtra("news", text)
                .putExtra("link", link);
        startActivity(intent);
    }

    /**
     * Fetches a page behind a progress dialog, appends its items, then sets the adapter on the
     * list; a new RestAdapter is built on each call.
     */
    public void getDataByRetrofit()
    {
        /**
         * Retrofit
         */
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(new helper().url())
                .build();

        RegisterAPI api = adapter.create(RegisterAPI.class);

        PD = new ProgressDialog(getActivity());
        PD.setTitle("Please Wait...");
        PD.setMessage("Loading...");
        // Cancelable, so the user can close the dialog with back; the request still continues and
        // its callback still fills the list.
        PD.setCancelable(true);
        PD.show();
        // Offset as text: with current_page 0 and no items yet it is "0"; once 12 items have been
        // parsed it is "12".
        cp = Integer.toString(current_page + count);		//current page
        Log.d("count", cp);
        scroll = count;
        // The second argument, "9", is sent unchanged with every request from this class.
        api.getBreakingNews(cp, "9", new Callback<Response>()

                {
                    @Override
                    public void success(Response result, Response response)
                    {
                        // The fragment may be detached while the request runs; without an activity
                        // the dialog and adapter are left untouched.
                        if (getActivity() == null)
                        {
                            return;
                        }

                        try
                        {
                            // Only the first line of the body is read, so the whole JSON object
                            // must arrive on one line.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            String output = reader.readLine();
                            final JSONObject jsonObjMain = new JSONObject(output);

                            // Each element of news needs ntitle, nid, image, guid and ncontent;
                            // getString throws on a missing key, and the catch below ends the loop
                            // there while keeping items already added.
                            JSONArray details = jsonObjMain.getJSONArray("news");
                            for (int i = 0; i < details.length(); i++)
                            {
                                JSONObject c = details.getJSONObject(i);
                                strtitle = c.getString("ntitle");
                                strid = c.getString("nid");
                                strimage = c.getString("image");
                                strimageg = c.getString("guid");
                                gallaryList.add(new GalleryPojo(strid, strtitle, strimage, "strimageg", c.getString("ncontent"), "art", strimageg));
                                Log.d("strimage", strimage);
                                // Counted right after the add, so count matches the items this
                                // class has appended.
                                count++;
                            }
                        } catch (Exception e)
                        {


                            e.printStackTrace();
                        }
                        // Runs whether parsing succeeded or not, so a malformed response still
                        // closes the dialog and shows whatever rows were parsed.
                        PD.dismiss();
                        setListAdapter(adapt);

                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        // Only the dialog is closed; nothing is added and count is unchanged, so
                        // the next request asks for the same offset.
                        PD.dismiss();
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }

        );
    }

    /**
     * Loads more data by increasing current page.
     */
    public void loadmore()
    {
        /**
         * Retrofit
         */
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(new helper().url())
                .build();

        RegisterAPI api = adapter.create(RegisterAPI.class);

        // Same offset rule as the first load, e.g. "18" once 18 items have been parsed.
        cp = Integer.toString(current_page + count);		//current page

        // The loading row stays visible until either callback hides it.
        mFooterView.setVisibility(View.VISIBLE);
        Log.d("count", cp);
        scroll = count;
        api.getBreakingNews(cp, "9", new Callback<Response>()

                {
                    @Override
                    public void success(Response result, Response response)
                    {
                        // Stays the literal empty string unless some item's id is read; it then
                        // gates notifyDataSetChanged below.
                        String finalResult = "";
                        try
                        {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                            String output = reader.readLine();

                            final JSONObject jsonObjMain = new JSONObject(output);

                            JSONArray details = jsonObjMain.getJSONArray("news");
                            for (int i = 0; i < details.length(); i++)
                            {

                                JSONObject c = details.getJSONObject(i);

                                strtitle = c.getString("ntitle");
                                strid = c.getString("nid");
                                strimage = c.getString("image");
                                strimageg = c.getString("guid");
                                // Read before the add, so an item without id throws here and is
                                // neither added nor counted.
                                finalResult = c.getString("id");
                                gallaryList.add(new GalleryPojo(strid, strtitle, strimage, "strimageg", c.getString("ncontent"), "art", strimageg));

                                Log.d("strimage", strimage);
                                count++;

                            }
                        } catch (Exception e)
                        {

                            e.printStackTrace();
                        }
                        // When no id was read, as with an empty news array or a response that
                        // fails before the first id, the adapter is not notified.
                        if(finalResult!="")
                        {
                            adapt.notifyDataSetChanged();
                        }
                        // Clearing the flag lets the next idle stop at the bottom start another
                        // load.
                        loadingMore = false;
                        mFooterView.setVisibility(View.GONE);

                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        // A detached fragment returns here before loadingMore is cleared and the
                        // footer hidden.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        loadingMore = false;
                        mFooterView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }

        );
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Only state changes run the bottom check, so a fling that ends at the last row triggers
        // it once the list becomes idle.
        currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Stored for isScrollCompleted; this callback starts no load itself.
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Called when AbsListView is scrolled and change to bottom position.
     */
    private void isScrollCompleted()
    {
        // True when the list is idle and its last visible position is its last row, footer
        // included; e.g. 10 rows (9 items plus footer), first visible 4 and 6 visible gives 4 + 6
        // = 10, so a load starts.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && this.totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount))
        {
            /**** To do in load more listview item when used scroll listview ****/
            if (!this.loadingMore)
            {
                this.loadingMore = true;
                loadmore();
            }
        }
    }


}
