// Part of the stand-in for the app's own server: accounts, sign-in, profile and the misc services.
package com.alvinex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alvinex.server.StandInServer.Request;

class UserServices {

	static void register(final StandInServer server) {
		server.route("/services/users/login", r -> {
			JSONObject user = server.userByEmail(r.get("email"));
			if (user == null) return StandInServer.status("14");
			if (!user.optString("password").equals(r.get("password"))) return StandInServer.status("11");
			if (!user.optBoolean("activated", true)) return StandInServer.status("12");
			return signIn(server, user, r);
		});
		server.route("/services/users/loginbytoken", r -> {
			JSONObject user = server.tokens.get(r.get("token"));
			if (user == null) return StandInServer.status("10");
			keepRegId(server, user, r);
			return session(server, user, r.get("token"));
		});
		server.route("/services/users/loginwithfacebook", r -> {
			if (!r.get("md5").equals(StandInServer.md5(StandInServer.MD5_SALT + r.get("fb_id") + StandInServer.MD5_SALT)))
				return StandInServer.status("54");
			JSONObject user = server.userBy("fb_id", r.get("fb_id"));
			return user == null ? StandInServer.status("31") : signIn(server, user, r);
		});
		server.route("/services/users/loginwithtwitter", r -> {
			if (!r.get("md5").equals(StandInServer.md5(StandInServer.MD5_SALT + r.get("tw_id") + StandInServer.MD5_SALT)))
				return StandInServer.status("54");
			JSONObject user = server.userBy("tw_id", r.get("tw_id"));
			return user == null ? StandInServer.status("32") : signIn(server, user, r);
		});
		server.route("/services/users/logout", r -> {
			server.tokens.remove(r.get("token"));
			return StandInServer.status("20");
		});
		server.route("/services/users/register", r -> newAccount(server, r, ""));
		server.route("/services/users/registerwithfacebook", r -> newAccount(server, r, "fb"));
		server.route("/services/users/registerwithtwitter", r -> newAccount(server, r, "tw"));
		server.route("/services/users/forgetpassword", r -> {
			JSONObject user = server.userByEmail(r.get("email"));
			if (user == null) return StandInServer.status("14");
			server.sendMail(user.getString("email"), "Your password", "Your password is " + user.getString("password"));
			return StandInServer.status("20");
		});
		server.route("/services/users/resend", r -> {
			JSONObject user = server.userByEmail(r.get("email"));
			if (user == null) return StandInServer.status("14");
			server.sendMail(user.getString("email"), "Activate your account", "Open this link to activate your account: http://shop.example/activate/" + user.getInt("id"));
			return StandInServer.status("20");
		});
		server.userRoute("/services/users/myprofile", r -> {
			JSONObject user = r.user;
			JSONObject profile = new JSONObject();
			for (String key : new String[] { "id", "name", "gender", "dob", "occupation", "phone_number", "email", "about_me", "point",
					"optional_detail_1", "optional_detail_2", "optional_detail_3" })
				profile.put(key, user.opt(key) == null ? "" : user.get(key).toString());
			profile.put("avatar_path", avatarPath(user));
			JSONObject area = area(server, user.optString("area_id"));
			if (area != null) profile.put("area", area);
			return StandInServer.status("20").put("friend_status", 0).put("user", profile);
		});
		server.userRoute("/services/users/editinfo", r -> {
			for (String key : new String[] { "name", "dob", "gender", "occupation", "phone_number", "about_me",
					"optional_detail_1", "optional_detail_2", "optional_detail_3", "area_id", "password" })
				if (r.params.containsKey(key)) r.user.put(key, r.get(key));
			return StandInServer.status("20");
		});
		server.userRoute("/services/users/editavatar", r -> {
			byte[] avatar = r.files.get("avatar");
			if (avatar == null || avatar.length == 0) return StandInServer.status("24");
			r.user.put("avatar_version", r.user.optInt("avatar_version") + 1);
			server.uploads.put("/users/avatar/" + r.user.getInt("id"), avatar);
			return StandInServer.status("20");
		});
		server.userRoute("/services/users/getNotifikasi", r -> StandInServer.status("20")
				.put("request_count", r.user.optInt("request_count")).put("suggestion_count", r.user.optInt("suggestion_count")));
		server.userRoute("/services/users/associatefbaccount", r -> {
			if (!r.get("md5").equals(StandInServer.md5(StandInServer.MD5_SALT + r.get("fb_id") + r.get("fb_screen_name") + StandInServer.MD5_SALT)))
				return StandInServer.status("54");
			JSONObject owner = server.userBy("fb_id", r.get("fb_id"));
			if (owner != null && owner != r.user) return StandInServer.status("30");
			r.user.put("fb_id", r.get("fb_id")).put("fb_screen_name", r.get("fb_screen_name")).put("fb_access_token", r.get("fb_access_token"));
			return StandInServer.status("20");
		});
		server.userRoute("/services/users/associatetwitteraccount", r -> {
			if (!r.get("md5").equals(StandInServer.md5(StandInServer.MD5_SALT + r.get("tw_id") + r.get("tw_screen_name") + StandInServer.MD5_SALT)))
				return StandInServer.status("54");
			JSONObject owner = server.userBy("tw_id", r.get("tw_id"));
			if (owner != null && owner != r.user) return StandInServer.status("30");
			r.user.put("tw_id", r.get("tw_id")).put("tw_screen_name", r.get("tw_screen_name"))
					.put("tw_oauth_token", r.get("tw_oauth_token")).put("tw_oauth_token_secret", r.get("tw_oauth_token_secret"));
			return StandInServer.status("20");
		});
		server.userRoute("/services/users/dissociatefbaccount", r -> {
			r.user.remove("fb_id");
			r.user.remove("fb_screen_name");
			r.user.remove("fb_access_token");
			return StandInServer.status("20");
		});
		server.userRoute("/services/users/dissociatetwitteraccount", r -> {
			for (String key : new String[] { "tw_id", "tw_screen_name", "tw_oauth_token", "tw_oauth_token_secret" })
				r.user.remove(key);
			return StandInServer.status("20");
		});
		server.userRoute("/services/users/registergcm", r -> {
			server.gcmRegistrations.put(r.get("regid"), r.get("token"));
			return StandInServer.status("20");
		});

		server.route("/loc/json", r -> {
			JSONObject asked = new JSONObject(r.body).getJSONArray("cell_towers").getJSONObject(0);
			JSONArray towers = server.seed.getJSONArray("cell_towers");
			for (int i = 0; i < towers.length(); i++) {
				JSONObject tower = towers.getJSONObject(i);
				if (tower.getInt("cell_id") == asked.getInt("cell_id") && tower.getInt("location_area_code") == asked.getInt("location_area_code")
						&& tower.getInt("mobile_country_code") == asked.getInt("mobile_country_code")
						&& tower.getInt("mobile_network_code") == asked.getInt("mobile_network_code"))
					return new JSONObject().put("location", new JSONObject().put("latitude", tower.getDouble("latitude")).put("longitude", tower.getDouble("longitude")));
			}
			return new JSONObject().put("error", "unknown cell");
		});
		server.route("/services/notification/lastversion", r -> StandInServer.status("20").put("version", server.seed.getString("last_version")));
		server.route("/services/misc/areas", r -> new JSONObject().put("areas", server.seed.getJSONArray("areas")));
		server.route("/services/misc/getsettings", r -> {
			JSONObject settings = server.seed.getJSONObject("settings");
			JSONObject answer = StandInServer.status("20");
			for (String key : r.get("setting_keys").split(","))
				if (settings.has(key.trim())) answer.put(key.trim(), settings.get(key.trim()));
			return answer;
		});
		server.userRoute("/services/misc/sendfeedback", r -> {
			if (r.get("text").trim().equals("")) return StandInServer.status("24").put("message", "Please write your feedback first.");
			server.feedback.add(new JSONObject().put("user", r.user.getInt("id")).put("text", r.get("text")));
			return StandInServer.status("20").put("message", "Thank you for your feedback!");
		});
		server.userRoute("/services/misc/sendemail", r -> {
			server.sendMail(r.get("email"), r.get("subject"), r.get("messages"));
			return StandInServer.status("20").put("message", "Your e-mail has been sent.");
		});
		server.userRoute("/services/misc/invitefriendswithemail", r -> {
			server.sendMail(r.get("email"), r.user.getString("name") + " invites you",
					r.user.getString("name") + " invites you to try the app.");
			return StandInServer.status("20").put("message", "Your invitation has been sent.");
		});
	}

	private static JSONObject area(StandInServer server, String id) throws Exception {
		JSONArray areas = server.seed.getJSONArray("areas");
		for (int i = 0; i < areas.length(); i++)
			if (areas.getJSONObject(i).getString("id").equals(id)) return areas.getJSONObject(i);
		return null;
	}

	static String avatarPath(JSONObject user) throws Exception {
		return "http://shop.example/users/avatar/" + user.getInt("id") + "?v=" + user.optInt("avatar_version");
	}

	private static void keepRegId(StandInServer server, JSONObject user, Request r) {
		if (!r.get("regid").equals("") && !r.get("regid").equals("null")) server.gcmRegistrations.put(r.get("regid"), r.get("token"));
	}

	private static JSONObject signIn(StandInServer server, JSONObject user, Request r) throws Exception {
		String token = server.newToken(user);
		r.params.put("token", token);
		keepRegId(server, user, r);
		return session(server, user, token);
	}

	private static JSONObject session(StandInServer server, JSONObject user, String token) throws Exception {
		JSONObject answer = StandInServer.status("20").put("token", token).put("id", String.valueOf(user.getInt("id")))
				.put("name", user.getString("name")).put("avatar_path", avatarPath(user))
				.put("request_count", String.valueOf(user.optInt("request_count"))).put("suggestion_count", String.valueOf(user.optInt("suggestion_count")));
		for (String key : new String[] { "fb_id", "fb_screen_name", "fb_access_token", "tw_id", "tw_screen_name", "tw_oauth_token", "tw_oauth_token_secret" })
			if (user.has(key)) answer.put(key, user.getString(key));
		return answer;
	}

	/** kind "" e-mail, "fb" Facebook, "tw" Twitter: 13 e-mail taken, 24 invalid entries, 54 bad md5. */
	private static JSONObject newAccount(StandInServer server, Request r, String kind) throws Exception {
		String email = r.get("email").trim();
		if (kind.equals("fb") && !r.get("md5").equals(StandInServer.md5(StandInServer.MD5_SALT + email + r.get("fb_id") + r.get("fb_screen_name") + StandInServer.MD5_SALT)))
			return StandInServer.status("54");
		if (kind.equals("tw") && !r.get("md5").equals(StandInServer.md5(StandInServer.MD5_SALT + email + r.get("tw_id") + r.get("tw_screen_name") + StandInServer.MD5_SALT)))
			return StandInServer.status("54");
		if (server.userByEmail(email) != null) return StandInServer.status("13");
		if (r.get("name").trim().equals("") || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.get("password").length() < 4)
			return StandInServer.status("24");
		JSONObject user = new JSONObject().put("name", r.get("name").trim()).put("email", email).put("password", r.get("password"))
				.put("gender", r.get("gender")).put("dob", r.get("dob")).put("phone_number", r.get("phone_number")).put("activated", true).put("point", 0);
		for (String key : new String[] { "fb_id", "fb_screen_name", "fb_access_token", "tw_id", "tw_screen_name", "tw_oauth_token", "tw_oauth_token_secret" })
			if (r.params.containsKey(key)) user.put(key, r.get(key));
		server.addUser(user);
		byte[] avatar = r.files.get("avatar");
		if (avatar != null && avatar.length > 0) server.uploads.put("/users/avatar/" + user.getInt("id"), avatar);
		server.sendMail(email, "Welcome", "Welcome, " + user.getString("name") + "! Your account is ready.");
		return StandInServer.status("20");
	}
}
