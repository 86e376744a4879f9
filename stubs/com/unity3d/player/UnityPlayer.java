package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player: only the activity that Unity sets and plug-ins show their UI on.
 */
public class UnityPlayer {

    public static Activity currentActivity;
}
