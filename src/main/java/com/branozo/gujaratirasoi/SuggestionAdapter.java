/*
 * Shows a JSONArray of search suggestions as text rows and turns a tap on a row into a
 * VideoListScreen search for that row's text. Each bind reads the array by position, and its
 * length gives the row count, so a change to the array shows only after the adapter is notified.
 */
package com.branozo.gujaratirasoi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Search suggestions of the home screen, each a string from the backend. Tapping one opens its
 * results, as a submit does.
 */
class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    private Context context;
    /**
     * Row i shows element i of this array, read again on every bind.
     */
    private JSONArray suggestions;

    SuggestionAdapter(Context context, JSONArray suggestions) {
        this.context = context;
        this.suggestions = suggestions;
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
        return new SuggestionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        // optString gives a string for every index instead of throwing. The final copy lets the
        // click listener send exactly the text this row shows.
        final String suggestion = suggestions.optString(position);
        holder.text.setText(suggestion);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is the base context, so the activity starts in a new task.
                Intent intent = new Intent(context, VideoListScreen.class);
                // The extra's key comes from a string resource, so the sender and VideoListScreen
                // can share one name.
                intent.putExtra(context.getString(R.string.search_query_extra_for_videolistscreen), suggestion);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.length();
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.suggestion_text);
        }
    }
}
