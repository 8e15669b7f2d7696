package platform;

/** Part of the platform backend stand-in: the actions of one area of the app. */
class OrderActions {
	static void register(PlatformServer s) {
		// orders: accepting, lists, detail, schedule, repair requests, order pages
	}
}
