/*
 * Shows movies as a three-column grid loaded page by page from a JSON endpoint. initViews sets up
 * the grid and starts the first request when the network check passes. Scrolling to the bottom and
 * pulling to refresh both go through loadPage. loadPage appends the page number to the base URL
 * and sends a GET request. Its success lambda turns each array element into a movie item in the
 * list shown by the adapter, and its failure lambda shows the empty state or steps the page back.
 * The page, loading and pendingRequest fields link the listeners to the request callbacks.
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

public class MoviesFragment extends Fragment {
    /**
     * Shown only while a scroll-triggered page loads. The first load uses the shimmer.
     */
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * page is the last page asked for, not the last received. A scroll load raises it before
     * sending, and a failure lowers it again.
     */
    private int page = 1, initialOffset=0;
    private String pendingUrl = null;
    /** The last request sent, cancelled by a refresh so that a late answer adds nothing. */
    private JsonArrayRequest pendingRequest;
    private PosterAdapter adapter;
    private AdView adView;
    private RecyclerView recyclerView;
    /**
     * True from a scroll-triggered send until either callback runs. It blocks a second scroll load
     * in the meantime.
     */
    private boolean loading = false;
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyText;
    /**
     * The list passed to the adapter. Responses append to it and a refresh empties it, each
     * followed by notifyDataSetChanged.
     */
    private List<MediaItem> items = new ArrayList<>();
    private ApiEndpoints endpoints;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Concatenates the base URL and the page number, so base B with page 2 gives B2. The page
     * parameter hides the field, so the failure lambda uses MoviesFragment.this.page.
     */
    private void loadPage(final String urlstring, int page){
        String url;

        url=urlstring+String.valueOf(page);

        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET,
                url, null,
                jsonArray -> {
                    // State is reset before parsing, so the spinners and shimmer stop even if
                    // every element is malformed.
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // An empty response adds nothing, and the next bottom scroll requests the page
                    // after it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // A missing key makes getString throw. Only that element is skipped,
                            // and add runs last, so nothing half-built is added.
                            JSONObject item = jsonArray.getJSONObject(i);
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setImageUrl(item.getString("thumbnail_url"));
                            mediaItem.setTitle(item.getString("title"));
                            // Each item is tagged with the type string "movie".
                            mediaItem.setType("movie");
                            mediaItem.setId(item.getString("videos_id"));
                            items.add(mediaItem);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }, volleyError -> {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            loading = false;
            progressBar.setVisibility(View.GONE);
            // The empty-state layout appears only when the first page fails. Later failures leave
            // loaded items in place, and the next scroll asks for that page again.
            if (MoviesFragment.this.page == 1) coordinatorLayout.setVisibility(View.VISIBLE);
            else MoviesFragment.this.page--;
        });

        pendingRequest = arrayRequest;
        // Each call builds its own request queue from the fragment's context.
        Volley.newRequestQueue(getContext()).add(arrayRequest);




    }

    /**
     * Invoked from onViewCreated. It binds views, sets up the grid and both listeners, makes the
     * first request or shows the offline view, and loads the banner ad.
     */
    private void initViews(View v){
        endpoints = new ApiEndpoints();
        adView=v.findViewById(R.id.adView);
        progressBar=v.findViewById(R.id.item_progress_bar);
        shimmerLayout = v.findViewById(R.id.shimmer_view_container);
        shimmerLayout.startShimmer();
        swipeRefresh=v.findViewById(R.id.swipe_layout);
        coordinatorLayout=v.findViewById(R.id.coordinator_lyt);
        emptyText=v.findViewById(R.id.tv_noitem);
        recyclerView=v.findViewById(R.id.recyclerView);
        // The span count of 3 is repeated in the spacing decoration, together with a 12 dp gap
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
                // True only when the list cannot scroll further down. Since every scroll state
                // change lands here, the loading check keeps it to one request at a time.
                if(!recyclerView.canScrollVertically(1)){
                    if(!loading){
                        // A scroll load hides any empty-state layout left from an earlier failure
                        // before it sends.
                        coordinatorLayout.setVisibility(View.GONE);
                        // Raised before sending, so the first scroll load asks for page 2. If it
                        // fails, the failure lambda drops it back to 1.
                        page++;
                        loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadPage(endpoints.getMoviesUrl(), page);
                    }
                }
            }
        });
        NetworkChecker network = new NetworkChecker(getContext());
        // On success, the shimmer started above stays on until a callback hides it.
        if (network.isNetworkAvailable()) loadPage(endpoints.getMoviesUrl(), page);
        else {
            emptyText.setText(getResources().getString(R.string.no_internet));
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coordinatorLayout.setVisibility(View.GONE);
                // Reset before the new request, so a failure of this reload counts as a first-page
                // failure and shows the empty state.
                page = 1;
                if (pendingRequest != null) pendingRequest.cancel();
                // Cleared after the cancel and before the reload, so page 1 is added to an empty
                // list.
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                NetworkChecker network = new NetworkChecker(getContext());
                if (network.isNetworkAvailable()) loadPage(endpoints.getMoviesUrl(), page);
                else {
                    emptyText.setText(getResources().getString(R.string.no_internet));
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    // Offline, no callback will run, so the refresh spinner is stopped here.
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
        // The view is inflated without a parent and attached by the fragment manager.
        return inflater.inflate(R.layout.fragment_movies, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.movie));
        // initViews needs the inflated view, so it runs here once creation is done.
        initViews(view);
    }
}
