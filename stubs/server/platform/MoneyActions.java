package platform;

/** Part of the platform backend stand-in: the actions of one area of the app. */
class MoneyActions {
	static void register(PlatformServer s) {
		// account, balance log and rankings
	}
}
