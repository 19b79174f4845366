/*
 * Shows live TV channels as a three-column grid that is filled page by page from a JSON endpoint.
 * initViews binds the views and makes the first request when the network check passes. It also
 * adds a scroll listener and a pull-to-refresh listener, and both of them call loadPage. loadPage
 * appends the page number to the base URL and sends a GET request. Its success callback appends
 * parsed items to the items list shown by the adapter, and its error callback either shows the
 * empty state or rolls the page counter back. The page, loading and pendingRequest fields carry
 * state between the listeners and the request callbacks.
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
import com.dalbelia.tv.adapter.LiveTvAdapter;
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

public class LiveTvFragment extends Fragment {

    /**
     * Bottom spinner shown only for scroll-triggered loads. The first load shows the shimmer
     * instead.
     */
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private AdView adView;
    /**
     * This is the last page number requested, not the last one received. It is advanced before the
     * request goes out, and stepped back if that request fails.
     */
    private int page = 1;
    private String pendingUrl = null;
    /** The last request sent, cancelled by a refresh so that a late answer adds nothing. */
    private JsonArrayRequest pendingRequest;
    private LiveTvAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set by the scroll listener before it sends a request, and cleared by either callback. While
     * it is true, further bottom-of-list scroll events send nothing. The first load and refresh
     * loads do not set it.
     */
    private boolean loading = false;
    /**
     * Empty-state layout holding emptyText. It is shown on a first-page failure or when offline,
     * and hidden at the start of a refresh.
     */
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyText;
    /**
     * The list handed to the adapter. Responses append to it and a refresh clears it, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<MediaItem> items = new ArrayList<>();
    private ApiEndpoints endpoints;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Builds the URL by plain string concatenation, so base B and page 3 give B3, then queues a
     * GET that expects a JSON array. The page parameter shadows the field, so the error callback
     * reads the field through LiveTvFragment.this.
     */
    private void loadPage(final String urlstring, int page){
        String url;

            url=urlstring+String.valueOf(page);


        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Every spinner and the shimmer are cleared before parsing, so they stop
                        // even when no element parses.
                        swipeRefresh.setRefreshing(false);
                        loading = false;
                        progressBar.setVisibility(View.GONE);

                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        // An empty array adds nothing but still ends the load, so the next bottom
                        // scroll asks for the following page.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // getString throws when a key is missing. The catch skips only
                                // that element, and because add comes last, no partly filled item
                                // enters the list.
                                JSONObject item = jsonArray.getJSONObject(i);
                                MediaItem mediaItem = new MediaItem();
                                mediaItem.setImageUrl(item.getString("poster_url"));
                                mediaItem.setTitle(item.getString("tv_name"));
                                mediaItem.setType("tv");
                                mediaItem.setId(item.getString("live_tv_id"));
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
                swipeRefresh.setRefreshing(false);
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                // Only a failed first page shows the empty-state layout. A failed later page keeps
                // the items already shown, and the next scroll asks for it again.
                if (LiveTvFragment.this.page == 1) coordinatorLayout.setVisibility(View.VISIBLE);
                else LiveTvFragment.this.page--;
            }
        });

        pendingRequest = arrayRequest;
        // A new request queue is created on each call from the fragment's context.
        Volley.newRequestQueue(getContext()).add(arrayRequest);

    }

    /**
     * Called from onViewCreated. It configures the grid, registers the scroll and refresh
     * listeners, starts the first load or shows the offline state, and requests a banner ad.
     */
    private void initViews(View view){
        adView=view.findViewById(R.id.adView);
        endpoints=new ApiEndpoints();
        shimmerLayout = view.findViewById(R.id.shimmer_view_container);
        shimmerLayout.startShimmer();
        progressBar=view.findViewById(R.id.item_progress_bar);
        swipeRefresh=view.findViewById(R.id.swipe_layout);
        coordinatorLayout=view.findViewById(R.id.coordinator_lyt);
        emptyText=view.findViewById(R.id.tv_noitem);
        recyclerView=view.findViewById(R.id.recyclerView);
        // Three columns. The spacing decoration is given the same count and a 12 dp gap converted
        // to pixels.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, DisplayUtils.dpToPx(getActivity(), 12), true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        adapter=new LiveTvAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        // load the next page once the list can't scroll further down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list sits at its bottom. This is
                // checked on every scroll state change, so the loading flag is what stops repeat
                // requests.
                if(!recyclerView.canScrollVertically(1)){
                    if(!loading){
                        // The counter rises before sending, for example from 1 to 2 on the first
                        // scroll load. If that request fails, the error callback lowers it back to
                        // 1.
                        page++;
                        loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadPage(endpoints.getLiveTvUrl(), page);

                    }
                }
            }
        });
        NetworkChecker network = new NetworkChecker(getContext());
        // The shimmer started above keeps running until a request callback or the offline branch
        // hides it.
        if (network.isNetworkAvailable()) loadPage(endpoints.getLiveTvUrl(), page);
        else {
            emptyText.setText(getString(R.string.no_internet));
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coordinatorLayout.setVisibility(View.GONE);
                // Page is set to 1 before the new request, so the error callback treats a failure
                // of this reload as a first-page failure.
                page = 1;
                if (pendingRequest != null) pendingRequest.cancel();
                // Clearing after the cancel and before loadPage means the new first page fills an
                // empty list.
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                NetworkChecker network = new NetworkChecker(getContext());
                if (network.isNetworkAvailable()) loadPage(endpoints.getLiveTvUrl(), page);
                else {
                    emptyText.setText(getString(R.string.no_internet));
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    // No request is sent in this branch, so no callback will stop the refresh
                    // spinner. It is stopped here instead.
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
        // Inflated with a null parent, and the returned view is attached by the fragment manager.
        return inflater.inflate(R.layout.fragment_livetv, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.live_tv));
        // Runs after inflation, because initViews looks every view up in the inflated layout.
        initViews(view);
    }
}
