package platform;

/** Part of the platform backend stand-in: the actions of one area of the app. */
class LoginActions {
	static void register(PlatformServer s) {
		// login, phone check, SMS code and code login (login_check_phone, send_phone_code, login_check_login, login_check_code)
	}
}
