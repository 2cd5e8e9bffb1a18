/*
 * Lists YouTube videos for a playlist, for a search in one randomly chosen order, or for a text
 * query, loading them with DataLoader tasks whose results come back through the listener methods.
 * reloadVideos requests a first page sized by calculateMaxResults, and the scroll listener calls
 * loadVideos for the next page with nextPageToken until a response has no token. Each response is
 * turned into JSON, filtered and appended to the videos list behind a SuggestionsAdapter.
 * loadState and the scroll listener gate paging: loadVideos detaches the listener and the next
 * page response attaches it again. Paging state goes to the bundle and the list to the view model
 * when the instance is saved.
 */
package com.branozo.gujaratirasoi;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListScreen extends AppCompatActivity implements VideoCallbacks.SuggestionsListener,VideoCallbacks.SearchResponseListener, VideoCallbacks.PlaylistItemsListener,VideoCallbacks.VideoSelectionListener{
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<Object> videos;
    DataListViewModel viewModel;
    RecyclerView.OnScrollListener scrollListener;
    private ProgressBar progressBar;
    String playlistId;
    String order;
    /**
     * Token for the next page; a response without one sets it to null and clears hasMorePages.
     */
    String nextPageToken;
    /**
     * Page size of the last full reload; onCreate compares it with the new screen size to fetch
     * only the difference.
     */
    long maxResults;
    /**
     * 0 while a page started by loadVideos is pending with the scroll listener removed, 1 once the
     * listener is attached again; the response callbacks read it to attach the listener only once.
     */
    int loadState = 0;
    boolean hasMorePages;
    private VideoItem selectedVideo = null;
    /**
     * Tasks started for each kind of request; a new request cancels every task of its kind kept
     * here before adding its own.
     */
    List<DataLoader.PlaylistItemsTask> playlistLoaders;
    List<DataLoader.OrderedSearchTask> searchLoaders;
    List<DataLoader.SearchTask> queryLoaders;

    /**
     * Fetches the page after nextPageToken. Removing the scroll listener first stops onScrolled
     * from starting another request on each scroll event while this one runs; the matching
     * response callback adds it back.
     */
    private void loadVideos(long maxResults){
        recyclerView.removeOnScrollListener(scrollListener);
        loadState = 0;
        findViewById(R.id.extra_video_result_progressbar).setVisibility(View.VISIBLE);
        if (playlistId != null){
            for (int i=0;i<playlistLoaders.size();i++) {
                playlistLoaders.get(i).cancel(true);
            }
            DataLoader.PlaylistItemsTask playlistLoader = new DataLoader.PlaylistItemsTask(this,playlistId,nextPageToken,maxResults);
            playlistLoader.listener = this;
            playlistLoaders.add(playlistLoader);
            playlistLoader.execute(this);
        }
        else{
            for (int i=0;i<searchLoaders.size();i++){
                searchLoaders.get(i).cancel(true);
            }
            DataLoader.OrderedSearchTask searchLoader = new DataLoader.OrderedSearchTask(this,order,nextPageToken,maxResults);
            searchLoader.listener = this;
            searchLoaders.add(searchLoader);
            searchLoader.execute(this);
        }
    }

    /**
     * Starts again from the first page with a null token and a maxResults recomputed for the
     * current screen, hiding the list behind the full-screen progress bar. The videos list is not
     * cleared here, so rows already listed stay and new ones are appended after them.
     */
    private void reloadVideos(){
        findViewById(R.id.video_list_error_message_layout).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (playlistId != null){
            for (int i=0;i<playlistLoaders.size();i++) {
                playlistLoaders.get(i).cancel(true);
            }
            maxResults = calculateMaxResults();
            DataLoader.PlaylistItemsTask playlistLoader = new DataLoader.PlaylistItemsTask(this,playlistId,null,maxResults);
            playlistLoader.listener = this;
            playlistLoaders.add(playlistLoader);
            playlistLoader.execute(this);
        }
        else{
            for (int i=0;i<searchLoaders.size();i++){
                searchLoaders.get(i).cancel(true);
            }
            maxResults = calculateMaxResults();
            DataLoader.OrderedSearchTask searchLoader = new DataLoader.OrderedSearchTask(this, order,null,maxResults);
            searchLoader.listener = this;
            searchLoaders.add(searchLoader);
            searchLoader.execute(this);
        }
    }

    @Override
    public void onVideoSelected(VideoItem video) {
        Intent intent = new Intent(VideoListScreen.this, VideoPlayer.class);
        intent.putExtra(getString(R.string.video_id_extra_for_video_player),video.getVideoId());
        intent.putExtra(getString(R.string.video_title_extra_for_video_player),video.getTitle());
        intent.putExtra(getString(R.string.video_thumnailURL_extra_for_video_player),video.getThumbnailUrl());
        startActivity(intent);
    }

    @Override
    public void onPlaylistItemsLoaded(PlaylistItemListResponse response){
        // Reattaches the listener that loadVideos removed; when loadState is already 1 the
        // listener is attached and the guard keeps it from being added a second time.
        if (loadState == 0){
            recyclerView.addOnScrollListener(scrollListener);
            loadState = 1;
        }
        if (response != null){
            nextPageToken = response.getNextPageToken();
            // Once false, onScrolled stops requesting pages; within this class only onCreate sets
            // it true.
            if (nextPageToken == null){
                hasMorePages = false;
            }
            List<PlaylistItem> searchResultList = response.getItems();
            // The items are shuffled twice: once as a list, then again after the list's toString
            // output is parsed as a JSON array.
            Collections.shuffle(searchResultList);
            try {
                JSONArray searchResultArray = shuffleJsonArray(new JSONArray(searchResultList.toString()));
                findViewById(R.id.video_list_error_message_layout).setVisibility(View.GONE);
                int videoListLength = videos.size();
                for (int i=0;i<searchResultArray.length();i++){
                    try {
                        // Playlist items carry the video id in snippet.resourceId, not in a
                        // top-level id object.
                        JSONObject videoItem = searchResultArray.getJSONObject(i).getJSONObject("snippet");
                        VideoItem video;
                        // An item with liveBroadcastContent is kept only when it is "none" and is
                        // added without the isUnique check; an item without the field goes through
                        // isUnique.
                        if (videoItem.has("liveBroadcastContent")){
                            if (!videoItem.getString("liveBroadcastContent").equals("none")){
                                continue;
                            }
                            String videoId = videoItem.getJSONObject("resourceId").getString("videoId");
                            String videoTitle = videoItem.getString("title");
                            String thumbnailURL = videoItem.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                            video = new VideoItem(videoId,videoTitle,thumbnailURL);

                        }
                        else{
                            String videoId = videoItem.getJSONObject("resourceId").getString("videoId");
                            String videoTitle = videoItem.getString("title");
                            String thumbnailURL = videoItem.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                            video = new VideoItem(videoId,videoTitle,thumbnailURL);
                            if (!isUnique(video)) {
                                continue;
                            }
                        }
                        videos.add(video);

                    } catch (JSONException e) {
                        // One bad item shows the error text but the loop goes on, and the banner
                        // is hidden again below when the list ends up non-empty.
                        findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
                        findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
                    }
                }
                // Tests the whole list, not this page, so a page that adds nothing to a non-empty
                // list still takes this branch with a zero-length range.
                if (!videos.isEmpty()){
                    // The range count is the number added, not the raw page length. With 10
                    // results, 2 of them skipped and 20 existing rows, this reports rows 20 to 27.
                    adapter.notifyItemRangeInserted(videoListLength,videos.size() - videoListLength);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.extra_video_result_progressbar).setVisibility(View.GONE);
                    findViewById(R.id.video_list_error_message_layout).setVisibility(View.GONE);
                }
                else{
                    // Reached only when the list is still empty after this page; the retry button
                    // stays hidden.
                    findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
                    findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.extra_video_result_progressbar).setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // A page that can't be parsed as a JSON array hides the list and shows the loading
                // error without the retry button.
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
                findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.extra_video_result_progressbar).setVisibility(View.GONE);
            }
        }
        else{
            // A null response is treated as no connection; in this callback it is the only case
            // that shows the retry button.
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.internet_not_available_text);
            findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_video_list_screen);
        viewModel = ViewModelProviders.of(VideoListScreen.this).get(DataListViewModel.class);


        // With a playlist id the screen pages through that playlist; without one it pages through
        // an ordered search.
        playlistId = getIntent().getStringExtra(getString(R.string.playlistId_extra_for_videolistscreen));
        String playlistTitle = getIntent().getStringExtra(getString(R.string.playlistTitle_extra_for_videolistscreen));
        String searchQuery = getIntent().getStringExtra(getString(R.string.search_query_extra_for_videolistscreen));
        assert getSupportActionBar() != null;
        if (playlistTitle != null){
            getSupportActionBar().setTitle(playlistTitle);
        }
        else{
            getSupportActionBar().setTitle("All Recipes");
        }
        hasMorePages = true;
        recyclerView = (RecyclerView) findViewById(R.id.video_list_recyclerview);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Asks for more once the last visible row is within one of the end: 3 rows visible
                // from position 17 of 21 items gives 17 + 3 = 20 >= 20, so a page is loaded.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                if (((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition() + visibleItemCount >= totalItemCount -1 && hasMorePages){
                    // The page size is computed again on each call, so it follows the current
                    // screen height.
                    loadVideos(calculateMaxResults());
                }
            }
        };
        // Attached up front with loadState set to 1, so the first response after reloadVideos
        // finds loadState 1 and does not add the listener again.
        recyclerView.addOnScrollListener(scrollListener);
        loadState = 1;
        progressBar = (ProgressBar) findViewById(R.id.video_list_progressbar);
        Button reloadButton = (Button)findViewById(R.id.video_list_retry_video_list_load_btn);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadVideos();
            }
        });

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration is created but never attached to the list
        new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager)layoutManager).getOrientation());

        // The adapter and all response callbacks share this list; callbacks append to it and then
        // notify the adapter.
        videos = new ArrayList<Object>();
        adapter = new SuggestionsAdapter(this,videos);
        ((SuggestionsAdapter) adapter).videoSelectListener = this;
        recyclerView.setAdapter(adapter);

        playlistLoaders = new ArrayList<>();
        searchLoaders = new ArrayList<>();
        queryLoaders = new ArrayList<>();

        if (savedInstanceState != null){
            // The paging values come back from the bundle, while the rows come from the view model
            // below.
            maxResults =  savedInstanceState.getLong(getString(R.string.saved_instance_video_max_results));
            nextPageToken = savedInstanceState.getString(getString(R.string.saved_instance_video_next_page_token));
            order = savedInstanceState.getString(getString(R.string.saved_instance_video_order));
            if (viewModel.getItems() != null)
                videos.addAll(viewModel.getItems());
            // Only the shortfall is fetched: if 4 rows were requested before and the new screen
            // gives 6, the next page asks for 2; zero or less, or no next token, means no fetch.
            long calculatedMaxResults = calculateMaxResults() - maxResults;
            if (calculatedMaxResults > 0 && nextPageToken != null){
                if (!videos.isEmpty()){
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // loadVideos continues from the saved token rather than the first page, and
                // removes the scroll listener until its response arrives.
                loadVideos(calculatedMaxResults);
            }
            else{
                if (!videos.isEmpty()){
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else{
                    // With nothing restored, a query screen re-runs the query and any other screen
                    // reloads from the first page.
                    progressBar.setVisibility(View.VISIBLE);
                    // When restored with no items, a query screen re-runs only the search. A
                    // playlist or all-recipes screen loads its list again.
                    if (searchQuery != null){
                        searchVideos(searchQuery);
                    }
                    else {
                        reloadVideos();
                    }
                }
            }
        }
        else{
            // A fresh search screen picks one of four orders at random; a playlist screen leaves
            // order null.
            if (playlistId == null){
                String[] orders = {"date","relevance","title","viewCount"};
                Random generator = new Random();
                order = orders[generator.nextInt(orders.length)];
            }
            // A query screen runs only the query search here and shows the query in the title.
            if (searchQuery != null){
                searchVideos(searchQuery);
                getSupportActionBar().setTitle("Results for \"" + searchQuery + "\"");
            }
            else{
                reloadVideos();
            }
        }
    }

    /**
     * Shuffles in place and returns the same array. Walking i down from the last index, index is
     * drawn from 0 to i, so each position is filled from the elements not yet placed; at i = 0 the
     * only draw is 0, a swap with itself. An empty array is returned unchanged.
     */
    public static JSONArray shuffleJsonArray (JSONArray array) throws JSONException {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            Object temp = array.get(index);
            array.put(index, array.get(i));
            array.put(i, temp);
        }
        return array;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving maxResults lets onCreate work out how many more rows a different screen size
        // needs.
        outState.putLong(getString(R.string.saved_instance_video_max_results),maxResults);
        outState.putString(getString(R.string.saved_instance_video_next_page_token),nextPageToken);
        outState.putString(getString(R.string.saved_instance_video_order),order);
        // The rows themselves are kept in the view model rather than in the bundle.
        viewModel.setItems(videos);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this also navigates up to the parent activity declared
        // for this screen.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onSuggestionsLoaded(SearchListResponse response) {
        // Works like onPlaylistItemsLoaded, but video ids come from id.videoId and every item
        // needs liveBroadcastContent; an item missing a field is skipped with only a stack trace.
        if (loadState == 0){
            recyclerView.addOnScrollListener(scrollListener);
            loadState = 1;
        }
        if (response != null){
            nextPageToken = response.getNextPageToken();
            if (nextPageToken == null){
                hasMorePages = false;
            }
            List<SearchResult> searchResultList = response.getItems();
            Collections.shuffle(searchResultList);
            try {
                JSONArray searchResultArray = shuffleJsonArray(new JSONArray(searchResultList.toString()));
                findViewById(R.id.video_list_error_message_layout).setVisibility(View.GONE);
                int videoListLength = videos.size();
                for (int i=0;i<searchResultArray.length();i++){
                    try {
                        JSONObject videoItem = searchResultArray.getJSONObject(i).getJSONObject("snippet");
                        if (videoItem.getString("liveBroadcastContent").equals("none")){
                            String videoId = searchResultArray.getJSONObject(i).getJSONObject("id").getString("videoId");
                            String videoTitle = videoItem.getString("title");
                            String thumbnailURL = videoItem.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                            VideoItem video = new VideoItem(videoId,videoTitle,thumbnailURL);
                            // Only search results pass through isUnique, so a result already in
                            // the list is dropped.
                            if (isUnique(video))
                                videos.add(video);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!videos.isEmpty()){
                    // The range covers only the rows added by this page: 10 results with 3 dropped
                    // after 12 rows reports positions 12 to 18.
                    adapter.notifyItemRangeInserted(videoListLength,videos.size() - videoListLength);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.extra_video_result_progressbar).setVisibility(View.GONE);
                    findViewById(R.id.video_list_error_message_layout).setVisibility(View.GONE);
                }
                else{
                    // Shown only when no rows exist at all after this page.
                    findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
                    findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.extra_video_result_progressbar).setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
                findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                findViewById(R.id.extra_video_result_progressbar).setVisibility(View.GONE);
            }
        }
        else{
            progressBar.setVisibility(View.GONE);
            findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.internet_not_available_text);
            findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels earlier query tasks and runs a single search capped by a resource integer; it
     * neither reads nor sets nextPageToken.
     */
    void searchVideos(String query){
        for (int i=0;i<queryLoaders.size();i++) {
            queryLoaders.get(i).cancel(true);
        }
        DataLoader.SearchTask queryLoader = new DataLoader.SearchTask(this,query,getResources().getInteger(R.integer.max_results_for_query));
        queryLoader.listener = this;
        queryLoaders.add(queryLoader);
        queryLoader.execute(this);
    }

    @Override
    public void onSearchResponse(SearchListResponse response) {
        if (response != null){
            List<SearchResult> searchResultList = response.getItems();
            try {
                // Query results are not shuffled and keep the order of the response.
                JSONArray searchResultArray = new JSONArray(searchResultList.toString());
                findViewById(R.id.video_list_error_message_layout).setVisibility(View.GONE);
                // Results are gathered apart from videos so they can be appended in one step,
                // followed by a text entry.
                List<Object> moreRecipes = new ArrayList<Object>();
                for (int i=0;i<searchResultArray.length();i++){
                    try {
                        JSONObject videoItem = searchResultArray.getJSONObject(i).getJSONObject("snippet");
                        if (videoItem.getString("liveBroadcastContent").equals("none")){
                            String videoId = searchResultArray.getJSONObject(i).getJSONObject("id").getString("videoId");
                            String videoTitle = videoItem.getString("title");
                            String thumbnailURL = videoItem.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                            VideoItem video = new VideoItem(videoId,videoTitle,thumbnailURL);
                            if (isUnique(video))
                                moreRecipes.add(video);
                        }

                    } catch (JSONException e) {
                        // A bad item hides the list and sets the error text, but the loop goes on
                        // and a non-empty result shows the list again.
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
                        findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                if (!moreRecipes.isEmpty()){
                    // A String entry follows the query results, so the list holds Strings as well
                    // as VideoItems; isUnique skips entries that aren't VideoItems.
                    moreRecipes.add(getString(R.string.video_list_screen_more_recipes_text));
                    videos.addAll(moreRecipes);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.extra_video_result_progressbar).setVisibility(View.GONE);
                    findViewById(R.id.video_list_error_message_layout).setVisibility(View.GONE);
                }
                else{
                    // No usable results: the screen falls back to reloadVideos and also shows the
                    // no-results layout.
                    reloadVideos();
                    findViewById(R.id.no_results_for_query_layout).setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
                findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
        else{
            // Unlike the paging callbacks, a null response here shows the loading error without
            // the retry button.
            findViewById(R.id.video_list_error_message_layout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.video_list_error_message_text)).setText(R.string.video_list_error_loading_text);
            findViewById(R.id.video_list_retry_video_list_load_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan by video id over the VideoItem entries; an existing item with a null id never
     * matches, and each check costs one pass over the list.
     */
    boolean isUnique(VideoItem video){
        boolean unique = true;
        for (int j = 0; j< videos.size(); j++){
            if (videos.get(j) instanceof VideoItem){
                VideoItem existingVideo = (VideoItem) videos.get(j);
                if (existingVideo.getVideoId() != null && existingVideo.getVideoId().equals(video.getVideoId())){
                    unique = false;
                    break;
                }
            }
        }
        return unique;
    }

    /**
     * Estimates how many rows to request for one screen: the display height minus the action bar
     * height, divided by 304 on xlarge layouts or 392 otherwise. A 1920-pixel display with a
     * 168-pixel bar gives (1920 - 168) / 392 = 4 after integer division; a display shorter than
     * the bar plus the divisor gives 0.
     */
    long calculateMaxResults(){
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int deviceHeight = outSize.y;
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        // Masks the size bits of screenLayout; XLARGE is the top size bucket, so the comparison
        // holds only for xlarge layouts.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        long maxResults;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            maxResults = (deviceHeight - actionBarHeight)/304;
        } else {
            maxResults = (deviceHeight - actionBarHeight)/392;
        }
        return maxResults;
    }
}
