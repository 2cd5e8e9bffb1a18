/*
 * Shows the saved recipes as rows mixed with native ads and handles each row's actions.
 * getItemViewType picks the type from the entry's class, onCreateViewHolder inflates the
 * saved-recipe or ad layout, and onBindViewHolder fills it. A recipe row plays its video through
 * videoSelectListener when tapped, and its options button opens a popup to remove, share or watch
 * it. Removal edits both the JSON array kept in shared preferences and the adapter's list, then
 * reports the remaining count through savedCountListener. Ad rows are filled from the NativeAd and
 * registered for its click handling.
 */
package com.branozo.gujaratirasoi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved recipe list with VideoItem (type 0) and native ad entries, NativeAd (type 1). Both
 * listeners must be set by the owner before clicks happen.
 */
public class SavedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
        /**
         * The same list object the owner passed in; removing a recipe deletes from it directly, so
         * the owner sees the change too.
         */
        private List<Object> items;
        private Context context;
        /**
         * Receives the number of recipes left in storage after a removal.
         */
        VideoCallbacks.SavedCountListener savedCountListener = null;
        VideoCallbacks.VideoSelectionListener videoSelectListener = null;
        private FirebaseAnalytics analytics;

        SavedRecipesAdapter(Context context, List<Object> items)
        {
            this.context = context;
            this.items = items;
            // Used to log the share event from the popup menu.
            this.analytics = FirebaseAnalytics.getInstance(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Type 0 is a VideoItem and type 1 a NativeAd, matching getItemViewType.
            if(viewType==0){
                View v = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.saved_recipe_list_item, parent, false);
                return new SavedRecipeViewHolder(v);}

            else if(viewType==1){
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.native_ad_layout, parent,false);
                return new NativeAdViewHolder(v);
            }
            else return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Checking the view Type
            int viewType = getItemViewType(position);

            if(viewType == 0){
                //A saved recipe in the saved recipes adapter.

                final VideoItem video = (VideoItem)items.get(position);
                SavedRecipeViewHolder videoHolder = (SavedRecipeViewHolder)holder;

                // Setting the recipe title
                videoHolder.title.setText(video.getTitle());

                // Setting thumbnail to the video
                Uri imageUri = Uri.parse(video.getThumbnailUrl());
                // The placeholder stays until the thumbnail loads, and a recycled ImageView drops
                // its earlier request.
                Glide.with(context).load(imageUri)
                        .placeholder(R.drawable.ic_placeholder).into(videoHolder.thumbnail);

                // Allow this video to be played if the user clicks it inside the layout
                videoHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap anywhere on the row hands the item straight to the owner, so
                        // videoSelectListener must be set before the list is shown.
                        videoSelectListener.onVideoSelected(video);
                    }
                });

                // Code for Showing the more options menu,
                // which gives options to :
                // Watch this video, Share this recipe, Delete it from saved recipes etc..
                videoHolder.moreOptionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // A new popup is built on every click and anchored to the pressed button,
                        // so no menu state is kept between clicks.
                        PopupMenu popup = new PopupMenu(context, view);
                        popup.getMenuInflater()
                                .inflate(R.menu.saved_recipe_popup_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.remove_recipe_menuitem: {

                                        //Removing this recipe from the saved recipes
                                        final SharedPreferences prefs = context.getSharedPreferences(
                                                        context.getString(R.string.shared_preference_file_name),
                                                        Context.MODE_PRIVATE);

                                        // The saved list is stored as one JSON array string; null
                                        // means nothing was ever saved, and then nothing is
                                        // removed but the click still counts as handled.
                                        String jsonArrayString = prefs.getString(context.getString(R.string.shared_preferences_saved_recipes), null);
                                        if (jsonArrayString != null) {
                                            try {
                                                JSONArray savedJsonArray = new JSONArray(jsonArrayString);
                                                // Scans for the first stored entry whose id equals
                                                // this video's id; if none matches, storage and the
                                                // list are left as they were.
                                                for (int ii = 0; ii < savedJsonArray.length(); ii++) {
                                                    JSONObject savedJsonObject = savedJsonArray.getJSONObject(ii);

                                                    if (savedJsonObject.getString(context.getString(R.string.saved_recipe_id_json_label))
                                                            .equals(video.getVideoId())) {
                                                        //Here remove this recipe for saved-recipes and update the recyclerview,
                                                        // so that this recipe is removed from the list there itself
                                                        savedJsonArray.remove(ii); //Remove the selected recipe from the savedJsonArray

                                                        //Apply these changes to the SharedPreferences file
                                                        prefs.edit().putString(context.getString(R.string.shared_preferences_saved_recipes), savedJsonArray.toString()).apply();
                                                        // Uses the holder's current position, not the
                                                        // bind-time one, because earlier removals shift
                                                        // positions. getAdapterPosition() gives that
                                                        // position.
                                                        items.remove(holder.getAdapterPosition());
                                                        // Rebinds every row so the list redraws without the
                                                        // removed entry. The count passed next is the stored
                                                        // array's new length, not items.size(), because
                                                        // items may also hold ads: with 3 saved recipes and
                                                        // 1 ad, removing one reports 2.
                                                        SavedRecipesAdapter.this.notifyDataSetChanged(); //Notify the adapter that the recipe is removed


                                                        //Notifying the owner of the adapter that the saved count has changed
                                                        savedCountListener.onSavedCountChanged(savedJsonArray.length());
                                                        Toast.makeText(context, video.getTitle() + " Removed", Toast.LENGTH_LONG).show();
                                                        // This break leaves only the for loop, not the
                                                        // switch; control then reaches the return true
                                                        // below.
                                                        break;
                                                    }


                                                }

                                            } catch (JSONException e) {
                                                // A parse or lookup failure lands here before
                                                // anything is written, since writing only happens
                                                // after a match, so storage and the list stay
                                                // unchanged.
                                                e.printStackTrace();
                                                Toast.makeText(context, R.string.unexpected_app_error, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        // Returns true whether or not a matching entry was found,
                                        // marking the menu click as handled.
                                        return true;
                                    }


                                    case R.id.share_recipe_menuitem: {
                                        //Sharing this recipe with anyone
                                        String shareBodyText = "https://youtu.be/"+video.getVideoId();

                                        //Send analytics for this event
                                        Bundle params = new Bundle();
                                        // ITEM_ID carries the id and title joined by two spaces,
                                        // the same format the player screen uses for its own share
                                        // event.
                                        params.putString(FirebaseAnalytics.Param.ITEM_ID, video.getVideoId()+"  "+video.getTitle());
                                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video");
                                        analytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

                                        // An ACTION_SEND text intent wrapped in a chooser lets the
                                        // user pick the app that receives the link.
                                        Intent sharingIntent = new Intent();
                                        sharingIntent.setAction(Intent.ACTION_SEND);
                                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                                        sharingIntent.setType("text/plain");
                                        context.startActivity(Intent.createChooser(sharingIntent, "Share Recipe Via"));
                                        return true;
                                    }


                                    case R.id.watch_recipe_menuitem: {
                               //         Send intent to another page which will play the video
                                        Intent videoPlayerIntent = new Intent(context, VideoPlayer.class);
                                        // VideoPlayer closes itself when any of these three extras
                                        // is missing, so all three are put.
                                        videoPlayerIntent.putExtra(context.getString(R.string.video_id_extra_for_video_player),
                                                video.getVideoId());
                                        videoPlayerIntent.putExtra(context.getString(R.string.video_title_extra_for_video_player),
                                                video.getTitle());
                                        videoPlayerIntent.putExtra(context.getString(R.string.video_thumnailURL_extra_for_video_player),
                                                video.getThumbnailUrl());
                                        context.startActivity(videoPlayerIntent);
                                        return true;
                                    }
                                }
                                // Menu ids other than the three above are reported as not handled.
                                return false;
                            }
                        });
                        popup.show();
                    }
                });
            }

            else if(viewType == 1){

                // Type 1 entries are NativeAd objects, and their holder was inflated from
                // native_ad_layout.
                final NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder)holder;
                NativeAd ad = (NativeAd)items.get(position);

                //Displaying all the ad data
                nativeAdViewHolder.adTitle.setText(ad.getAdvertiserName());
                nativeAdViewHolder.adBody.setText(ad.getAdBodyText());
                nativeAdViewHolder.socialContext.setText(ad.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when an ad has no call to action.
                nativeAdViewHolder.callToActionButton.setVisibility(ad.hasCallToAction()?View.VISIBLE:View.INVISIBLE);
                nativeAdViewHolder.callToActionButton.setText(ad.getAdCallToAction());
                nativeAdViewHolder.sponsoredLabel.setText(ad.getSponsoredTranslation());

                //Registering views which will become clickable as part of the advertisement
                List<View> clickable = new ArrayList<>();
                // Only the title and the call-to-action button are handed over as clickable views.
                clickable.add(nativeAdViewHolder.adTitle);
                clickable.add(nativeAdViewHolder.callToActionButton);
                // Registration ties this NativeAd to the holder's views, including the media and
                // icon views, again on each bind of the row.
                ad.registerViewForInteraction(nativeAdViewHolder.adView,
                        nativeAdViewHolder.adMedia,
                        nativeAdViewHolder.adIcon,
                        clickable);
            }
        }

        @Override
        public int getItemCount() {
            // Counts ad entries as well as recipes.
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Entries of any other class get -1, for which onCreateViewHolder returns no holder.
            Object itemTypeObject = items.get(position);
            if(itemTypeObject instanceof VideoItem) return 0;
            else if(itemTypeObject instanceof NativeAd) return 1;
            else return -1;
        }

        /**
         * Caches a saved-recipe row's views, looked up once at inflation, including the button
         * that opens the options menu.
         */
        class SavedRecipeViewHolder extends RecyclerView.ViewHolder
        {

            private RelativeLayout itemLayout;
            private ImageView thumbnail;
            private TextView title;
            private ImageButton moreOptionsButton;

            SavedRecipeViewHolder(View view)
            {
                super(view);
                this.itemLayout = (RelativeLayout) view.findViewById(R.id.saved_recipe_item_layout);
                this.thumbnail  = (ImageView) view.findViewById(R.id.saved_recipe_thumbnail);
                this.title      = (TextView)  view.findViewById(R.id.saved_recipe_title);
                this.moreOptionsButton = (ImageButton) view.findViewById(R.id.more_options_button);
            }
        }

    }
