/*
 * Plain mutable record of one achievement's values, read by AchievementAdapter to fill a grid
 * cell.
 */
package com.brarato.cards;

import android.net.Uri;

public class AchievementData {

    public String id;
    public int type;
    public Uri icon_unlocked;
    public Uri icon_revealed;
    public int totalSteps;
    public int currentSteps;
    public int state;
    public String displayName;
    public String displayedState;
}
