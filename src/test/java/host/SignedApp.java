package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

/**
 * Host correction: on a device the installed app is always signed, while Robolectric's copy of
 * the package has no signatures (EfunPlatform.efunLogin reads them). This gives it one.
 */
public class SignedApp {

	public static void sign() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		if (info.signatures == null) {
			info.signatures = new Signature[] { new Signature(app.getPackageName().getBytes()) };
		}
	}
}
