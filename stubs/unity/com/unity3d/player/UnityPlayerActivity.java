package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayerActivity, which is not here: a plain Activity, so
 * that the game's activity (FPBinding) can extend it and run. No engine, player view or scripts.
 */
public class UnityPlayerActivity extends Activity
{
}
