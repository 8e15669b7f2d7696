package platform;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/** Part of the platform backend stand-in: the SMS codes it "sends", by phone, for tests to read. */
public final class Sms {
	private static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final Random random = new Random();

	private Sms() {
	}

	/** Makes a 6-digit code, keeps it as the phone's last code and returns it. */
	public static String send(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		put(phone, code);
		return code;
	}

	public static void put(String phone, String code) {
		codes.put(phone, code);
		PlatformServer.log("sms " + phone + " " + code);
	}

	public static String get(String phone) {
		return phone == null ? null : codes.get(phone);
	}

	static void clear() {
		codes.clear();
	}
}
