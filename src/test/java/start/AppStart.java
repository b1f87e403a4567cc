package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationHandler;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run (README's start command): launches the manifest's launcher activity
 * (or the activity named after the calls file) under Robolectric, follows every activity that the app starts, and plays the Unity side from a
 * file of calls, one a line:
 *
 * <pre>
 * grant PERMISSION                 the device has granted it (before the first other line: at launch)
 * METHOD ARG...                    a public method of the current activity, as Unity calls it
 * static CLASS METHOD ARG...       a static method by name
 * new CLASS ARG...                 creates an object, as Unity's AndroidJavaObject does
 * made METHOD ARG...               a method of the object last created or returned
 * click TEXT                       clicks the view showing TEXT in the top dialog or activity, or
 *                                  the nearest parent with a click listener (as a tap does)
 * show                             prints the texts that the top activity shows (in laid-out views)
 * type ID TEXT                     types TEXT into the field with id name ID (TEXT may be empty)
 * permissions grant|deny           answers the app's pending permission request
 * back                             the back key
 * key down|up CODE                 a key event (KeyEvent code) on the top activity
 * intent URI                       a VIEW intent for URI (before the first other line: the launch)
 * result ok|cancel [FILE]          answers the pending outside request (camera, gallery) with FILE
 * setting NAME VALUE               a Settings.Secure value of the device, e.g. android_id
 * wait MS                          lets threads and the main looper run for MS milliseconds
 * </pre>
 *
 * String arguments are split at spaces; the last one takes the rest of the line. A Context or
 * Activity parameter gets the current activity. It prints each activity that opens, each value
 * returned, each toast, and (through the Unity stand-in) each UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private final List<Activity> opened = new ArrayList<Activity>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private int toastsShown = 0;
	private boolean launched = false;
	private Object made;
	private Intent launchIntent = null;
	private Intent outside = null;
	private boolean killed = false;
	private int outsideRequest = -1;
	private Intent permissionRequest = null;
	private Activity permissionRequester = null;
	private final List<Runnable> servers = new ArrayList<Runnable>();

	public static void main(String[] args) throws Exception {
		System.setProperty("calls", args.length > 0 ? new File(args[0]).getAbsolutePath() : "");
		System.setProperty("launch", args.length > 1 ? args[1] : "");
		Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println("run failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String calls = System.getProperty("calls", "");
		List<String> lines = calls.isEmpty() ? new ArrayList<String>()
				: Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8);
		for (String raw : lines) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (!launched && line.startsWith("grant ")) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(line.substring(6).trim());
				continue;
			}
			if (!launched && line.startsWith("intent ")) {
				launchIntent = view(line.substring(7).trim());
				continue;
			}
			launch();
			System.out.println("> " + line);
			try {
				play(line);
			} catch (Throwable e) {
				Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				System.out.println("threw " + cause);
			}
			settle(300);
		}
		launch();
		for (Runnable stop : servers) {
			stop.run();
		}
	}

	private void launch() throws IOException {
		if (launched) {
			return;
		}
		launched = true;
		host.SignedApp.sign();
		Application app = RuntimeEnvironment.getApplication();
		// A device's shared storage (with free space) and the app's launcher icon, which the
		// Robolectric host lacks.
		File card = ShadowEnvironment.addExternalDir("sdcard");
		ShadowStatFs.registerStats(card, 1 << 20, 1 << 19, 1 << 19);
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
				app.getDrawable(app.getApplicationInfo().icon));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		String first = System.getProperty("launch", "");
		main.setClassName(app.getPackageName(), first.isEmpty() ? found.get(0).activityInfo.name : first);
		Intent start = launchIntent != null ? launchIntent : main;
		device(app, start.getComponent());
		startServers(app);
		open(start, -1);
		settle(300);
	}

	/**
	 * Makes the host a phone where the utilities look: external storage mounted, storage and memory
	 * figures of this machine, the app's task running, and the app installed signed (a placeholder
	 * certificate, as on any install).
	 */
	private void device(Application app, ComponentName launched) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File disk = app.getFilesDir();
		for (File dir : new File[] { Environment.getDataDirectory(), Environment.getExternalStorageDirectory() }) {
			ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		memory.totalMem = os.getTotalMemorySize();
		memory.availMem = os.getFreeMemorySize();
		shadowOf(am).setMemoryInfo(memory);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = launched;
		shadowOf(am).setTasks(Arrays.asList(task));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(app.getPackageName().getBytes(StandardCharsets.UTF_8)) };
	}

	/**
	 * Starts each server stand-in that the app's settings point at and that isn't listening yet:
	 * the CDN, data-centre, validation and reachability stand-in (net_reachable_url), the switch
	 * service and web pages (efunGamePreferredDomainUrl) and the account servers (efunDynamicPreUrl).
	 */
	private void startServers(Application app) throws IOException {
		int port = port(app, "net_reachable_url");
		if (!listening(port)) {
			servers.add(new standin.NetStandIn(port, null, null)::stop);
		}
		port = port(app, "efunGamePreferredDomainUrl");
		if (!listening(port)) {
			servers.add(new switches.SwitchServer(port).start()::stop);
		}
		port = port(app, "efunDynamicPreUrl");
		if (!listening(port)) {
			servers.add(new signin.SignInService(port).start()::stop);
		}
	}

	private static int port(Application app, String setting) {
		return android.net.Uri.parse(app.getString(app.getResources().getIdentifier(setting, "string", app.getPackageName())))
				.getPort();
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			System.out.println("stand-in: starts on 127.0.0.1:" + port);
			return false;
		}
	}

	private void open(Intent intent, int requestCode) {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			permissionRequest = intent;
			permissionRequester = top();
			return;
		}
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		Class<?> cls = null;
		try {
			cls = name == null ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			System.out.println("intent (not an app activity): " + intent);
			outside = intent;
			outsideRequest = requestCode;
			return;
		}
		System.out.println("activity: " + name);
		Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
		opened.add(activity);
		requestCodes.add(requestCode);
	}

	/** Runs the main looper while other threads work, following started activities and results. */
	private void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			Activity top = top();
			ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				open(next.intent, next.requestCode);
				continue;
			}
			deliverResults();
			printToasts();
			printAlarmsAndKill();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	private void deliverResults() {
		for (int i = opened.size() - 1; i > 0; i--) {
			Activity activity = opened.get(i);
			if (!activity.isFinishing()) {
				continue;
			}
			opened.remove(i);
			int requestCode = requestCodes.remove(i);
			System.out.println("finished: " + activity.getClass().getName());
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(opened.get(i - 1)).callOnActivityResult(requestCode, shadow.getResultCode(),
						shadow.getResultIntent());
			}
		}
	}

	private void printAlarmsAndKill() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		if (alarm != null) {
			System.out.println("alarm: in " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) + " ms, "
					+ (alarm.operation == null ? "" : shadowOf(alarm.operation).getSavedIntent()));
		}
		if (!killed && ShadowProcess.wasKilled(android.os.Process.myPid())) {
			killed = true;
			System.out.println("process killed");
		}
	}

	private void printToasts() {
		List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private Activity top() {
		Activity current = UnityPlayer.currentActivity;
		Activity last = opened.isEmpty() ? null : opened.get(opened.size() - 1);
		if (last != null && !last.isFinishing()) {
			return last;
		}
		return current != null ? current : last;
	}

	private void play(String line) throws Exception {
		String[] words = line.split("\\s+");
		Activity top = top();
		if (words[0].equals("static")) {
			Class<?> cls = Class.forName(words[1].replace('/', '.'));
			call(cls, null, words[2], rest(line, 3));
		} else if (words[0].equals("new")) {
			made = construct(Class.forName(words[1].replace('/', '.')), rest(line, 2));
		} else if (words[0].equals("made")) {
			call(made.getClass(), made, words[1], rest(line, 2));
		} else if (words[0].equals("click")) {
			click(line.substring(6).trim());
		} else if (words[0].equals("show")) {
			StringBuilder texts = new StringBuilder();
			texts(top.getWindow().getDecorView(), texts);
			System.out.println("shows: " + texts);
		} else if (words[0].equals("type")) {
			type(words[1], rest(line, 2));
		} else if (words[0].equals("permissions")) {
			// The answer of the system's permission screen, through the activity's result path.
			String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
			int[] results = new int[names.length];
			boolean grant = words[1].equals("grant");
			Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (grant) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
			}
			Intent request = permissionRequest;
			permissionRequest = null;
			shadowOf(permissionRequester).receiveResult(request, Activity.RESULT_OK, new Intent()
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
		} else if (words[0].equals("back")) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (words[0].equals("key")) {
			int code = Integer.parseInt(words[2]);
			top.dispatchKeyEvent(new KeyEvent(words[1].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
		} else if (words[0].equals("intent")) {
			Intent intent = view(rest(line, 1));
			if (top.getClass().getName().equals(intent.getComponent().getClassName())) {
				System.out.println("new intent: " + intent.getDataString());
				ReflectionHelpers.callInstanceMethod(top, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
			} else {
				open(intent, -1);
			}
		} else if (words[0].equals("result")) {
			answerOutside(words[1].equals("ok"), words.length > 2 ? new File(rest(line, 2)) : null);
		} else if (words[0].equals("setting")) {
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), words[1], rest(line, 2));
		} else if (words[0].equals("wait")) {
			settle(Long.parseLong(words[1]));
		} else {
			Activity target = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : top;
			call(target.getClass(), target, words[0], rest(line, 1));
		}
	}

	/** A VIEW intent for uri, sent to the app activity that the manifest picks for it. */
	private static Intent view(String uri) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			throw new IllegalStateException("no activity takes " + uri);
		}
		return intent.setClassName(app.getPackageName(), info.activityInfo.name);
	}

	/**
	 * Plays the outside app (camera, gallery) that the app started for a result: with ok, FILE is
	 * written to the request's EXTRA_OUTPUT, or given as the result's data.
	 */
	private void answerOutside(boolean ok, File file) throws Exception {
		if (outside == null) {
			throw new IllegalStateException("no outside request is pending");
		}
		Intent data = null;
		android.net.Uri output = outside.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		if (ok && file != null && output != null) {
			java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output);
			Files.copy(file.toPath(), out);
			out.close();
		} else if (ok && file != null) {
			data = new Intent().setData(android.net.Uri.fromFile(file.getAbsoluteFile()));
		}
		Activity requester = top();
		outside = null;
		shadowOf(requester).callOnActivityResult(outsideRequest, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/** The words of line after the first n, or "" when there are none. */
	private static String rest(String line, int n) {
		String[] parts = line.split("\\s+", n + 1);
		return parts.length > n ? parts[n] : "";
	}

	private void call(Class<?> cls, Object target, String name, String args) throws Exception {
		int words = args.isEmpty() ? 0 : args.split("\\s+").length;
		Method best = null;
		int bestCount = -1;
		List<Method> methods = new ArrayList<Method>(Arrays.asList(cls.getMethods()));
		if (target == null) {
			methods.addAll(Arrays.asList(cls.getDeclaredMethods()));
		}
		for (Method m : methods) {
			if (!m.getName().equals(name) || (target == null) != Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			int count = 0;
			for (Class<?> type : m.getParameterTypes()) {
				if (!filled(type)) {
					count++;
				}
			}
			if (count <= words && (count > bestCount || count == bestCount && better(m, best))) {
				best = m;
				bestCount = count;
			}
		}
		if (best == null) {
			throw new NoSuchMethodException(cls.getName() + "." + name);
		}
		best.setAccessible(true);
		Object value = best.invoke(target, arguments(best.getParameterTypes(), args, bestCount));
		if (best.getReturnType() != Void.TYPE) {
			System.out.println("returned: " + value);
			made = value != null ? value : made;
		}
	}

	/** `new CLASS ARG...`: the public constructor that takes the most of the words. */
	private Object construct(Class<?> cls, String args) throws Exception {
		int words = args.isEmpty() ? 0 : args.split("\\s+").length;
		Constructor<?> best = null;
		int bestCount = -1;
		for (Constructor<?> c : cls.getConstructors()) {
			int count = 0;
			for (Class<?> type : c.getParameterTypes()) {
				count += filled(type) ? 0 : 1;
			}
			if (count <= words && (count > bestCount || count == bestCount && better(c, best))) {
				best = c;
				bestCount = count;
			}
		}
		if (best == null) {
			throw new NoSuchMethodException(cls.getName() + ".<init>");
		}
		Object value = best.newInstance(arguments(best.getParameterTypes(), args, bestCount));
		System.out.println("created: " + cls.getName());
		return value;
	}

	/**
	 * Of two overloads that take as many words: the one whose parameters take the words as written
	 * (a String before a File or other object), then the first by signature, so that the pick is
	 * always the same.
	 */
	private static boolean better(Executable m, Executable best) {
		int a = misfits(m.getParameterTypes());
		int b = misfits(best.getParameterTypes());
		return a < b || a == b && m.toString().compareTo(best.toString()) < 0;
	}

	/** The parameters that take a word but not as written: not a String, number, flag, list, map or enum. */
	private static int misfits(Class<?>[] types) {
		int n = 0;
		for (Class<?> type : types) {
			if (!filled(type) && type != String.class && !type.isPrimitive() && !type.isEnum() && type != String[].class
					&& type != java.util.Map.class && type != Boolean.class && !Number.class.isAssignableFrom(type)) {
				n++;
			}
		}
		return n;
	}

	private Object[] arguments(Class<?>[] types, String args, int count) throws Exception {
		String[] values = count == 0 ? new String[0] : args.split("\\s+", count);
		Object[] actual = new Object[types.length];
		for (int i = 0, v = 0; i < types.length; i++) {
			actual[i] = filled(types[i]) ? fill(types[i]) : convert(types[i], values[v++]);
		}
		return actual;
	}

	/** A Context, or an app callback interface (as a Unity AndroidJavaProxy), takes no word. */
	private static boolean filled(Class<?> type) {
		return android.content.Context.class.isAssignableFrom(type)
				|| (type.isInterface() && !type.getName().startsWith("java."));
	}

	private Object fill(final Class<?> type) {
		if (!type.isInterface()) {
			return top();
		}
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] a) {
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("equals") ? proxy == a[0]
							: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
				}
				System.out.println("callback: " + type.getSimpleName() + "." + method.getName()
						+ (a == null ? "[]" : Arrays.deepToString(a)));
				return null;
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Class<?> type, String value) throws Exception {
		if (type == String[].class) {
			return value.split(",");
		} else if (type.isEnum()) {
			return Enum.valueOf((Class) type, value);
		} else if (type == java.util.Map.class) {
			org.json.JSONObject json = new org.json.JSONObject(value);
			java.util.Map<String, String> map = new java.util.HashMap<String, String>();
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
			return map;
		}
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(value);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(value);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(value);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		}
		return value;
	}

	private void click(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: top().getWindow().getDecorView();
		View view = find(root, text, true);
		// As a tap does, one on a view with no listener reaches the nearest parent that has one.
		for (View shown = find(root, text, false); view == null && shown != null;
				shown = shown.getParent() instanceof View ? (View) shown.getParent() : null) {
			view = shown.hasOnClickListeners() ? shown : null;
		}
		if (view == null) {
			throw new IllegalStateException("no view shows \"" + text + "\"");
		}
		view.performClick();
	}

	private void type(String id, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
				: top().getWindow().getDecorView();
		View view = root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
		if (!(view instanceof TextView)) {
			throw new IllegalStateException("no field " + id);
		}
		((TextView) view).setText(text);
	}

	private static View find(View view, String text, boolean listening) {
		if (view.isShown() && (view.hasOnClickListeners() || !listening)
				&& (text.equals(view instanceof TextView ? ((TextView) view).getText().toString() : null)
						|| text.equals(idName(view)) || text.equals(String.valueOf(view.getContentDescription()))
						|| text.equals(String.valueOf(view.getTag())))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, listening);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private static String idName(View view) {
		try {
			return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
