package platform;

/** Part of the platform backend stand-in: the actions of one area of the app. */
class PriceActions {
	static void register(PlatformServer s) {
		// pricing, inspection results and subsidies
	}
}
