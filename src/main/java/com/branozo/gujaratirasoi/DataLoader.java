package com.branozo.gujaratirasoi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("WeakerAccess")
class DataLoader {

    static {
        // Loads the native library that backs getYTkey; it must load before any task builds a
        // request, or the native call fails with UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    public static native String getYTkey();

    /**
     * Each task object can run only once, because AsyncTask refuses a second execute. Set listener
     * before executing, since onPostExecute calls it without a null check.
     */
    static class PlaylistsTask extends AsyncTask<Context, Void, List<Playlist>> {
        VideoCallbacks.RecipesListener listener = null;
        JSONArray playlistsJson;
        private YouTube youtube;

        //Fetch the channel's playlists and forward them to the listener
        PlaylistsTask(final Context context) {
            // This object is used to make YouTube Data API requests. The
            // initializer adds the package name and signing certificate
            // headers to every request.
            youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) {
                    request.getHeaders().set("X-Android-Package", context.getPackageName());
                    request.getHeaders().set("X-Android-Cert", buildAppCertHash(context));
                }
            }).setApplicationName(context.getString(R.string.app_name)).build();
        }


        // Make a request to the YouTube API for the channel's playlists
        protected List<Playlist> fetchPlaylists(Context... context) {
            try {
                // Get a list of the playlists on the given YouTube Channel
                YouTube.Playlists.List search = youtube.playlists().list("snippet");

                //Set the API key and required search parameters
                search.setKey(getYTkey());
                // Only context[0] is read, so execute must be passed at least one Context or this
                // throws ArrayIndexOutOfBoundsException on the background thread.
                search.setChannelId(context[0].getString(R.string.CHANNEL_ID));
                // Only the first page of up to 25 playlists is asked for; no page token is sent,
                // so later pages are never fetched.
                search.setMaxResults(25L);  //Request 25 results at a time

                //Execute the query
                PlaylistListResponse searchResponse = search.execute();

                // A response with no items list counts as a failure, the same as an IOException,
                // and both end in a null result.
                List<Playlist> responseItems = searchResponse.getItems();
                if (responseItems != null) {
                    return responseItems;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. A null result is passed on as null, so the listener must handle
         * null as "load failed".
         */
        protected void deliverPlaylists(List<Playlist> result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    // Builds the array from the list's toString output, which relies on the client
                    // library printing the playlists as JSON. If parsing fails, only the stack
                    // trace is printed and the listener is never called.
                    playlistsJson = new JSONArray(result.toString());
                    listener.onRecipesLoaded(playlistsJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                listener.onRecipesLoaded(null);
            }
        }

        @Override
        protected List<Playlist> doInBackground(Context... context) {
            return fetchPlaylists(context);
        }

        @Override
        protected void onPostExecute(List<Playlist> result) {
            deliverPlaylists(result);
        }
    }

    /**
     * Loads one page of a playlist. Callers page through it by starting a new task with the token
     * from the previous response.
     */
    static class PlaylistItemsTask extends AsyncTask<Context, Void, PlaylistItemListResponse> {
        VideoCallbacks.PlaylistItemsListener listener = null;
        String playlistId, pageToken;
        long maxResults;
        private YouTube youtube;

        //Fetch one page of a playlist's items, starting at the given page token
        PlaylistItemsTask(final Context context, String pId, String pToken, long mResults) {
            playlistId = pId;
            pageToken = pToken;
            maxResults = mResults;

            // This object is used to make YouTube Data API requests. The
            // initializer adds the package name and signing certificate
            // headers to every request.
            youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) {
                    request.getHeaders().set("X-Android-Package", context.getPackageName());
                    request.getHeaders().set("X-Android-Cert", buildAppCertHash(context));
                }
            }).setApplicationName(context.getString(R.string.app_name)).build();
        }


        // Make a request to the YouTube API for fetching PlaylistItems for a particular Playlist
        protected PlaylistItemListResponse fetchPlaylistItems(Context... context) {
            try {
                // Get a list of the videos in the given playlist
                YouTube.PlaylistItems.List playlistItemsRequest = youtube.playlistItems().list("snippet");

                //Set the API key and required search parameters
                playlistItemsRequest.setKey(getYTkey());
                playlistItemsRequest.setPlaylistId(playlistId);
                playlistItemsRequest.setMaxResults(maxResults);

                // A null token asks for the first page.
                if (pageToken != null) {
                    playlistItemsRequest.setPageToken(pageToken);
                }

                //Execute the query
                PlaylistItemListResponse playlistItemsResponse = playlistItemsRequest.execute();

                List<PlaylistItem> responseItemsList = playlistItemsResponse.getItems();
                if (responseItemsList != null) {
                    return playlistItemsResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Both branches pass the result on unchanged, so the listener gets null on any failure.
         */
        protected void deliverResult(PlaylistItemListResponse result) {
            super.onPostExecute(result);
            if (result != null) {
                listener.onPlaylistItemsLoaded(result);
            } else {
                listener.onPlaylistItemsLoaded(null);
            }
        }

        @Override
        protected PlaylistItemListResponse doInBackground(Context... context) {
            return fetchPlaylistItems(context);
        }

        @Override
        protected void onPostExecute(PlaylistItemListResponse result) {
            deliverResult(result);
        }
    }

    /**
     * The order string goes straight into the search request, so it must be a value the search API
     * accepts for its order parameter.
     */
    static class OrderedSearchTask extends AsyncTask<Context, Void, SearchListResponse> {
        VideoCallbacks.SuggestionsListener listener = null;
        String order, pageToken;
        long maxResults;
        private YouTube youtube;

        //Fetch one page of channel videos in the given order and forward results to the listener
        OrderedSearchTask(final Context context, String orderBy, String pToken, long mResults) {
            order = orderBy;
            pageToken = pToken;
            maxResults = mResults;

            // This object is used to make YouTube Data API requests. The
            // initializer adds the package name and signing certificate
            // headers to every request.
            youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) {
                    request.getHeaders().set("X-Android-Package", context.getPackageName());
                    request.getHeaders().set("X-Android-Cert", buildAppCertHash(context));
                }
            }).setApplicationName(context.getString(R.string.app_name)).build();
        }


        // Make a request to the YouTube API for the channel's videos in the given order
        protected SearchListResponse searchVideos(Context... context) {
            try {
                // Get a list of the videos on the given YouTube Channel
                YouTube.Search.List search = youtube.search().list("snippet");

                //Set the API key and required search parameters
                search.setKey(getYTkey());
                // As with the playlist task, execute needs at least one Context argument.
                search.setChannelId(context[0].getString(R.string.CHANNEL_ID));
                search.setOrder(order);
                search.setType("video");
                search.setMaxResults(maxResults);

                // A null token asks for the first page of results.
                if (pageToken != null) {
                    search.setPageToken(pageToken);
                }

                //Execute the search query
                SearchListResponse searchResponse = search.execute();

                List<SearchResult> searchResultList = searchResponse.getItems();
                if (searchResultList != null) {
                    return searchResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void deliverResult(SearchListResponse result) {
            super.onPostExecute(result);
            if (result != null) {
                listener.onSuggestionsLoaded(result);
            } else {
                listener.onSuggestionsLoaded(null);
            }
        }

        @Override
        protected SearchListResponse doInBackground(Context... context) {
            return searchVideos(context);
        }

        @Override
        protected void onPostExecute(SearchListResponse result) {
            deliverResult(result);
        }

    }

    /**
     * Unlike OrderedSearchTask, this search sends no page token, so it only ever returns the first
     * page.
     */
    static class SearchTask extends AsyncTask<Context, Void, SearchListResponse> {
        VideoCallbacks.SearchResponseListener listener = null;
        String query;
        long maxResults;
        private YouTube youtube;

        //Fetch one search and forward results to the listener
        SearchTask(final Context context, String qry, long mResults) {
            query = qry;
            maxResults = mResults;

            // This object is used to make YouTube Data API requests. The
            // initializer adds the package name and signing certificate
            // headers to every request.
            youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) {
                    request.getHeaders().set("X-Android-Package", context.getPackageName());
                    request.getHeaders().set("X-Android-Cert", buildAppCertHash(context));
                }
            }).setApplicationName(context.getString(R.string.app_name)).build();
        }


        // Make a request to the YouTube API for search results
        protected SearchListResponse searchVideos(Context... context) {
            try {
                // Search the videos on the given YouTube Channel
                YouTube.Search.List search = youtube.search().list("snippet");

                //Set the API key and required search parameters
                search.setKey(getYTkey());
                // Limits the search to the app's own channel, and setType limits it to videos
                // only.
                search.setChannelId(context[0].getString(R.string.CHANNEL_ID));
                search.setType("video");
                search.setQ(query);  //Typed term to be searched
                search.setMaxResults(maxResults);

                //Execute the search query
                SearchListResponse searchResponse = search.execute();

                List<SearchResult> searchResultList = searchResponse.getItems();
                if (searchResultList != null) {
                    return searchResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void deliverResult(SearchListResponse result) {
            super.onPostExecute(result);
            if (result != null) {
                listener.onSearchResponse(result);
            } else {
                listener.onSearchResponse(null);
            }
        }

        @Override
        protected SearchListResponse doInBackground(Context... context) {
            return searchVideos(context);
        }

        @Override
        protected void onPostExecute(SearchListResponse result) {
            deliverResult(result);
        }

    }

    // Encoded SHA-1 digest of the app's first signing certificate, or null
    private static String buildAppCertHash(Context context) {
        String sig = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed. With no signatures the method returns null.
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(signature.toByteArray());
                sig = BaseEncoding.base16().encode(md.digest());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sig;
    }
}
