/*
 * Renders a mixed list in which the class of each element picks its row. A VideoItem becomes a
 * thumbnail-and-title row that reports taps; any other element is cast to String and shown as
 * plain text. getItemViewType derives the type from the element, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder checks the type again before casting, so the list may hold
 * only VideoItem and String objects.
 */
package com.branozo.gujaratirasoi;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * List of videos (VideoItem, type 0) with text rows (String, type 1) such as the "more recipes"
 * separator. Tapping a video calls videoSelectListener.
 */
class SuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Object> items;
    /**
     * Must be set before a video row is tapped. It is read when the tap happens, so it can still
     * be set after the rows are bound.
     */
    VideoCallbacks.VideoSelectionListener videoSelectListener = null;

    SuggestionsAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for a VideoItem. Every other type falls through to the
        // text row, which uses the same layout as SuggestionAdapter's rows.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
            return new VideoViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
        return new TextViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            final VideoItem video = (VideoItem) items.get(position);
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.title.setText(video.getTitle());
            // Glide shows the placeholder until the thumbnail has loaded into the holder's image
            // view.
            Glide.with(context).load(Uri.parse(video.getThumbnailUrl())).placeholder(R.drawable.ic_placeholder).into(videoHolder.thumbnail);
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoSelectListener.onVideoSelected(video);
                }
            });
        } else {
            ((TextViewHolder) holder).text.setText((String) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, the list [VideoItem, "More recipes", VideoItem] gives the types 0, 1, 0.
        return items.get(position) instanceof VideoItem ? 0 : 1;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_item_thumbnail);
            title = (TextView) itemView.findViewById(R.id.video_item_title);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        TextViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.suggestion_text);
        }
    }
}
