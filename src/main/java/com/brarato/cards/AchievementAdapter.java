/*
 * Binds the achievement list held in Storage to grid cells. Each cell shows the name, an icon
 * loaded through Google Play Services' ImageManager, a state text and, for unfinished incremental
 * achievements, a progress bar. The adapter keeps no copy of the data but reads Storage on every
 * count and bind, so updateData must be called after that list changes.
 */
package com.brarato.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.achievement.Achievement;

/**
 * Populates the achievement grid with data about Logros (E: Achievements) of Google Play Services
 */
public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.ViewHolder> {

    /**
     * Created lazily from the first parent's context. Binding relies on it, because RecyclerView
     * creates a holder before binding it.
     */
    ImageManager imageManager;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        if ( this.imageManager == null ) {
            this.imageManager = ImageManager.create( viewGroup.getContext() );
        }

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.achievement_view, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        AchievementData data = Storage.getInstance().myAchievements.get( i );
        viewHolder.name.setText(data.displayName);

        // Without a revealed icon the grey placeholder is shown, even if an unlocked icon exists.
        // A revealed achievement shows the revealed icon, and any other state shows the unlocked
        // one.
        if (data.icon_revealed != null) {
            if (data.state == Achievement.STATE_REVEALED ) {
                imageManager.loadImage(viewHolder.icon, data.icon_revealed);
            } else {
                imageManager.loadImage(viewHolder.icon, data.icon_unlocked);
            }
        } else {
            viewHolder.icon.setImageResource(R.drawable.games_achievements_grey);
        }
        viewHolder.state.setText(data.displayedState);
        // Only incremental achievements that are not yet complete get a bar: 3 of 10 steps shows
        // 3/10, while 10 of 10 hides it.
        if (data.type == Achievement.TYPE_INCREMENTAL && data.totalSteps != data.currentSteps) {
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.progress.setMax( data.totalSteps);
            viewHolder.progress.setProgress( data.currentSteps );
        } else {
            viewHolder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return Storage.getInstance().myAchievements.size();
    }

    public void updateData() {
         notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView icon;
        TextView state;
        ProgressBar progress;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            state = (TextView) itemView.findViewById(R.id.state);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }
}
