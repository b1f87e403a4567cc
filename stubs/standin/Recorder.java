package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared log of the stand-ins in stubs/ (outside SDKs that are not rebuilt): each call that a
 * stand-in is asked is printed as one line, "[who] what", and kept so that a run or a test can
 * read it.
 */
public class Recorder {

	private static final List<String> calls = new ArrayList<String>();

	public static void record(String who, String what) {
		synchronized (calls) {
			calls.add("[" + who + "] " + what);
			System.out.println("[" + who + "] " + what);
		}
	}

	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}
}
