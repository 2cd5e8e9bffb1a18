/*
 * Plays one YouTube video named by three intent extras (id, title, thumbnail URL) and lists
 * shuffled search suggestions beneath it. onCreate reads the extras, starts player initialization,
 * wires the share and save buttons and starts a search task with a randomly picked order. The
 * player answers through onInitializationSuccess or onInitializationFailure, and the task answers
 * through onSuggestionsLoaded. Saving appends the video to a JSON array kept in shared
 * preferences, the same store SavedRecipesAdapter removes from. Picking a suggestion closes this
 * screen and opens a new one, and a fullscreen listener keeps isFullscreen current for
 * onBackPressed.
 */
package com.branozo.gujaratirasoi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends YouTubeBaseActivity
        implements VideoCallbacks.SuggestionsListener,
        VideoCallbacks.VideoSelectionListener,
        YouTubePlayer.OnInitializedListener
{

    private RecyclerView suggestionsView;
    /**
     * Filled in onSuggestionsLoaded; never holds the video now playing or two items with the same
     * id.
     */
    List<Object> suggestions;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter suggestionsAdapter;
    YouTubePlayerView playerView;
    /**
     * Set only in onInitializationSuccess for a player that was not restored; onBackPressed uses
     * it to leave fullscreen.
     */
    YouTubePlayer player;
    FirebaseAnalytics analytics;
    /**
     * Kept in step by the player's fullscreen listener; false until the player first reports going
     * fullscreen.
     */
    boolean isFullscreen;
    private VideoItem pendingVideo = null;

    String videoId;
    String videoTitle;
    String thumbnailUrl;
    /**
     * Created in onCreate just before loadSuggestions runs, which depends on it being set.
     */
    DataLoader.OrderedSearchTask loader;


    /**
     * Shows the progress bar and points the task's callback at this activity before starting it,
     * so the results reach onSuggestionsLoaded.
     */
    private void loadSuggestions(){

        findViewById(R.id.suggested_recipes_progessbar).setVisibility(View.VISIBLE);
        loader.listener = this;
        loader.execute(this);
    }
    /**
     * Looks up the same player view as playerView and is used to retry initialization.
     */
    private YouTubePlayer.Provider getPlayerView()
    {
        return (YouTubePlayerView) findViewById(R.id.video_player);
    }
    @Override
    public void onVideoSelected(VideoItem selectedVideo){
        //Play the selected Video on this activity only

        Intent videoPlayerIntent = new Intent(this, VideoPlayer.class);
        videoPlayerIntent.putExtra(getString(R.string.video_id_extra_for_video_player),
                                                                selectedVideo.getVideoId());
        videoPlayerIntent.putExtra(getString(R.string.video_title_extra_for_video_player),
                                                                selectedVideo.getTitle());
        videoPlayerIntent.putExtra(getString(R.string.video_thumnailURL_extra_for_video_player),
                                                                selectedVideo.getThumbnailUrl());

        // Close current activity before opening a new activity of the video Player
        VideoPlayer.this.finish();

        // finish() only marks this activity to close, so starting the next one afterwards still
        // works, and the back stack does not grow with each suggestion picked.
        startActivity(videoPlayerIntent);

    }
    @Override
    public void onSuggestionsLoaded(SearchListResponse response) {
        //Process the suggestions returned from youtube and send this data to adapter
        if(null!= response) {
            // Shuffling reorders the response's own list, so the shown order varies even when the
            // same results come back.
            List<SearchResult> results = response.getItems();
            Collections.shuffle(results); //Shuffle the results
            try {
                // Reads the results through their string form as a JSON array; any parse or
                // missing-field error jumps to the catch below, which shows the failure message.
                JSONArray resultsJsonArray = new JSONArray(results.toString());
                for (int ii = 0; ii < resultsJsonArray.length(); ii++) {

                    // Entries whose liveBroadcastContent is anything other than "none", meaning
                    // live or upcoming broadcasts, are skipped on the next line.
                    JSONObject snippet_json = resultsJsonArray.getJSONObject(ii).getJSONObject("snippet");

                    //Check if the suggestion is live streaming.
                    //Skip it if it is
                    if(!snippet_json.getString("liveBroadcastContent").equals("none")){ continue; }

                    //Get all the Relevant Details and store in a VideoItem object
                    String id = resultsJsonArray.getJSONObject(ii).getJSONObject("id").getString("videoId");
                    String title = snippet_json.getString("title");
                    // The medium thumbnail size is used for each suggestion row.
                    String thumbnailUrl = snippet_json
                            .getJSONObject("thumbnails")
                            .getJSONObject("medium")
                            .getString("url");


                    VideoItem item = new VideoItem(id, title, thumbnailUrl);

                    // Skips repeats and the video now playing; e.g. 20 results with 2 live
                    // broadcasts and 1 copy of the current video leave at most 17 suggestions.
                    if (isNewSuggestion(item) && !id.equals(videoId))
                        suggestions.add(item);  //Add the non repetitive suggestions
                }


                // A new adapter is built over the collected list, with this activity as its
                // selection listener.
                if(!suggestions.isEmpty()) {
                    suggestionsAdapter = new SuggestionsAdapter(this, suggestions);
                    ((SuggestionsAdapter) suggestionsAdapter).videoSelectListener = this;
                    suggestionsView.setAdapter(suggestionsAdapter);
                    findViewById(R.id.suggested_recipes_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.suggested_recipes_progessbar).setVisibility(View.GONE);
                    findViewById(R.id.failure_layout).setVisibility(View.GONE);
                }
                else {
                    // Every result was filtered out, so the same failure message as for a null
                    // response is shown.
                    findViewById(R.id.suggested_recipes_layout).setVisibility(View.GONE);
                    findViewById(R.id.suggested_recipes_progessbar).setVisibility(View.GONE);
                    findViewById(R.id.failure_layout).setVisibility(View.VISIBLE);
                    TextView recipesLoadingTextView = (TextView) findViewById(R.id.failure_text);
                    recipesLoadingTextView.setText(R.string.video_suggestions_loading_error_string);
                }
            }
            catch(Exception E)
            {
                // Any exception while reading the results hides the list and shows the failure
                // message; items added before the error stay in suggestions but are not displayed.
                findViewById(R.id.suggested_recipes_layout).setVisibility(View.GONE);
                findViewById(R.id.suggested_recipes_progessbar).setVisibility(View.GONE);
                findViewById(R.id.failure_layout).setVisibility(View.VISIBLE);
                TextView recipesLoadingTextView = (TextView) findViewById(R.id.failure_text);
                recipesLoadingTextView.setText(R.string.video_suggestions_loading_error_string);
            }

        }
        //should tell the user that suggestions could not be loaded
        else {
            // A null response is treated as a failed load.
            findViewById(R.id.suggested_recipes_progessbar).setVisibility(View.GONE);
            findViewById(R.id.suggested_recipes_layout).setVisibility(View.GONE);
            findViewById(R.id.failure_layout).setVisibility(View.VISIBLE);
            TextView recipesLoadingTextView = (TextView) findViewById(R.id.failure_text);
            recipesLoadingTextView.setText(R.string.video_suggestions_loading_error_string);
        }
    }

    /**
     * Linear scan over the collected suggestions comparing ids; stored entries with a null id are
     * passed over.
     */
    boolean isNewSuggestion(VideoItem item)
    {
        for(int ii=0; ii<suggestions.size(); ii++)
        {
            if(((VideoItem)suggestions.get(ii)).getVideoId() != null)
                if(((VideoItem)suggestions.get(ii)).getVideoId().equals(item.getVideoId())) return false;
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the one given to the recovery dialog in onInitializationFailure, so
        // this retries after the user acts on that dialog.
        if (requestCode == 1) {
            // Retry initialization if user performed a recovery action
            getPlayerView().initialize(new Keys().fetchYtKey(), this);
        }
    }

    @Override
    public void onBackPressed() {
        try
        {
            // While fullscreen, back only leaves fullscreen; otherwise the screen closes normally,
            // and any exception here closes the activity directly.
            if (this.isFullscreen) {
                this.player.setFullscreen(false);
            } else   super.onBackPressed();
        }
        catch (Exception e)
        {
            this.finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        analytics = FirebaseAnalytics.getInstance(this);

        //Get the extras needed for Playing the video
        videoId = getIntent().getStringExtra(getString(R.string.video_id_extra_for_video_player));
        videoTitle = getIntent().getStringExtra(getString(R.string.video_title_extra_for_video_player));
        thumbnailUrl = getIntent().getStringExtra(getString(R.string.video_thumnailURL_extra_for_video_player));

        // All three extras are required; a missing one closes the screen with an error toast
        // before any views or the player are set up.
        if((videoId == null) || (videoTitle == null)|| (thumbnailUrl == null)){

            // Some issue occurred while starting this activity,
            // so close the activity
            Toast.makeText(this, getString(R.string.unexpected_app_error), Toast.LENGTH_LONG).show();
            finish();

        }
        else
        {
            TextView titleTextView = (TextView) findViewById(R.id.video_player_title);
            titleTextView.setText(videoTitle);

            try
            {
                playerView = (YouTubePlayerView) findViewById(R.id.video_player);
                // Initialization is asynchronous and reports back to onInitializationSuccess or
                // onInitializationFailure; if it throws, only a toast is shown and the rest of the
                // screen is still set up.
                playerView.initialize(new Keys().fetchYtKey(), this);
            }
            catch (Exception E)
            {
                Toast.makeText(this, R.string.unexpected_app_error, Toast.LENGTH_LONG).show();
            }


            Button shareButton = (Button) findViewById(R.id.video_share_button);
            Button saveButton = (Button) findViewById(R.id.video_save_button);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Share Intent here
                    String shareBodyText = "https://youtu.be/"+videoId;
                    // Shares a short youtu.be link built from the video id through a chooser.
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, "Share Recipe Via"));

                    //Send analytics for this event
                    Bundle params = new Bundle();
                    // ITEM_ID holds the id and title separated by two spaces.
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, videoId+"  "+videoTitle);
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video");
                    analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Saving the Video Here

                    JSONObject json_to_save = new JSONObject();
                    // Each saved entry is an object holding id, title and thumbnail URL under keys
                    // taken from string resources, appended to the array stored as one string.
                    try{
                        json_to_save.put(getString(R.string.saved_recipe_id_json_label), videoId); //Video ID of the recipe
                        json_to_save.put(getString(R.string.saved_recipe_title_label), videoTitle);  //Video Title
                        json_to_save.put(getString(R.string.saved_recipe_thumbnail_url_label), thumbnailUrl); //Video Thumbnail

                        //Save the recipe in local file using shared preferences

                        SharedPreferences prefs = VideoPlayer.this
                                .getSharedPreferences(
                                        getString(R.string.shared_preference_file_name),
                                        Context.MODE_PRIVATE);
                        JSONArray savedJsonArray;
                        //Get the already stored saved-recipe array, which is stored as a JSONArray Object
                        String savedJsonArrayString = prefs.getString(getString(R.string.shared_preferences_saved_recipes), null);

                        //Initialize the JsonArray object based on the existing case where recipe is saved or not
                        if(savedJsonArrayString == null) //The case when no recipe is saved till date
                        { savedJsonArray = new JSONArray(); }
                        else  savedJsonArray = new JSONArray(savedJsonArrayString);

                        // Compares the video id with each stored entry's "recipe-id" field; on a
                        // match it returns early with the same toast, before writing or logging
                        // analytics.
                        for(int ii=0; ii<savedJsonArray.length(); ii++)
                        {
                            JSONObject object = (JSONObject) savedJsonArray.get(ii);
                            if(videoId.equals(object.getString("recipe-id"))) {
                                Toast.makeText(getBaseContext(), "Recipe Saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        savedJsonArray.put(json_to_save);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        prefs.edit().putString(getString(R.string.shared_preferences_saved_recipes), savedJsonArray.toString()).apply();

                        //Send analytics for this event
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, videoId);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, videoTitle);
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "saved-video");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                        Toast.makeText(getBaseContext(), "Recipe Saved", Toast.LENGTH_LONG).show();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), getString(R.string.unexpected_app_error), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Initialize the suggestions view
            suggestionsView = (RecyclerView) findViewById(R.id.suggested_recipes_recyclerview);

            layoutManager = new LinearLayoutManager(this);
            suggestions = new ArrayList<>();

            suggestionsView.setLayoutManager(layoutManager);
            suggestionsView.setItemAnimator(new DefaultItemAnimator());

            //Get the suggestions, ordered by a randomly chosen criterion
            String[] order = {"date", "relevance", "title", "viewCount"};
            // nextInt(4) gives 0 to 3, so each of the four orders is equally likely; e.g. 2 picks
            // "title".
            String randomOrder = order[(new Random()).nextInt(order.length)];
            // Asks for up to 20 results; the null page token asks for the first page.
            loader = new DataLoader.OrderedSearchTask(this,
                    randomOrder,
                    null,
                    20L);

            // Runs only after loader is assigned above, since loadSuggestions uses it.
            loadSuggestions();
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // A recoverable error shows the library's dialog with request code 1, which leads back to
        // onActivityResult for a retry; any other error only shows a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = String.format(
                    "There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player,
                                        boolean wasRestored) {
        // Only a freshly created player is stored and configured here; a restored one is left as
        // is.
        if (!wasRestored) {

            //Set player and configure its fullscreen behaviour
            try
            {
                this.player = player;
                // The player rotates the screen when it goes fullscreen and switches to fullscreen
                // whenever the device is in landscape.
                this.player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION |
                        YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
                 // Keeps isFullscreen in step, so onBackPressed can leave fullscreen before
                 // closing the screen.
                 this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                     @Override
                     public void onFullscreen(boolean b) {
                             isFullscreen = b;
                     }
                 });
                this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                // Starts playback of the video named by the intent's id extra.
                this.player.loadVideo(videoId);
            }

            catch (Exception e)
            {
                Toast.makeText(getBaseContext(), R.string.unexpected_app_error, Toast.LENGTH_LONG).show();
            }
        }
    }


}
