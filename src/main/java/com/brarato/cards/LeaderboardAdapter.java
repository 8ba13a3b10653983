/*
 * Shows one row per leaderboard from a map handed to updateData. Each row has a rank icon coloured
 * for places one to three, the rank text, the score as a plural string and the name. Tapping a row
 * passes that row's leaderboard id to the Listener. The context given in the constructor or
 * setContext supplies the string resources.
 */
package com.brarato.cards;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;

import java.util.Map;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {

    public interface Listener {
        void leaderboardSelected(String leaderboardId);
    }

    private Map<String, LeaderboardEntry> mLeaderboards;
    Context context;

    ImageManager imageManager;
    Listener listener;


    public LeaderboardAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        if ( this.imageManager == null ) {
            this.imageManager = ImageManager.create( viewGroup.getContext() );
        }

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.leaderboard_item, viewGroup, false);
        return new ViewHolder(view, listener);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Row i is the i-th value in the map's iteration order, so row order follows the map
        // implementation. The values are copied to a new array on every bind.
        LeaderboardEntry data = (LeaderboardEntry) mLeaderboards.values().toArray()[i];

        // Place 1 tints the white icon gold, 2 silver and 3 bronze; -1 shows no image, and any
        // other place, such as 5, shows the grey icon.
        if (data.position == 1) {
            viewHolder.icon.setImageResource( R.drawable.games_leaderboards_white );
            viewHolder.icon.setColorFilter( Color.rgb(229,193,0) );
        }
        else
            if (data.position == 2) {
                viewHolder.icon.setImageResource(R.drawable.games_leaderboards_white);
                viewHolder.icon.setColorFilter( Color.rgb(192,192,192) );
            }
        else
            if (data.position == 3) {
                viewHolder.icon.setImageResource(R.drawable.games_leaderboards_white);
                viewHolder.icon.setColorFilter( Color.rgb(205,127,50) );
            }
        else
            if ( data.position == -1 ) {
                viewHolder.icon.setImageResource(0);
            }
        else {
                // The filter is cleared because a recycled holder may still carry a medal tint
                // from an earlier row.
                viewHolder.icon.setImageResource(R.drawable.games_leaderboards_grey);
                viewHolder.icon.clearColorFilter();
            }

        viewHolder.place.setText(data.displayPosition );
        // A missing display score shows the zero form. Otherwise the numeric score, cast to int,
        // selects the plural quantity and is also the formatted argument.
        if ( data.displayScore == null ) {
            viewHolder.score.setText(context.getResources().getQuantityString(R.plurals.leaderboards_games_solved, 0, 0));
        } else {
            viewHolder.score.setText(context.getResources().getQuantityString(R.plurals.leaderboards_games_solved, (int) data.score, data.score));
        }
        viewHolder.name.setText( data.name );

        // Set on every bind, so a recycled holder reports the id of the row it now shows, and a
        // listener set after the holder was created is picked up.
        viewHolder.leaderboardID = data.id;
        viewHolder.listener = this.listener;
    }

    @Override
    public int getItemCount() {
        // Zero rows until updateData first supplies a map.
        return mLeaderboards == null ? 0 : mLeaderboards.size();
    }

    public void updateData( Map<String, LeaderboardEntry> leaderboards ) {
        // The map itself is kept, not copied.
        mLeaderboards = leaderboards;
        notifyDataSetChanged();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name;
        ImageView icon;
        TextView place;
        TextView score;

        String leaderboardID;
        Listener listener;

        public ViewHolder(View itemView, Listener listener) {
            super(itemView);

            this.listener = listener;
            itemView.setClickable( true );
            itemView.setOnClickListener( this );
            name = (TextView) itemView.findViewById(R.id.textViewLeaderboardName);
            icon = (ImageView) itemView.findViewById(R.id.imageViewLeaderboardIcon);
            place = (TextView) itemView.findViewById(R.id.textViewLeaderboardPlace);
            score = (TextView) itemView.findViewById(R.id.textViewLeaderboardScore);
        }

        @Override
        public void onClick(View v) {
            if ( listener != null ) {
                listener.leaderboardSelected( this.leaderboardID );
            }
        }
    }
}
