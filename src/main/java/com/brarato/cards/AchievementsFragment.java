/*
 * Shows the achievements in a grid with pull-to-refresh. A pull sets two reload flags in Storage
 * and asks the host activity to reload. The host then calls updateData, which redraws the grid and
 * stops the refresh spinner. The host activity must implement Listener, since it is cast to that
 * type once the activity is created.
 */
package com.brarato.cards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AchievementsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AchievementsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // Store instance variables
    private RecyclerView mList;
    private GridLayoutManager mLayoutManager;
    private AchievementAdapter mAdapter;

    SwipeRefreshLayout layout;

    public interface Listener {
        void reloadAchievements();
    }

    private Listener listener;


    public static AchievementsFragment newInstance() {
        return new AchievementsFragment();
    }

    public AchievementsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the hosting activity does not implement Listener.
        listener = (Listener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_achievements, container, false);


        mList = (RecyclerView) view.findViewById(R.id.achievement_list);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        mLayoutManager = new GridLayoutManager(view.getContext(), getResources().getInteger(R.integer.numberColumns));
        mList.setLayoutManager(mLayoutManager);


        // Create the adapter to convert the array to views
        if ( mAdapter == null ) {
            // Reused when the view is recreated for the same fragment instance; either way it is
            // refreshed below to match Storage.
            mAdapter = new AchievementAdapter();
         }

        mAdapter.updateData();

        // Attach the adapter to the RecyclerView
        mList.setAdapter(mAdapter);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Initiate swipe refresh layout
        layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        layout.setOnRefreshListener(this);
        layout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * May be called before the view exists, since each part is skipped while still null. Clearing
     * the refreshing state ends the spinner started by a pull.
     */
    public void updateData() {
        if ( mAdapter != null ) {
            mAdapter.updateData();
        }
        if ( layout != null ) {
            layout.setRefreshing( false );
        }
    }

    @Override
    public void onRefresh() {
        if ( listener != null ) {
            // Both flags are set before the callback so the reload it triggers sees them.
            Storage.getInstance().forceAchievementReload = true;
            Storage.getInstance().loadAchievements = true;
            listener.reloadAchievements();
        }
    }
}
