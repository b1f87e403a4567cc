package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is a host program that is not rebuilt).
 * It holds the current activity and prints and keeps every UnitySendMessage, so that a run or a
 * test can read what the Java side sent to the game.
 */
public class UnityPlayer {

	public static Activity currentActivity = null;

	private static final List<String[]> messages = new ArrayList<String[]>();

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
	}

	/** Called from any thread: one printed line each, object, method, message. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, message });
			System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
		}
	}

	/** The messages sent so far, each {object, method, message}. */
	public static List<String[]> getMessages() {
		synchronized (messages) {
			return new ArrayList<String[]>(messages);
		}
	}

	public static void clearMessages() {
		synchronized (messages) {
			messages.clear();
		}
	}
}
