package platform;

/** Part of the platform backend stand-in: the actions of one area of the app. */
class HomeActions {
	static void register(PlatformServer s) {
		// the home screens: map, balance, pushed orders, settings
	}
}
