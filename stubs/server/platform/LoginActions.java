package platform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Part of the platform backend stand-in: login, phone check, SMS code and code login (users.json). */
class LoginActions {
	static final String GUEST = "wxs";
	/** Phone of the last code sent with /random/n, by n (code login, signed as the guest). */
	static final Map<String, String> randomPhone = new HashMap<>();
	/** Phone of the last code a user asked for without a random, by user name (phone binding). */
	static final Map<String, String> bindPhone = new HashMap<>();

	static void register(PlatformServer s) {
		// login_check_login: the signer's login; a user without a phone must bind one first
		s.on("login_check_login", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null || u.name().equals(GUEST)) return PlatformServer.fail("用户名或密码错误");
			if (u.get("phone").isEmpty()) return PlatformServer.fail("请绑定手机号");
			return PlatformServer.ok(info(u));
		});
		// login_check_phone/phone/P: as the guest, whether a user has this phone; as a user, whether he may bind it
		s.on("login_check_phone", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			User owner = Data.userByPhone(r.param("phone"));
			if (u.name().equals(GUEST)) return owner == null ? PlatformServer.fail("手机号不存在") : PlatformServer.ok("手机号存在");
			if (owner != null && !owner.name().equals(u.name())) return PlatformServer.fail("该手机号已绑定其他账号");
			return PlatformServer.ok("可以绑定");
		});
		// send_phone_code/phone/P[/random/N]: "sends" a code to P (Sms), kept for the random or for the signer's binding
		s.on("send_phone_code", r -> {
			User u = PlatformServer.checkSign(r);
			String phone = r.param("phone", ""), random = r.param("random");
			if (u == null) return PlatformServer.fail("签名错误");
			if (!phone.matches("\\d{11}")) return PlatformServer.fail("手机号有误");
			Sms.send(phone);
			if (random != null) randomPhone.put(random, phone);
			else bindPhone.put(u.name(), phone);
			return PlatformServer.ok("验证码已发送");
		});
		// login_check_code/code/C: GET binds the phone the signer got C for, or as the guest with /random/N (the older login
		// screen) logs in the user whose phone got C for N; POST (guest, /random/N, body np = md5 of the new password)
		// sets the new password of the user whose phone got C for N
		s.on("login_check_code", r -> {
			User u = PlatformServer.checkSign(r);
			if (u == null) return PlatformServer.fail("签名错误");
			String code = r.param("code", "");
			if (!"POST".equals(r.method) && u.name().equals(GUEST)) {
				String phone = randomPhone.get(r.param("random", ""));
				User owner = Data.userByPhone(phone);
				if (owner == null || !code.equals(Sms.get(phone))) return PlatformServer.fail("验证码错误");
				randomPhone.remove(r.param("random"));
				return PlatformServer.ok(info(owner));
			}
			if (!"POST".equals(r.method)) {
				String phone = bindPhone.get(u.name());
				if (phone == null || !code.equals(Sms.get(phone))) return PlatformServer.fail("验证码错误");
				bindPhone.remove(u.name());
				u.data.put("phone", phone);
				return PlatformServer.ok(info(u));
			}
			String phone = randomPhone.get(r.param("random", ""));
			String np = r.param("np", "");
			User owner = Data.userByPhone(phone);
			if (!u.name().equals(GUEST) || owner == null || !code.equals(Sms.get(phone))) return PlatformServer.fail("验证码错误");
			if (!np.matches("[0-9a-f]{32}")) return PlatformServer.fail("新密码有误");
			randomPhone.remove(r.param("random"));
			owner.data.put("password_md5", np);
			return PlatformServer.ok(info(owner));
		});
	}

	private static JSONObject info(User u) throws Exception {
		return new JSONObject().put("user_name", u.name()).put("is_forwarding", u.get("is_forwarding"))
				.put("parent_id", u.get("parent_id"));
	}
}
