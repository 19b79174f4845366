/*
 * Shows TV series as a three-column grid that grows page by page from a JSON endpoint. initViews
 * configures the grid and issues the first request when the network check passes. Reaching the
 * bottom of the list and pulling to refresh both call loadPage. loadPage appends the page number
 * to the base URL and sends a GET request. Its response listener adds one item per array element
 * to the list shown by the adapter, and its error listener shows the empty state or moves the page
 * counter back. The page, loading and pendingRequest fields are shared between the listeners and
 * the request callbacks.
 */
package com.dalbelia.tv.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.dalbelia.tv.R;
import com.dalbelia.tv.adapter.PosterAdapter;
import com.dalbelia.tv.utils.DisplayUtils;
import com.dalbelia.tv.utils.ApiEndpoints;
import com.dalbelia.tv.utils.NetworkChecker;
import com.dalbelia.tv.utils.GridSpacingDecoration;
import com.dalbelia.tv.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvSeriesFragment extends Fragment {

    /**
     * Spinner shown for scroll-triggered loads. The first load and refresh rely on the shimmer and
     * the refresh spinner.
     */
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private AdView adView;
    /**
     * This is the number of the last page requested. It is raised before each scroll-triggered
     * request is sent, and lowered again if that request fails.
     */
    private int page = 1;
    private String pendingUrl = null;
    /** The last request sent, cancelled by a refresh so that a late answer adds nothing. */
    private JsonArrayRequest pendingRequest;
    private PosterAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Raised by the scroll listener and cleared by both callbacks. Scroll events while it is true
     * send no request.
     */
    private boolean loading = false;
    /**
     * Holds emptyText. It is shown on a first-page failure or when offline, and hidden by a
     * refresh or a scroll load.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyText;
    /**
     * The list passed to the adapter. It grows with each response and is emptied by a refresh, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<MediaItem> items = new ArrayList<>();
    private ApiEndpoints endpoints;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * The URL is the base string with the page number appended, so base B and page 4 give B4. The
     * page parameter shadows the field of the same name.
     */
    private void loadPage(final String urlstring, int page){
        String url;
        url=urlstring+String.valueOf(page);


        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Loading state and every indicator are reset before parsing, so they
                        // clear even if no element parses.
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        // An empty array still ends the load, and the next scroll at the bottom
                        // asks for the next page number.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // getString throws on a missing key. Only that element is dropped,
                                // and because add runs last, no partial item reaches the list.
                                JSONObject item = jsonArray.getJSONObject(i);
                                MediaItem mediaItem = new MediaItem();
                                mediaItem.setImageUrl(item.getString("thumbnail_url"));
                                mediaItem.setTitle(item.getString("title"));
                                // Each item is tagged with the type string "tvseries".
                                mediaItem.setType("tvseries");
                                mediaItem.setId(item.getString("videos_id"));
                                items.add(mediaItem);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // The field is checked, not the argument. Only a first-page failure shows the
                // empty-state layout, and items from earlier pages stay visible. A failed later
                // page is asked for again on the next scroll.
                if (TvSeriesFragment.this.page == 1) coordinatorLayout.setVisibility(View.VISIBLE);
                else TvSeriesFragment.this.page--;
            }
        });

        pendingRequest = arrayRequest;
        // A fresh request queue is built from the fragment's context on every call.
        Volley.newRequestQueue(getContext()).add(arrayRequest);

    }
    /**
     * Called from onViewCreated. It binds the views, sets up the grid and the two listeners,
     * starts the first load or the offline state, and loads the banner ad.
     */
    private void initViews(View view){
        endpoints = new ApiEndpoints();
        adView=view.findViewById(R.id.adView);
        progressBar=view.findViewById(R.id.item_progress_bar);

        shimmerLayout = view.findViewById(R.id.shimmer_view_container);
        shimmerLayout.startShimmer();

        swipeRefresh=view.findViewById(R.id.swipe_layout);
        coordinatorLayout=view.findViewById(R.id.coordinator_lyt);
        emptyText=view.findViewById(R.id.tv_noitem);
        recyclerView=view.findViewById(R.id.recyclerView);
        // Three columns, matched by the count given to the spacing decoration, with a 12 dp gap
        // converted to pixels.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, DisplayUtils.dpToPx(getActivity(), 12), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        adapter=new PosterAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);

        // load the next page once the list can't scroll further down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // False-to-scroll means the bottom has been reached. The loading flag keeps
                // repeated state changes there from sending more than one request.
                if(!recyclerView.canScrollVertically(1)){
                    if(!loading){
                        // Any empty-state layout from an earlier failure is hidden before the next
                        // page is asked for.
                        coordinatorLayout.setVisibility(View.GONE);
                        // Raised before sending, so the first scroll load requests page 2. If it
                        // fails, the error listener sets it back to 1.
                        page++;
                        loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadPage(endpoints.getTvSeriesUrl(), page);
                    }
                }
            }
        });
        NetworkChecker network = new NetworkChecker(getContext());
        // When the request goes out, the shimmer started above stays on until a callback hides it.
        if (network.isNetworkAvailable()) loadPage(endpoints.getTvSeriesUrl(), page);
        else {
            emptyText.setText(getResources().getString(R.string.no_internet));

            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);

            coordinatorLayout.setVisibility(View.VISIBLE);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset first, so a failure of this reload is handled as a first-page failure and
                // shows the empty state.
                page = 1;
                if (pendingRequest != null) pendingRequest.cancel();
                coordinatorLayout.setVisibility(View.GONE);
                // Emptied after the cancel and before the reload, so the new page 1 fills an empty
                // list.
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                NetworkChecker network = new NetworkChecker(getContext());
                if (network.isNetworkAvailable()) loadPage(endpoints.getTvSeriesUrl(), page);
                else {
                    emptyText.setText(getResources().getString(R.string.no_internet));

                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    // Offline, no request callback will stop the refresh spinner, so it is stopped
                    // here.
                    swipeRefresh.setRefreshing(false);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. The fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_tvseries, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.tv_series));
        // Runs after the layout is inflated, because initViews finds every view in it.
        initViews(view);
    }

}
