/*
 * Binds a mixed home-screen list in which PlaylistCard entries appear as playlist cards and
 * VideoItem entries appear as latest-recipe rows, choosing the layout from each entry's class.
 * getItemViewType maps the class to a type number, onCreateViewHolder inflates the matching layout
 * for that number, and onBindViewHolder casts the entry and fills the holder. Clicking a latest
 * recipe logs an analytics event and hands the item to latestVideoListener. Clicking a playlist
 * logs an event and opens VideoListScreen with the playlist's id and title.
 */
package com.branozo.gujaratirasoi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both for Glide image loads and for building and starting the playlist screen intent.
     */
    private Context context;
    /**
     * Stored by reference, not copied, so the adapter reads the owner's own list; an entry needs
     * to be a PlaylistCard or a VideoItem to get a layout.
     */
    private List<Object> items;
    /**
     * Called directly on every latest-recipe click, so the owner must assign it before the list
     * can be tapped.
     */
    VideoCallbacks.LatestVideoListener latestVideoListener = null;
    private FirebaseAnalytics analytics;

    // Provide suitable constructor (depends on the kind of dataset)
    HomeAdapter(Context context, List<Object>items){
        this.context = context;
        this.items = items;
        this.analytics = FirebaseAnalytics.getInstance(context);

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {

        // Type numbers come from getItemViewType: 1 for a VideoItem, 0 for a PlaylistCard.
        if(viewType==1) {
            // create a new latest recipe view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.latest_recipe_layout, parent, false);
            return new LatestRecipeViewHolder(v);
        }
        else if(viewType==0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.playlist_cardview, parent, false);
            return new PlaylistViewHolder(v);
        }
        else return null;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        int viewType = getItemViewType(position);

        // Any type other than 1 is bound as a playlist card, so the cast in that branch expects
        // the entry to be a PlaylistCard.
        if(viewType == 1){
            final VideoItem latestRecipe = (VideoItem)items.get(position);

            final LatestRecipeViewHolder latestRecipeHolder = ((LatestRecipeViewHolder)holder);
            latestRecipeHolder.title.setText(latestRecipe.getTitle());

            // Glide shows ic_placeholder until the thumbnail arrives, and loading into a recycled
            // ImageView replaces the request it had before.
            Uri imageUri = Uri.parse(latestRecipe.getThumbnailUrl());
            Glide.with(context).load(imageUri).placeholder(R.drawable.ic_placeholder).into(latestRecipeHolder.thumbnail);

            // The listener is set again on every bind and captures this bind's item, so a recycled
            // row never fires for the item it showed earlier.
            latestRecipeHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, latestRecipe.getVideoId());
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, latestRecipe.getTitle());
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "latest-video");
                    // The event is logged before the listener runs, so it is recorded even when
                    // the listener moves to another screen.
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    latestVideoListener.onLatestVideoSelected(latestRecipe);
                }
            });
        }

        else {
            final PlaylistCard playlistCard = (PlaylistCard)items.get(position);

            final PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
            playlistHolder.titleView.setText(playlistCard.getTitle());
            Uri imageUri = Uri.parse(playlistCard.getThumbnailUrl());
            Glide.with(context).load(imageUri).placeholder(R.drawable.ic_placeholder).into(playlistHolder.thumbnail);

            playlistHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, VideoListScreen.class);

                    // Both extra keys come from string resources, so whatever reads them has to
                    // use the same resource names.
                    intent.putExtra(context.getString(R.string.playlistId_extra_for_videolistscreen),
                            playlistCard.getPlaylistId());
                    intent.putExtra(context.getString(R.string.playlistTitle_extra_for_videolistscreen),
                            playlistCard.getTitle());

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, playlistCard.getPlaylistId());
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, playlistCard.getTitle());
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "playlist");
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    // Analytics is logged first, then the playlist screen is started from the
                    // adapter's context.
                    context.startActivity(intent);
                }
            });

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The PlaylistCard check runs first; an entry of neither class gets -1, for which
        // onCreateViewHolder returns no holder.
        Object itemTypeObject = items.get(position);
        if(itemTypeObject instanceof PlaylistCard) return 0;
        else if(itemTypeObject instanceof VideoItem) return 1;
        else return -1;
    }

    /**
     * Looks up the three views of a latest-recipe row once, when the row is inflated, so binding
     * only has to set their contents.
     */
    class LatestRecipeViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView thumbnail;
        private TextView title;
        LatestRecipeViewHolder(View itemView)
        {
            super(itemView);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.latest_recipe_layout);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.latest_recipe_img);
            this.title = (TextView) itemView.findViewById(R.id.latest_recipe_text);
        }
    }

    /**
     * Holds a playlist card's views: cardView takes the click, titleView shows the title and
     * thumbnail shows the image.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView titleView;
        ImageView thumbnail;

        PlaylistViewHolder(View itemView)
        {

            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.playlist_cardview);
            titleView = (TextView) itemView.findViewById(R.id.playlist_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.playlist_thumbnail);
        }
    }
}
