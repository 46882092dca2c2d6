/*
 * Shows PodCastItem objects as podcast_item rows of a RecyclerView. onCreateViewHolder inflates a
 * row and keeps its title, description and thumbnail views in a ViewHolder, and onBindViewHolder
 * fills those views from the item at the given position. The list is kept by reference, so
 * getItemCount reads the caller's current list, and later changes show once the adapter is
 * notified.
 */
package com.norvavik.sport.podcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvavik.sport.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter of the podcast list: title, description and the thumbnail that Picasso loads.
 */
public class PodCastAdapter extends RecyclerView.Adapter<PodCastAdapter.ViewHolder> {

    private final ArrayList<PodCastItem> items;
    private final Context context;

    public PodCastAdapter(ArrayList<PodCastItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false the parent only supplies layout params, and RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.podcast_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PodCastItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDesc());
        // Picasso fetches the image off the main thread and sets it later, so a row can show
        // before its thumbnail does.
        Picasso.with(context).load(item.getImage()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title, description;
        final ImageView thumbnail;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }
}
