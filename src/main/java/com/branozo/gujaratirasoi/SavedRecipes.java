/*
 * Shows the recipes saved in shared preferences as a list, or a message when there are none or the
 * stored JSON can't be read. onCreate either reuses the list kept in the DataListViewModel across
 * recreation or parses the JSON array from preferences, reversing it so the last stored entry
 * comes first. showRecipes hands that list to a SavedRecipesAdapter and registers this activity
 * for its count and selection callbacks. When the count falls to zero the message replaces the
 * list, and a selection opens VideoPlayer with the video's id, title and thumbnail URL.
 * onSaveInstanceState puts the current list into the view model for the next onCreate.
 */
package com.branozo.gujaratirasoi;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedRecipes extends AppCompatActivity implements VideoCallbacks.SavedCountListener, VideoCallbacks.VideoSelectionListener{
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    /**
     * Holds the VideoItem objects given to the adapter; onSaveInstanceState stores this list in
     * the view model.
     */
    List<Object> recipes;
    DataListViewModel viewModel;
    private VideoItem pendingRecipe = null;


    @Override
    public void onSavedCountChanged(int count) {
        // Only a drop to zero changes the screen; any other count leaves the list as the adapter
        // shows it.
        if (count == 0){
            findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.saved_recipe_list_recyclerview).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.message_text)).setText(R.string.no_saved_recipes_error);
        }
    }

    @Override
    public void onVideoSelected(VideoItem video) {
        // The extras are keyed by string resources, so a reader of this intent needs those same
        // resource keys.
        Intent intent = new Intent(SavedRecipes.this, VideoPlayer.class);
        intent.putExtra(getString(R.string.video_id_extra_for_video_player), video.getVideoId());
        intent.putExtra(getString(R.string.video_title_extra_for_video_player), video.getTitle());
        intent.putExtra(getString(R.string.video_thumnailURL_extra_for_video_player), video.getThumbnailUrl());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_recipes);
        // Scoped to this activity, so the same view model instance is returned after a
        // configuration change and still holds the list saved before it.
        viewModel = ViewModelProviders.of(this).get(DataListViewModel.class);
        recyclerView = (RecyclerView) findViewById(R.id.saved_recipe_list_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // On recreation the items come from the view model, which onSaveInstanceState filled, so
        // preferences are not parsed again. An empty list there is the new view model of a killed
        // process (or a list emptied by removals), so preferences are read instead.
        if (savedInstanceState != null && (viewModel.getItems() == null || !viewModel.getItems().isEmpty())){
            recipes = viewModel.getItems();
            // A null list from the view model also lands in the else branch and shows the empty
            // message.
            if (recipes != null && recipes.size()>0){
                showRecipes();
            }
            else{
                showNoSavedRecipesMessage();
            }
        }
        else {
            SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preference_file_name), Context.MODE_PRIVATE);
            // Null when nothing has been saved yet, which leads to the empty message below.
            String jsonString = preferences.getString(getString(R.string.shared_preferences_saved_recipes), null);
            if (jsonString != null) {
                try {
                    JSONArray videoArray = new JSONArray(jsonString);
                    recipes = new ArrayList<Object>();
                    for (int i = 0; i < videoArray.length(); i++) {
                        JSONObject savedRecipe = videoArray.getJSONObject(i);
                        VideoItem video = new VideoItem();
                        // Every entry needs id, title and thumbnail keys; one missing key throws
                        // JSONException and the whole screen shows the loading error, not a
                        // partial list.
                        video.setVideoId(savedRecipe.getString(getString(R.string.saved_recipe_id_json_label)));
                        video.setTitle(savedRecipe.getString(getString(R.string.saved_recipe_title_label)));
                        video.setThumbnailUrl(savedRecipe.getString(getString(R.string.saved_recipe_thumbnail_url_label)));
                        recipes.add(video);
                    }
                    if (recipes.size() > 0){
                        // Reversing puts the last array entry first: entries A, B, C stored in
                        // that order are shown as C, B, A.
                        Collections.reverse(recipes);
                        showRecipes();
                    }
                    else{
                        showNoSavedRecipesMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.saved_recipe_list_recyclerview).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.message_text)).setText(R.string.saved_recipe_loading_error);
                }
            } else {
                showNoSavedRecipesMessage();
            }
        }
    }

    private void showNoSavedRecipesMessage(){
        findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.saved_recipe_list_recyclerview).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.message_text)).setText(R.string.no_saved_recipes_error);
    }

    private void showRecipes(){
        // A new adapter is built on each call, and both listeners are set before it is attached to
        // the list.
        adapter = new SavedRecipesAdapter(this,recipes);
        ((SavedRecipesAdapter) adapter).savedCountListener = this;
        ((SavedRecipesAdapter) adapter).videoSelectListener = this;
        recyclerView.setAdapter(adapter);
        findViewById(R.id.message_layout).setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        viewModel.setItems(recipes);
    }
}
