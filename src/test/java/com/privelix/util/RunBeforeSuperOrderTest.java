/*
 * Checks that a delegate callback marked @RunBeforeSuper runs ahead of the activity's own
 * lifecycle step, while an unmarked one runs after it. The test names EarlyDelegate in a config
 * JSON and has the RunBeforeSuperUtil singleton gather the marked method names. It then registers
 * the delegate and lets both it and an application lifecycle listener append to one static list,
 * whose order is asserted.
 */
package com.privelix.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import wyd.adapter.WydDelegateBase;
import wyd.adapter.WydDelegateManager;

@RunWith(RobolectricTestRunner.class)
public class RunBeforeSuperOrderTest {

	/**
	 * Written by both EarlyDelegate and the lifecycle listener; its toString order is what the
	 * test compares.
	 */
	static final List<String> calls = new ArrayList<String>();

	/** A WydDelegate class whose onPause asks to run before super. */
	public static class EarlyDelegate implements WydDelegateBase {
		public void onCreate() {}
		public void onStart() {}
		public void onResume() { calls.add("delegate onResume"); }
		@RunBeforeSuper
		public void onPause() { calls.add("delegate onPause"); }
		public void onStop() {}
		public void onDestroy() {}
		public void onRestart() {}
		public void onFinish() {}
		public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	}

	@Test
	public void annotatedCallbacksRunBeforeSuperOthersAfter() {
		ActivityController<FxUnityPlayerActivity> controller = Robolectric.buildActivity(FxUnityPlayerActivity.class).setup();
		RunBeforeSuperUtil util = RunBeforeSuperUtil.getInstance();
		// The nested class is given in slash form with $, under SDKOtherConfig.WydDelegate of the
		// first SDKConfig entry.
		util.classNameDelegate = util.getClassNameDelegate(
				"{\"SDKConfig\":[{\"SDKOtherConfig\":{\"WydDelegate\":\"com/privelix/util/RunBeforeSuperOrderTest$EarlyDelegate\"}}]}");
		util.getMethodsRunBeforSuper();
		EarlyDelegate delegate = new EarlyDelegate();
		WydDelegateManager.addDelegate(delegate);
		// The application dispatches these from the activity's own onPause and onResume, so their
		// entries mark where the super calls ran.
		controller.get().getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) { calls.add("super onResume"); }
			public void onActivityPaused(Activity a) { calls.add("super onPause"); }
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		try {
			// Pausing shows the marked onPause going first; resuming shows the unmarked onResume
			// coming after super.
			controller.pause().resume();
			assertEquals("[delegate onPause, super onPause, super onResume, delegate onResume]", calls.toString());
			// A first entry with no SDKOtherConfig gives an empty class name.
			assertEquals("", util.getClassNameDelegate("{\"SDKConfig\":[{\"SDKName\":\"x\"}]}"));
		} finally {
			// The delegate registry and the singleton's arrMethodNames outlive this test, so both
			// are reset even when an assertion fails.
			WydDelegateManager.removeDelegate(delegate);
			util.arrMethodNames.clear();
		}
	}
}
