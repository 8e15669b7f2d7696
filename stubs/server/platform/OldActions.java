package platform;

/** Part of the platform backend stand-in: the actions of one area of the app. */
class OldActions {
	static void register(PlatformServer s) {
		// the calls of the older screens (MainActivity2015_03_26, AccountActivity, OrderByActivity, History*)
	}
}
