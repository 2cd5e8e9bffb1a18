/*
 * Shows a home list that mixes one newest video with shuffled playlist cards, and turns the same
 * RecyclerView into a suggestion list while the toolbar search is open. Two background tasks fill
 * the shared videoList. The playlist task reaches onRecipesLoaded, and the search ordered by
 * "date" reaches onSuggestionsLoaded, which puts the newest video at index 0 through
 * addLatestVideo. Suggestions come from Volley POST requests, tagged so that a newer request
 * cancels the older one. The searchViewOpen flag decides whether a finished load may take over the
 * RecyclerView. The list survives recreation through the ViewModel, and the flags, page token and
 * suggestions survive through the Bundle.
 */
package com.branozo.gujaratirasoi;

import android.app.SearchManager;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.branozo.gujaratirasoi.VideoCallbacks.LatestVideoListener;
import com.branozo.gujaratirasoi.VideoCallbacks.RecipesListener;
import com.branozo.gujaratirasoi.VideoCallbacks.SuggestionsListener;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuScreen extends AppCompatActivity implements SuggestionsListener, LatestVideoListener, RecipesListener
{
    private LinearLayout buttonPanel;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Shared by both loads: addLatestVideo inserts a VideoItem at index 0 and onRecipesLoaded
     * appends PlaylistCard objects, which the span lookup and the shuffle rely on.
     */
    private List<Object> videoList;
    private RequestQueue requestQueue;
    /**
     * Every task started is recorded here, so a new load or a configuration change can cancel the
     * earlier ones; cancelled tasks stay in the lists.
     */
    List<DataLoader.PlaylistsTask> playlistTasks;
    List<DataLoader.OrderedSearchTask> latestTasks;
    private DataListViewModel viewModel;
    /**
     * Grid or linear manager for the home list, rebuilt by createLayoutManager;
     * searchLayoutManager replaces it while search is open, and the collapse listener puts it
     * back.
     */
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.LayoutManager searchLayoutManager;
    private Keys keys;
    /**
     * True when the list on screen is the top-search list rather than typed-query suggestions; it
     * decides whether the top_search_title header is visible.
     */
    private boolean topSuggestionsLoaded = false;
    private boolean searchViewOpen = false;
    /**
     * Suggestions last shown, either top ones or those for a typed query; saved as JSON across
     * recreation and reused by loadTopSuggestions instead of a new request.
     */
    private JSONArray suggestionsArray;
    /**
     * Top suggestions from the server, kept apart so that collapsing search can put them back into
     * suggestionsArray.
     */
    private JSONArray topSuggestionsArray;
    /**
     * searchText is the raw query text restored into the SearchView; lastQuery is the normalized
     * text of the last suggestion request, used to skip repeats.
     */
    private String searchText,lastQuery;
    private VideoItem pendingVideo = null;
    RecyclerView.Adapter videoAdapter;
    RecyclerView.Adapter suggestionAdapter;

    /**
     * Set once a newest video is in videoList; createLayoutManager reads it to make position 0
     * span the full row.
     */
    private boolean latestLoaded;
    /**
     * Page token of the last date-ordered result page, used to move past a live entry and saved
     * across recreation.
     */
    private String nextPageToken;

    private FirebaseAnalytics analytics;

    /**
     * Turns a Volley failure into one long toast; both suggestion requests use it from their error
     * listeners.
     */
    private void showVolleyError(VolleyError error)
    {
        // Error types not matched below, such as an auth or parse failure, show the general error.
        String message = getString(R.string.unexpected_app_error);
        if(error instanceof NetworkError)
            message = getString(R.string.internet_connection_error);
        else if(error instanceof ServerError)
            message = getString(R.string.server_down_error);
        else if(error instanceof TimeoutError)
            message = getString(R.string.connection_timeout_error);
        Toast.makeText(getBaseContext(),message, Toast.LENGTH_LONG).show();
    }

    private void loadLatestRecipes(String pageToken)
    {
        // Every earlier date-ordered task is cancelled before a new one starts.
        for(int i=0;i<latestTasks.size();i++)
            latestTasks.get(i).cancel(true);
        DataLoader.OrderedSearchTask searchTask;
        // null is passed for a fresh load; onSuggestionsLoaded passes nextPageToken here to move
        // past a live or upcoming entry.
        if(pageToken!=null)
            searchTask = new DataLoader.OrderedSearchTask(this,"date",pageToken,1L);
        else
            searchTask = new DataLoader.OrderedSearchTask(this,"date",null,1L);

        // The listener is set before execute so the result reaches this activity's callbacks.
        searchTask.listener = this;
        latestTasks.add(searchTask);
        searchTask.execute(this);
    }

    /**
     * The id and snippet come from one search result; a missing field throws JSONException, which
     * onSuggestionsLoaded catches and reports with a toast.
     */
    private void addLatestVideo(JSONObject jsonObject,JSONObject snippet) throws JSONException {
        String videoID = jsonObject.getJSONObject("id").getString("videoId");
        String title = snippet.getString("title");
        String thumbnailURL = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");

        VideoItem video = new VideoItem(videoID, title, thumbnailURL);
        // latestLoaded must be set before createLayoutManager below, or the new manager would lack
        // the span lookup that widens position 0.
        latestLoaded =true;
        // Index 0 is where the full-width span and the shuffle in onRecipesLoaded expect the
        // newest video; any playlist cards already loaded shift right by one.
        videoList.add(0, video);
        // A new adapter over the same list is built, and its listener field is set so it can
        // report a chosen newest video back to this activity.
        videoAdapter = new HomeAdapter(this, videoList);
        ((HomeAdapter)videoAdapter).latestVideoListener = this;
        layoutManager = createLayoutManager();
        // While search is open, the new adapter and layout manager are only stored; the collapse
        // listener attaches them.
        if (!searchViewOpen)
        {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(videoAdapter);
            recyclerView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    private void loadTopSuggestions()
    {
        // A cached array, restored from the Bundle or kept from an earlier request, is shown
        // without a network call; it may hold typed-query suggestions, so topSuggestionsLoaded
        // decides whether the header shows.
        if(suggestionsArray!=null)
        {
            suggestionAdapter = new SuggestionAdapter(getBaseContext(), suggestionsArray);
            if (suggestionAdapter.getItemCount() > 0)
            {
                // With search closed the adapter is built but not attached.
                if(searchViewOpen)
                {
                    recyclerView.setAdapter(suggestionAdapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (topSuggestionsLoaded)
                        findViewById(R.id.top_search_title).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.top_search_title).setVisibility(View.GONE);
                }
            }
            else
            {
                Toast.makeText(getBaseContext(), R.string.unexpected_app_error, Toast.LENGTH_LONG).show();

            }
        }
        else
        {
            // With no cached array, the top-search URL is POSTed with the server key as its single
            // parameter; the JSON reply must carry a success status and a suggestion array.
            StringRequest topSearchRequest = new StringRequest(Request.Method.POST, keys.fetchTopSearchUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response)
                {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Volley delivers the reply on the main thread, so views can be changed
                        // here; any status other than success gives the server-down toast.
                        if(jsonObject.getString(getString(R.string.top_search_response_result_param)).equals(getString(R.string.success_response_status)))
                        {
                            topSuggestionsArray = jsonObject.getJSONArray(getString(R.string.top_search_response_suggestions_param));
                            // Both fields get the same array: topSuggestionsArray keeps it for the
                            // collapse listener, and suggestionsArray keeps it for reuse and
                            // saving.
                            suggestionsArray = topSuggestionsArray;
                            // An empty array is still stored, but nothing is shown and no toast
                            // appears.
                            if (suggestionsArray.length() > 0)
                            {
                                suggestionAdapter = new SuggestionAdapter(getBaseContext(), suggestionsArray);
                                if (suggestionAdapter.getItemCount() > 0)
                                {
                                    if(searchViewOpen)
                                    {
                                        recyclerView.setAdapter(suggestionAdapter);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        findViewById(R.id.top_search_title).setVisibility(View.VISIBLE);
                                    }
                                    // Set even with search closed, so a later expand takes the
                                    // cached path and shows the header.
                                    topSuggestionsLoaded = true;
                                }
                                else
                                {
                                    Toast.makeText(getBaseContext(), R.string.unexpected_app_error, Toast.LENGTH_LONG).show();
                                    Log.d("MenuScreen", "Search Adapter Empty");
                                }
                            }
                        }
                        else
                            Toast.makeText(getBaseContext(), R.string.server_down_error, Toast.LENGTH_LONG).show();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        Log.d("MenuScreen", "JSON Parsing Error");
                        Toast.makeText(getBaseContext(), R.string.unexpected_app_error, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showVolleyError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put(getString(R.string.search_param_1),keys.fetchServerKey());
                    return params;
                }
            };
            // Cancelling by tag before adding drops any earlier top-search request; typing a query
            // also cancels this tag, so a late reply cannot replace typed suggestions.
            topSearchRequest.setTag(getString(R.string.request_queue_top_search_tag));
            requestQueue.cancelAll(getString(R.string.request_queue_top_search_tag));
            try
            {
                requestQueue.add(topSearchRequest);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.unexpected_app_error, Toast.LENGTH_LONG).show();
                Log.d("MenuScreen", "Request Queue Add Fail");
            }
        }
    }

    private void loadPlaylist()
    {
        // Puts the screen into its loading state before the task starts; onRecipesLoaded later
        // hides the progress bar and shows either the list or the failure layout.
        findViewById(R.id.internet_failure_layout).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Earlier playlist tasks are cancelled, and the new one is recorded so it can be cancelled
        // later.
        for(int i=0;i<playlistTasks.size();i++)
            playlistTasks.get(i).cancel(true);
        DataLoader.PlaylistsTask task = new DataLoader.PlaylistsTask(this);
        task.listener = this;
        playlistTasks.add(task);
        task.execute(this);
    }
    @Override
    public void onLatestVideoSelected(VideoItem video)
    {
        // The video's id, title and thumbnail URL travel as extras whose keys come from string
        // resources, so VideoPlayer must read the same keys.
        Intent intent = new Intent(MenuScreen.this, VideoPlayer.class);
        intent.putExtra(getString(R.string.video_id_extra_for_video_player), video.getVideoId());
        intent.putExtra(getString(R.string.video_title_extra_for_video_player),video.getTitle());
        intent.putExtra(getString(R.string.video_thumnailURL_extra_for_video_player),video.getThumbnailUrl());
        startActivity(intent);
    }

    @Override
    public void onSuggestionsLoaded(SearchListResponse result)
    {
        // A null result means the latest-video load failed. The failure layout is shown in place
        // of the list only when search is closed and the list has no playlists to show.
        if(result!=null)
        {
            // Kept in the field so a live entry can be skipped by fetching the next page, and so
            // the token survives recreation. Example: page one's entry is live,
            // loadLatestRecipes(token) fetches page two, and its first item, if not live, becomes
            // the newest video.
            nextPageToken = result.getNextPageToken();
            List<SearchResult> list = result.getItems();
            try
            {
                // Only the first item of the page is used, so each page yields at most one latest
                // video. A page with no items ends in the error toast below.
                JSONObject jsonObject = new JSONObject(list.get(0).toString());
                JSONObject snippet = jsonObject.getJSONObject("snippet");
                // Live or upcoming broadcasts are skipped by loading the next page
                if(snippet.has("liveBroadcastContent") && !snippet.getString("liveBroadcastContent").equals("none"))
                    loadLatestRecipes(nextPageToken);
                else
                    addLatestVideo(jsonObject,snippet);
            }
            catch (JSONException | IndexOutOfBoundsException e)
            {
                e.printStackTrace();
                Toast.makeText(this,getString(R.string.unexpected_app_error),Toast.LENGTH_LONG).show();
            }
        }
        else if(!searchViewOpen && videoList.isEmpty())
        {
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.internet_failure_layout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecipesLoaded(JSONArray array)
    {
        // A null array means the playlist load failed and ends in the failure layout below.
        if(array!=null)
        {
            findViewById(R.id.internet_failure_layout).setVisibility(View.GONE);
            // Each item needs id, snippet.title and snippet.thumbnails.medium.url; an item missing
            // any of them is skipped on its own, and the rest still become cards.
            for (int i = 0; i < array.length(); i++)
            {
                try
                {
                    JSONObject snippet = array.getJSONObject(i).getJSONObject("snippet");
                    String playlistID = array.getJSONObject(i).getString("id");
                    String title = snippet.getString("title");
                    String thumbnailURL = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                    PlaylistCard playlistCard = new PlaylistCard(playlistID, title, thumbnailURL);
                    videoList.add(playlistCard);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if(!videoList.isEmpty())
            {
                // A latest video that arrived first keeps index 0; only the cards after it are
                // shuffled.
                Collections.shuffle(videoList.get(0) instanceof VideoItem ? videoList.subList(1, videoList.size()) : videoList);
                // The adapter is set without replacing the layout manager, so the span for
                // position 0 follows whatever createLayoutManager built last.
                videoAdapter = new HomeAdapter(this, videoList);
                ((HomeAdapter)videoAdapter).latestVideoListener = this;
                // While search is open, the suggestions stay on the list; the collapse listener
                // attaches this adapter later.
                if(searchViewOpen) return;
                recyclerView.setAdapter(videoAdapter);
                recyclerView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Reached when no card was parsed and no newest video is present, so videoList is
                // empty and the failure layout is shown.
                Log.e("Error", "Unexpected error in loading the dataList");
                findViewById(R.id.internet_failure_layout).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // Runs after both branches above but not after the early return while search is open,
            // where the expand listener has already hidden the bar.
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.internet_failure_layout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_menu_screen);
            // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(MenuScreen.this);
        keys = new Keys();
        latestLoaded = false;
        nextPageToken = null;
        buttonPanel = (LinearLayout) findViewById(R.id.button_panel);
        // The queue must exist before loadTopSuggestions at the end of this method adds a request.
        requestQueue = Volley.newRequestQueue(this);
        assert getSupportActionBar() != null;
        getSupportActionBar().setElevation(0);
        recyclerView = (RecyclerView) findViewById(R.id.playlist_recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.playlist_progressbarr);
        Button retryButton = (Button) findViewById(R.id.retry_playlist_load_btn);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadPlaylist();
                // A latest video already at the top stays, so the retry does not add it twice.
                if(videoList.isEmpty() || !(videoList.get(0) instanceof VideoItem))
                    loadLatestRecipes(null);
            }
        });
        // Task lists and videoList must exist before any load below, because loadPlaylist and
        // loadLatestRecipes cancel through these lists and the callbacks write into videoList.
        playlistTasks = new ArrayList<>();
        latestTasks = new ArrayList<>();
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        videoList = new ArrayList<>();
        // The ViewModel outlives a configuration change and carries videoList across it; the
        // Bundle carries the rest.
        viewModel = ViewModelProviders.of(this).get(DataListViewModel.class);
        // A separate vertical manager for suggestions, swapped in while search is open.
        searchLayoutManager = new LinearLayoutManager(this);
        // On restore, the list comes from the ViewModel, and the flags, token, query text and
        // suggestions come from the keys written in onSaveInstanceState.
        if (savedInstance != null)
        {
            videoList = viewModel.getItems();
            Log.i("MenuScreen", "ViewModel:" + videoList);
            assert videoList != null;
            latestLoaded = savedInstance.getBoolean(getString(R.string.saved_instance_latest_recipe_loaded));
            topSuggestionsLoaded = savedInstance.getBoolean(getString(R.string.saved_instance_top_suggestions_loaded));
            nextPageToken = savedInstance.getString(getString(R.string.saved_instance_next_page_token_latest_recipe));
            searchViewOpen = savedInstance.getBoolean(getString(R.string.saved_instance_searchview_open));
            searchText = savedInstance.getString(getString(R.string.saved_instance_searchview_text));
            String json = savedInstance.getString(getString(R.string.saved_instance_search_suggestions));
            try
            {
                if (json != null)
                    suggestionsArray = new JSONArray(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            if (!videoList.isEmpty())
            {
                videoAdapter = new HomeAdapter(this, videoList);
                ((HomeAdapter)videoAdapter).latestVideoListener = this;
                // No newest video yet: resume the date-ordered search from the saved token, which
                // is null if no page had arrived.
                if(!latestLoaded)
                    loadLatestRecipes(nextPageToken);
                // A list that came back with the latest video alone has no playlists, as their load
                // failed or was cancelled on save, so they are loaded again.
                else if(videoList.size() == 1)
                    loadPlaylist();
                // Built after latestLoaded is restored, so a saved newest video gets its
                // full-width row.
                layoutManager = createLayoutManager();
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(videoAdapter);
                recyclerView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                recyclerView.setVisibility(View.VISIBLE);
            }
            else
            {
                // An empty restored list reloads both sources from the start.
                progressBar.setVisibility(View.VISIBLE);
                loadPlaylist();
                loadLatestRecipes(null);
            }
        }
        else
        {
            loadPlaylist();
            loadLatestRecipes(null);
            // Both start empty, so any normalized query longer than one character counts as new;
            // onCreateOptionsMenu later calls equals on searchText when search was open.
            searchText="";
            lastQuery = "";
        }
        Button allRecipesButton = (Button) findViewById(R.id.all_recipes_button);
        allRecipesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allRecipes = new Intent(getBaseContext(), VideoListScreen.class);
                startActivity(allRecipes);
            }
        });

        Button contactButton = (Button) findViewById(R.id.contact_button);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent feedBack = new Intent(getBaseContext(),GiveFeedback.class);
                startActivity(feedBack);
            }
        });
        Button savedRecipesButton = (Button)  findViewById(R.id.saved_recipes_button);
        savedRecipesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(),SavedRecipes.class));
            }
        });
        // Runs last, after searchViewOpen and suggestionsArray are restored: it shows cached
        // suggestions if search is open, or requests and caches the top suggestions.
        loadTopSuggestions();

    }

    // Once the latest video is loaded, the first item spans the whole row
    RecyclerView.LayoutManager createLayoutManager()
    {
        // Columns by configuration: extra-large landscape gets 3, other landscape 2, extra-large
        // portrait 2, and other portrait a single-column linear list.
        RecyclerView.LayoutManager manager;
        int orientation = this.getResources().getConfiguration().orientation;
        // screenLayout packs several fields; the mask keeps the size class, and the size constants
        // rise from small to extra large, so >= XLARGE picks extra-large screens.
        int screenSize = this.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if(screenSize>=Configuration.SCREENLAYOUT_SIZE_XLARGE)
            {
                manager = new GridLayoutManager(this,3);
                // Example with 3 columns: position 0 takes all 3 spans, then items 1 to 3 share
                // the next row. Without latestLoaded every item takes one span.
                if(latestLoaded)
                {
                    ((GridLayoutManager)manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position)
                        {
                            if (position == 0)
                                return 3;
                            else
                                return 1;
                        }
                    });
                }
            }
            else
            {
                manager = new GridLayoutManager(this,2);
                if(latestLoaded)
                {
                    ((GridLayoutManager)manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position)
                        {
                            if (position == 0)
                                return 2;
                            else
                                return 1;
                        }
                    });
                }
            }
        }
        else
        {
            if(screenSize>=Configuration.SCREENLAYOUT_SIZE_XLARGE)
            {
                manager = new GridLayoutManager(this,2);
                if(latestLoaded)
                {
                    ((GridLayoutManager)manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position)
                        {
                            if (position == 0)
                                return 2;
                            else
                                return 1;
                        }
                    });
                }
            }
            else
                manager = new LinearLayoutManager(this);
        }
        return manager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        final MenuItem actionSearch = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) actionSearch.getActionView();
        assert searchManager != null;
        // Links the SearchView to this activity's searchable configuration, obtained from
        // SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Restores an open search after recreation. The expand and query listeners are attached
        // further down, so expanding here fires neither; the expand listener's view setup is
        // repeated inline, and setQuery sends no request.
        if(searchViewOpen)
        {
            actionSearch.expandActionView();
            if(!searchText.equals(""))
                searchView.setQuery(searchText,false);
            buttonPanel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.internet_failure_layout).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setLayoutManager(searchLayoutManager);
            recyclerView.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
            loadTopSuggestions();
        }
        else
            actionSearch.collapseActionView();
        // Lets the expanded SearchView fill the toolbar instead of stopping at its default maximum
        // width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // A submitted query opens VideoListScreen with the text as an extra and is logged
                // as an analytics "search" event, with the raw query as search_term.
                Intent intent = new Intent(getBaseContext(),VideoListScreen.class);
                intent.putExtra(getString(R.string.search_query_extra_for_videolistscreen), query);

                //Log the search query
                Bundle searchEvent = new Bundle();
                searchEvent.putString("search_term",query);
                analytics.logEvent("search", searchEvent);

                startActivity(intent);
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String searchQuery) {
                // The raw text is kept for restoring the SearchView, while the request uses a
                // normalized copy. Example: "  Dal   Dhokli " becomes "dal dhokli".
                searchText = searchQuery;
                searchQuery =searchQuery.toLowerCase().trim().replaceAll(" +", " ");

                // Queries of one character or less, or equal to the last one sent, send nothing;
                // typing "Dal " after "dal" therefore makes no new request.
                if(searchQuery.length()>1 && !searchQuery.equals(lastQuery))
                {
                    lastQuery = searchQuery;
                    StringRequest searchRequest = new StringRequest(Request.Method.POST, keys.fetchSearchUrl(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString(getString(R.string.search_response_result_param)).equals(getString(R.string.success_response_status)))
                                {
                                    JSONArray suggestions = jsonObject.getJSONArray(getString(R.string.search_response_suggestions_param));
                                    // An empty suggestion list leaves the previous suggestions on
                                    // screen.
                                    if (suggestions.length() > 0)
                                    {
                                        suggestionAdapter = new SuggestionAdapter(getBaseContext(), suggestions);
                                        recyclerView.setAdapter(suggestionAdapter);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // Typed-query suggestions hide the top-search header and
                                        // replace suggestionsArray, which is what gets saved and
                                        // reused on restore.
                                        topSuggestionsLoaded = false;
                                        findViewById(R.id.top_search_title).setVisibility(View.GONE);
                                        suggestionsArray = suggestions;
                                    }
                                }
                                else
                                    Toast.makeText(getBaseContext(), R.string.server_down_error, Toast.LENGTH_LONG).show();

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), R.string.unexpected_app_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            showVolleyError(error);
                        }
                    })
                    {
                        @Override
                        protected Map<String, String> getParams()
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put(getString(R.string.search_param_1), keys.fetchServerKey());
                            // The query parameter is read from lastQuery when Volley asks for the
                            // request body.
                            params.put(getString(R.string.search_param_2), lastQuery);
                            return params;
                        }
                    };
                    // Cancelling both tags before adding drops any earlier typed-query request and
                    // any pending top-search request, so an older reply cannot overwrite these
                    // suggestions.
                    searchRequest.setTag(getString(R.string.request_queue_search_tag));
                    requestQueue.cancelAll(getString(R.string.request_queue_search_tag));
                    requestQueue.cancelAll(getString(R.string.request_queue_top_search_tag));
                    try
                    {
                        requestQueue.add(searchRequest);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return false;
            }



        });

        actionSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                // Returns to the home list. suggestionsArray goes back to the top suggestions, so
                // the next expand shows them from cache, or requests them again if they were never
                // loaded, since both fields would then be null.
                searchViewOpen = false;
                suggestionsArray = topSuggestionsArray;
                buttonPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.top_search_title).setVisibility(View.GONE);
                // Pending suggestion requests are cancelled, so a late reply cannot attach a
                // suggestion adapter to the home list.
                requestQueue.cancelAll(getString(R.string.request_queue_top_search_tag));
                requestQueue.cancelAll(getString(R.string.request_queue_search_tag));

                // The home adapter is reattached when it exists and the list has items; otherwise
                // both sources are loaded again.
                if (videoAdapter != null)
                {
                    if (!videoList.isEmpty())
                    {
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        recyclerView.setAdapter(videoAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadPlaylist();
                        loadLatestRecipes(null);
                    }
                }
                else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    loadPlaylist();
                    loadLatestRecipes(null);
                }
                // Set true because suggestionsArray now holds the top suggestions, so the header
                // shows on the next expand.
                topSuggestionsLoaded = true;
                // Returning true lets the collapse go ahead.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                // searchViewOpen is set first so that loads finishing during search leave the
                // RecyclerView to suggestions; the list stays hidden until loadTopSuggestions
                // attaches an adapter.
                searchViewOpen = true;
                buttonPanel.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.internet_failure_layout).setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.setLayoutManager(searchLayoutManager);
                recyclerView.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
                loadTopSuggestions();

                // Returning true lets the expansion go ahead.
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // videoList is handed to the ViewModel rather than the Bundle; the suggestions go in as a
        // JSON string and are parsed back in onCreate.
        viewModel.setItems(videoList);
        outState.putBoolean(getString(R.string.saved_instance_searchview_open),searchViewOpen);
        outState.putString(getString(R.string.saved_instance_searchview_text),searchText);
        if(suggestionsArray!=null)
            outState.putString(getString(R.string.saved_instance_search_suggestions), suggestionsArray.toString());
        outState.putBoolean(getString(R.string.saved_instance_top_suggestions_loaded),topSuggestionsLoaded);
        outState.putBoolean(getString(R.string.saved_instance_latest_recipe_loaded),latestLoaded);

        // A null token is not written, so on restore getString yields null and loadLatestRecipes
        // receives null, as for a fresh load.
        if(nextPageToken!=null)
            outState.putString(getString(R.string.saved_instance_next_page_token_latest_recipe),nextPageToken);

        // Pending loads are cancelled when the activity is recreated, so their results are not
        // applied to one that is going away. After recreation, state comes only from what was
        // saved above. An activity that is only stopped, as by the home button, keeps its loads.
        if(!isChangingConfigurations()) return;
        for(int i=0;i<latestTasks.size();i++)
            latestTasks.get(i).cancel(true);
        for(int i=0;i<playlistTasks.size();i++)
            playlistTasks.get(i).cancel(true);
        requestQueue.cancelAll(getString(R.string.request_queue_search_tag));
        requestQueue.cancelAll(getString(R.string.request_queue_top_search_tag));
    }


}
