/*
 * Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer), which the engine
 * hands to its plug-ins at run time. It holds only the current activity that the engine sets.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
