package host;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host correction (robolectric.properties): Robolectric answers "is this a numeric address" by
 * resolving the name, so a host name such as localhost counts as an IP literal, unlike a device,
 * where only IPv4 and IPv6 literals are numeric (the OSS SDK picks its URL style by this).
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowNumericAddress {

	@Implementation
	protected static InetAddress parseNumericAddressNoThrow(String address) {
		if (address == null || !address.matches("\\d{1,3}(\\.\\d{1,3}){3}|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*(%\\w+)?")) {
			return null;
		}
		try {
			return InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}
