package platform;

/** Part of the platform backend stand-in: the actions of one area of the app. */
class MsgActions {
	static void register(PlatformServer s) {
		// messages, notices, chat and feedback (HTTP and their socket cmds)
	}
}
