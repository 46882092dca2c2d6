/*
 * Shows VipTipsItemParse rows as vip_tips_item views. onCreateViewHolder inflates a row and keeps
 * its six TextViews in a ViewHolder, and onBindViewHolder copies the item's six strings into them.
 * getItemCount reads the size of the shared list each time, so rows the caller appends count at
 * once, though they are drawn only after a notify call. An item's two logo strings are never
 * shown.
 */
package com.norvavik.sport.viptips;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvavik.sport.R;

import java.util.ArrayList;

/**
 * Adapter of the predictions lists. It holds the caller's list, so rows added to it show after
 * notifyDataSetChanged.
 */
public class VipTipsAdapterParse extends RecyclerView.Adapter<VipTipsAdapterParse.ViewHolder> {

    private final ArrayList<VipTipsItemParse> items;
    private final Context context;

    public VipTipsAdapterParse(ArrayList<VipTipsItemParse> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself; the parent only
        // gives the row its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.vip_tips_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VipTipsItemParse item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.country.setText(item.getCountry());
        holder.date.setText(item.getDate());
        holder.federation.setText(item.getFederation());
        holder.league.setText(item.getLeague());
        holder.bet.setText(item.getBet());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once per holder, so rebinding a recycled row only sets texts.
         */
        final TextView title, country, date, federation, league, bet;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            country = view.findViewById(R.id.country);
            date = view.findViewById(R.id.date);
            federation = view.findViewById(R.id.federation);
            league = view.findViewById(R.id.league);
            bet = view.findViewById(R.id.bet);
        }
    }
}
