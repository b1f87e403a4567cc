package com.evlelor.kr.cocfc.google;

/**
 * Stand-in for the Unity engine's native host activity of the old export layout; it adds nothing
 * to the engine stand-in's UnityPlayerActivity.
 */
public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {
}
