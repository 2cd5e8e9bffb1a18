package com.branozo.gujaratirasoi;

import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;

import org.json.JSONArray;

/**
 * Holder for the listener interfaces used between loaders, adapters and screens.
 */
class VideoCallbacks {


    //Interface for listening when user selects a video from SavedRecipes, suggestions etc...
    public interface VideoSelectionListener
    {
        void onVideoSelected(VideoItem selectedRecipe);
    }

    public interface SearchResponseListener
    {
        /**
         * Receives a YouTube search response. Null handling is up to the implementer.
         */
        void onSearchResponse(SearchListResponse response);
    }

    //Used only by Home Screen. Allows for distinction between an ordinary video selection and that
    //of a latest video in the AppBar
    public interface LatestVideoListener
    {
        void onLatestVideoSelected(VideoItem selectedRecipe);
    }

    //Used by Video Player Activity to receive suggestions from YouTube
    public interface SuggestionsListener
    {
        void onSuggestionsLoaded(SearchListResponse response);
    }

    //Used by Saved Recipes Screen to inform the user of the number of recipes in saved recipes
    public interface SavedCountListener
    {
        /**
         * Gets the saved array length after a change, not the adapter item count.
         */
        void onSavedCountChanged(int savedCount);
    }

    public interface PlaylistItemsListener
    {
        void onPlaylistItemsLoaded(PlaylistItemListResponse response);
    }

    public interface RecipesListener
    {
        /**
         * Receives the recipes as a raw JSON array.
         */
        void onRecipesLoaded(JSONArray recipesJsonArray);
    }
}
