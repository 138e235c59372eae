/*
 * Builds form parameters for a fixed set of server endpoints and sends them through one shared
 * ServerConnection, returning the raw response text. The endpoints cover users, items, places,
 * events, news, promotions, addresses, transactions and shouts. Each public method joins the
 * static base URL with a path and collects its fields either into a StringBuffer as a
 * key=value&key=value string, or into a Hashtable when a file can be attached. It then hands them
 * to one of two private post overloads. Both overloads add from_devices=android, then call make,
 * read and stop on the connection in that order, and return "" when no bytes come back.
 * Coordinates of -999 and ids or sort values of -1 mean the field is left out of the request.
 */
package com.alvinex.app.platform;

import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.android.util.URLUTF8Encoder;
import com.alvinex.app.plazaid.Alvinex;

import java.util.Hashtable;

/**
 * Keeps no per-call state beyond the connection and the static base URL, and no public method
 * parses the reply; callers get the server's body as text.
 */
public class AlvinexAPI {
    
    private static final boolean debugMode = false;
	/**
	 * Static, so every constructor call replaces the base URL for all instances, not only the new
	 * one; each endpoint path is appended to it with no separator check, so it must not end in a
	 * slash.
	 */
	private static String server = "";
	/**
	 * Every request from both post overloads runs through this one object; if it is null, every
	 * public method fails with a NullPointerException at the post step.
	 */
	private ServerConnection connection = null;

	/**
	 * Stores the connection per instance but the server base URL class-wide, so the most recently
	 * constructed instance decides where all instances send.
	 */
	public AlvinexAPI(ServerConnection _conn, String _server) {
		this.connection = _conn;
		AlvinexAPI.server = _server;
	}

	/** ================ Notification Method ================= **/

	public String miscGetLastVersion() {
		// Passes null parameters; the StringBuffer post replaces them with an empty buffer, so the
		// body sent is just &from_devices=android.
		String tmpServer = server + "/services/notification/lastversion";
		return post(tmpServer, null);
	}

	/** ================ Misc Method ================= **/

	public String miscArea(double latitude, double longitude, boolean forceAllArea) {
		String tmpServer = server + "/services/misc/areas";

		// Always sends force_show_all as 1 or 0, so the server gets an explicit value in both
		// cases.
		StringBuffer params = new StringBuffer();
		params.append("force_show_all=" + (forceAllArea ? 1 : 0));
		// Coordinates go out only when neither equals -999; latitude 3.5 with longitude -999 sends
		// neither, because both are skipped together. Doubles print through Double.toString, so
		// 106.8 becomes 106.8 and a very large value would print in E notation.
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}

		return post(tmpServer, params);
	}

        /**
         * Builds the same body as miscArea, force flag then optional coordinates, only against the
         * cities endpoint.
         */
        public String miscCity(double latitude, double longitude, boolean forceAllArea) {
		String tmpServer = server + "/services/misc/cities";

		StringBuffer params = new StringBuffer();
		params.append("force_show_all=" + (forceAllArea ? 1 : 0));
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}

		return post(tmpServer, params);
	}
	/**
	 * No parameters, so the body holds only the device tag added by post.
	 */
	public String miscCountry() {
		String tmpServer = server + "/services/misc/countries";
		return post(tmpServer, null);
	}

	public String miscSendFeedback(String token, String text) {
		String tmpServer = server + "/services/misc/sendfeedback";

		StringBuffer params = new StringBuffer();
		// The token is appended unencoded, while the free text is URL-encoded because it can hold
		// spaces, ampersands or equals signs that would otherwise split the body.
		params.append("token=" + token);
		params.append("&text=" + URLUTF8Encoder.encode(text));

		return post(tmpServer, params);
	}

	public String miscInviteFriendsByEmail(String token, String email) {
		String tmpServer = server + "/services/misc/invitefriendswithemail";

		StringBuffer params = new StringBuffer();
		// Only the email is encoded; the token is sent as given, as in every method here.
		params.append("token=" + token);
		params.append("&email=" + URLUTF8Encoder.encode(email));

		return post(tmpServer, params);
	}

	public String miscSendEmail(String token, String email, String subject, String messages) {
		String tmpServer = server + "/services/misc/sendemail";

		StringBuffer params = new StringBuffer();
		// Email, subject and message body are each encoded separately, so characters such as & in
		// the subject stay inside their own field.
		params.append("token=" + token);
		params.append("&email=" + URLUTF8Encoder.encode(email));
		params.append("&subject=" + URLUTF8Encoder.encode(subject));
		params.append("&messages=" + URLUTF8Encoder.encode(messages));

		return post(tmpServer, params);
	}

	public String miscGetSplashGallery(String token) {
		String tmpServer = server + "/services/misc/getsplashgallery";

		StringBuffer params = new StringBuffer();
		// A single token field; post then appends &from_devices=android to this same buffer.
		params.append("token=" + token);

		return post(tmpServer, params);
	}

	public String miscGetSettings(String setting_keys) {
		String tmpServer = server + "/services/misc/getsettings";

		StringBuffer params = new StringBuffer();
		// The keys string is appended as given with no URL encoding, unlike the free-text fields
		// elsewhere, so its characters must already be form-safe.
		params.append("setting_keys=" + setting_keys);

		return post(tmpServer, params);
	}

	/** ================ Transaction Method ================= **/

	public String orderTransaction(String token, String items_ids, String items_ids_qty,
			String user_address_id, double distance, String items_notes_each_ids, String optional_notes,
			String from_devices, String scheduled_time) {
		// Submits an order. Item ids, quantities, address id and distance are passed through
		// unencoded as the caller formatted them.
		String tmpServer = server + "/services/transaction/add";

		StringBuffer params = new StringBuffer();
		// The first six fields are always appended; a null String among them turns into the
		// literal text null through string concatenation.
		params.append("token=" + token);
		params.append("&items_ids=" + items_ids);
		params.append("&items_qty_each_ids=" + items_ids_qty);
		params.append("&user_address_id=" + user_address_id);
		// Distance is formatted by Double.toString, so 2.5 is sent as 2.5 and 1.0E7 as 1.0E7.
		params.append("&distance=" + distance);
		params.append("&scheduled_time=" + scheduled_time);

		// The three trailing fields are optional and are left out entirely when null; only
		// optional_notes is URL-encoded.
		if (items_notes_each_ids != null) {
			params.append("&items_notes_each_ids=" + items_notes_each_ids);
		}

		if (optional_notes != null) {
			params.append("&optional_notes=" + URLUTF8Encoder.encode(optional_notes));
		}

		if (from_devices != null) {
			// post still appends its own &from_devices=android after this, so when from_devices is
			// non-null the body carries that key twice, and which value the server reads is
			// decided there.
			params.append("&from_devices=" + from_devices);
		}

		return post(tmpServer, params);
	}

	/**
	 * Pages through transactions with from as the offset and fetch_amount as the page size, both
	 * always sent.
	 */
	public String getAllTransaction(String token, int from, int fetch_amount, int sortby) {
		String tmpServer = server + "/services/transaction/all";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		// A sortby of -1 leaves the sort field out so the server's default order applies; any
		// other value, including 0, is sent.
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}

		return post(tmpServer, params);
	}

	/**
	 * Fetches one transaction by its int id, which is appended with Integer's decimal form.
	 */
	public String getTransactionDetail(String token, int transaction_id) {
		String tmpServer = server + "/services/transaction/get";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&transaction_id=" + transaction_id);

		return post(tmpServer, params);
	}

	/**
	 * Same body shape as getTransactionDetail, sent to the cancel endpoint.
	 */
	public String cancelTransaction(String token, int transaction_id) {
		String tmpServer = server + "/services/transaction/cancel";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&transaction_id=" + transaction_id);

		return post(tmpServer, params);
	}

	/** ================ User Method ================= **/

	public String userResendActivation(String email) {
		// Needs no token; the email alone, URL-encoded, identifies the account.
		String tmpServer = server + "/services/users/resend";

		StringBuffer params = new StringBuffer();
		params.append("email=" + URLUTF8Encoder.encode(email));

		return post(tmpServer, params);
	}

	/**
	 * Same single encoded email field as userResendActivation, against the forgot-password
	 * endpoint.
	 */
	public String userLostPassword(String email) {
		String tmpServer = server + "/services/users/forgetpassword";

		StringBuffer params = new StringBuffer();
		params.append("email=" + URLUTF8Encoder.encode(email));

		return post(tmpServer, params);
	}

	/**
	 * Registers through a Facebook identity and can upload an avatar in the same multipart
	 * request, picking one of three send paths from avatar_data and avatar_path.
	 */
	public String userRegisterFacebook(String password, String first_name, String email, String gender, String dob, String phone_number,
		String fb_id, String fb_screen_name, String fb_access_token, byte[] avatar_data, String avatar_path) {
		String tmpServer = server + "/services/users/registerwithfacebook";
                
		// A Hashtable is used because the multipart post overload takes one, even when no file
		// ends up being sent.
		Hashtable params = new Hashtable();
		// These three values are URL-encoded only when avatar_data is null and avatar_path is null
		// or blank; otherwise they go raw. For example, data null with path "  " encodes, while
		// any non-null data sends them unencoded.
		params.put("password", (avatar_data == null && (avatar_path == null || avatar_path.trim().equals("")) ? URLUTF8Encoder.encode(password) : password));
		params.put("name", (avatar_data == null && (avatar_path == null || avatar_path.trim().equals("")) ? URLUTF8Encoder.encode(first_name) : first_name));
		params.put("email", (avatar_data == null && (avatar_path == null || avatar_path.trim().equals("")) ? URLUTF8Encoder.encode(email) : email));
        // Hashtable.put throws NullPointerException on a null value, so gender, dob and
        // phone_number are guarded; fb_id, fb_screen_name and fb_access_token below are not and
        // must be non-null.
        if(gender != null) {
             params.put("gender", gender);
        }
        if(dob != null) {
            params.put("dob", dob);
        }
        if(phone_number != null) {
            params.put("phone_number", phone_number);
        }
		// The Facebook id, screen name and access token are stored unencoded in every branch.
		params.put("fb_id", fb_id);
		params.put("fb_screen_name", fb_screen_name);
		params.put("fb_access_token", fb_access_token);

		// The digest input is the fixed string, email, fb_id, screen name and the fixed string
		// again, in that order; changing the order or a part changes the hash the server checks. A
		// null result becomes "" so the md5 key is always present and put cannot throw.
		String md5hash = Extension.getMD5Hashed("MD5_SALT_PLACEHOLDER" + email + fb_id + fb_screen_name + "MD5_SALT_PLACEHOLDER"); if(md5hash == null) md5hash = "";
        params.put("md5", md5hash);

		String tmpResult = "";
		// First path: no usable path but bytes present, so the bytes go under field avatar with
		// file name fbavatar and type png, without looking at the path.
		if ((avatar_path == null || (avatar_path != null && avatar_path.trim().equals(""))) && avatar_data != null) {
			tmpResult = post(tmpServer, params, new String[] { "avatar" }, new String[] { "fbavatar" }, new String[] { "png" }, new byte[][] { avatar_data });
		} else if (avatar_path != null && avatar_data != null) {
			String fileType = Extension.getImageTypeMIME(avatar_path);
			tmpResult = post(tmpServer, params, new String[] { "avatar" }, new String[] { avatar_path }, new String[] { fileType }, new byte[][] { avatar_data });
		} else {
			tmpResult = post(tmpServer, params, null, null, null, null);
		}

		// Whatever post returned, "" when the connection gave no bytes.
		return tmpResult;
	}

	/**
	 * Mirrors userRegisterFacebook for Twitter, adding the token secret as a fourth identity
	 * field.
	 */
	public String userRegisterTwitter(String password, String first_name, String email, String gender, String dob, String phone_number,
		String tw_id, String tw_screen_name, String tw_oauth_token, String tw_oauth_token_secret, byte[] avatar_data, String avatar_path) {
		String tmpServer = server + "/services/users/registerwithtwitter";

		Hashtable params = new Hashtable();
		// Same rule as the Facebook version: encoded only when there are no avatar bytes and the
		// path is null or blank.
		params.put("password", (avatar_data == null && (avatar_path == null || avatar_path.trim().equals("")) ? URLUTF8Encoder.encode(password) : password));
		params.put("name", (avatar_data == null && (avatar_path == null || avatar_path.trim().equals("")) ? URLUTF8Encoder.encode(first_name) : first_name));
		params.put("email", (avatar_data == null && (avatar_path == null || avatar_path.trim().equals("")) ? URLUTF8Encoder.encode(email) : email));
        if(gender != null) {
             params.put("gender", gender);
        }
        if(dob != null) {
            params.put("dob", dob);
        }
        if(phone_number != null) {
            params.put("phone_number", phone_number);
        }
		// All four Twitter values go into the Hashtable unguarded, so none may be null.
		params.put("tw_id", tw_id);
		params.put("tw_screen_name", tw_screen_name);
		params.put("tw_oauth_token", tw_oauth_token);
		params.put("tw_oauth_token_secret", tw_oauth_token_secret);

		// Hashes email, tw_id and screen name between the fixed strings, the same layout as the
		// Facebook version with the Twitter id and name.
		String md5hash = Extension.getMD5Hashed("MD5_SALT_PLACEHOLDER" + email + tw_id + tw_screen_name + "MD5_SALT_PLACEHOLDER"); if(md5hash == null) md5hash = "";
        params.put("md5", md5hash);

		String tmpResult = "";
		// With no usable path, bytes are sent under the name twavatar with type png.
		if ((avatar_path == null || (avatar_path != null && avatar_path.trim().equals(""))) && avatar_data != null) {
			tmpResult = post(tmpServer, params, new String[] { "avatar" }, new String[] { "twavatar" }, new String[] { "png" }, new byte[][] { avatar_data });
		} else if (avatar_path != null && avatar_data != null) {
			String fileType = Extension.getImageTypeMIME(avatar_path);
			tmpResult = post(tmpServer, params, new String[] { "avatar" }, new String[] {  avatar_path  }, new String[] { fileType }, new byte[][] {  avatar_data  });
		} else {
			tmpResult = post(tmpServer, params, null, null, null, null);
		}

		return tmpResult;
	}

	/**
	 * Plain email registration with an optional avatar, which is attached only when both path and
	 * bytes are given.
	 */
	public String userRegister(String password, String first_name, String email, String gender, String dob, String phone_number,
		String avatar_path, byte[] avatar_data) {
		String tmpServer = server + "/services/users/register";

		Hashtable params = new Hashtable();
		// Here encoding applies exactly when no file will be sent, the complement of the test
		// below, so a request never mixes an attachment with encoded text fields.
		params.put("password", (avatar_path == null || avatar_data == null ? URLUTF8Encoder.encode(password) : password));
		params.put("name", (avatar_path == null || avatar_data == null ? URLUTF8Encoder.encode(first_name) : first_name));
		params.put("email", (avatar_path == null || avatar_data == null ? URLUTF8Encoder.encode(email) : email));
        // Guarded because Hashtable rejects null values; password, name and email above reach put
        // unguarded, so they must be non-null when left raw.
        if(gender != null) {
             params.put("gender", gender);
        }
        if(dob != null) {
            params.put("dob", dob);
        }
        if(phone_number != null) {
            params.put("phone_number", phone_number);
        }

		String tmpResult = "";
		// Both path and bytes are required for an upload; either one null falls through to a
		// text-only request.
		if (avatar_path != null && avatar_data != null) {
			String fileType = Extension.getImageTypeMIME(avatar_path);
			tmpResult = post(tmpServer, params, new String[] { "avatar" }, new String[] { avatar_path }, new String[] { fileType }, new byte[][] { avatar_data });
		} else {
			tmpResult = post(tmpServer, params, null, null, null, null);
		}

		return tmpResult;
	}

	/**
	 * Email and password are both URL-encoded; the push registration id, when present, is appended
	 * as is.
	 */
	public String userLogin(String email, String password) {
		String tmpServer = server + "/services/users/login";

		StringBuffer params = new StringBuffer();
		params.append("email=" + URLUTF8Encoder.encode(email));
		params.append("&password=" + URLUTF8Encoder.encode(password));
        // GCM_REG_ID is a static read at call time, so a value set after startup is picked up by
        // the next login without rebuilding this object.
        if(Alvinex.GCM_REG_ID != null){
            params.append("&regid=" + Alvinex.GCM_REG_ID);
        }
                                
		return post(tmpServer, params);
	}

	/**
	 * Resumes a session from a saved token and, like the other login calls, forwards the push
	 * registration id when one is set.
	 */
	public String userLoginByToken(String token) {
		String tmpServer = server + "/services/users/loginbytoken";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
                if(Alvinex.GCM_REG_ID != null){
            params.append("&regid=" + Alvinex.GCM_REG_ID);
        }

		return post(tmpServer, params);
	}

	/**
	 * Authenticates with the Facebook id alone plus a digest of that id.
	 */
	public String userLoginFB(String fb_id) {
		String tmpServer = server + "/services/users/loginwithfacebook";

		StringBuffer params = new StringBuffer();
		params.append("fb_id=" + fb_id);
		// Hashes only fb_id between the fixed strings; screen name and email take no part here,
		// unlike registration.
		String md5hash = Extension.getMD5Hashed("MD5_SALT_PLACEHOLDER" + fb_id + "MD5_SALT_PLACEHOLDER"); if(md5hash == null) md5hash = "";
        params.append("&md5=" + md5hash);
                 if(Alvinex.GCM_REG_ID != null){
            params.append("&regid=" + Alvinex.GCM_REG_ID);
        }

		return post(tmpServer, params);
	}

	/**
	 * Twitter counterpart of userLoginFB, sending tw_id and its digest.
	 */
	public String userLoginTwitter(String twitter_id) {
		String tmpServer = server + "/services/users/loginwithtwitter";

		StringBuffer params = new StringBuffer();
		params.append("tw_id=" + twitter_id);
		// Digest over twitter_id alone, mirroring userLoginFB.
		String md5hash = Extension.getMD5Hashed("MD5_SALT_PLACEHOLDER" + twitter_id + "MD5_SALT_PLACEHOLDER"); if(md5hash == null) md5hash = "";
        params.append("&md5=" + md5hash);
         if(Alvinex.GCM_REG_ID != null){
            params.append("&regid=" + Alvinex.GCM_REG_ID);
        }

		return post(tmpServer, params);
	}

	/**
	 * Sends the registration id at logout as well, so the server can tie it to the ending session.
	 */
	public String userLogout(String token) {
		String tmpServer = server + "/services/users/logout";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
         if(Alvinex.GCM_REG_ID != null){
            params.append("&regid=" + Alvinex.GCM_REG_ID);
        }

		return post(tmpServer, params);
	}

	/**
	 * Fetches the profile for the token's owner; no other fields.
	 */
	public String userGet(String token) {
		String tmpServer = server + "/services/users/myprofile";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);

		return post(tmpServer, params);
	}

	/**
	 * Returns "" without any network call unless both path and bytes are non-null.
	 */
	public String userUpdateAvatar(String token, String avatar_path, byte[] avatar_data) {
		String tmpResult = "";
		String tmpServer = server + "/services/users/editavatar";

		Hashtable params = new Hashtable();
		params.put("token", token);

		if (avatar_path != null && avatar_data != null) {
			String fileType = Extension.getImageTypeMIME(avatar_path);
			// The file name sent is the full path given, and its MIME type is derived from that
			// path.
			tmpResult = post(tmpServer, params, new String[] { "avatar" }, new String[] { avatar_path },
					new String[] { fileType }, new byte[][] { avatar_data });
		}

		return tmpResult;
	}
        
         /**
          * Unlike the overload above, this one returns null rather than "" when there are no
          * bytes, so callers must check for both.
          */
         public String userUpdateAvatar(String token, byte[] avatarData){
            String tmpResult = null;
            if(avatarData != null){
                String tmpServer = server + "/services/users/editavatar";
                Hashtable params = new Hashtable();
                params.put("token", token);
                // A fixed name stands in for a real path, so the MIME type always comes from the
                // .jpg extension whatever format the bytes are in.
                String fileFakeName = "avatar.jpg";
                tmpResult = post(tmpServer, params, new String[] { "avatar" }, new String[] { fileFakeName },
                                        new String[] { Extension.getImageTypeMIME(fileFakeName)}, new byte[][] { avatarData });
            }  
            return tmpResult;
        }

	/**
	 * Posts a status text, URL-encoded so spaces and symbols survive.
	 */
	public String userStatus(String token, String status) {
		String tmpServer = server + "/services/users/status";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&status=" + URLUTF8Encoder.encode(status));

		return post(tmpServer, params);
	}

	/**
	 * Updates profile fields. name, dob, occupation, phone_number and about_me are always sent and
	 * encoded, so they are sent even when empty.
	 */
	public String userEditInfo(String token, String name, String dob, String gender, String occupation,
                String phone_number, String about_me, String optionalDetail1, String optionalDetail2, String optionalDetail3, String area_id, String password) {
            String tmpServer = server + "/services/users/editinfo";

            StringBuffer params = new StringBuffer();
            params.append("token=" + token);
            params.append("&name=" + URLUTF8Encoder.encode(name));
            params.append("&dob=" + URLUTF8Encoder.encode(dob));
            // gender is the only always-sent field left unencoded.
            params.append("&gender=" + gender);
            params.append("&occupation=" + URLUTF8Encoder.encode(occupation));
            params.append("&phone_number=" + URLUTF8Encoder.encode(phone_number));
            params.append("&about_me=" + URLUTF8Encoder.encode(about_me));
            // Each optional detail and the password are added only when non-null, so passing null
            // keeps the server value while "" would send an empty field.
            if (optionalDetail1 != null) {
                    params.append("&optional_detail_1=" + URLUTF8Encoder.encode(optionalDetail1));
            }
            if (optionalDetail2 != null) {
                    params.append("&optional_detail_2=" + URLUTF8Encoder.encode(optionalDetail2));
            }
            if (optionalDetail3 != null) {
                    params.append("&optional_detail_3=" + URLUTF8Encoder.encode(optionalDetail3));
            }
            // area_id is optional and, unlike its neighbours, passed unencoded.
            if (area_id != null) {
                    params.append("&area_id=" + area_id);
            }
            if (password != null) {
                    params.append("&password=" + URLUTF8Encoder.encode(password));
            }

            return post(tmpServer, params);
	}
        
    /**
     * Token-only request to the notification endpoint.
     */
    public String getNotificationDetail(String token) {
		String tmpServer = server + "/services/users/getNotifikasi";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		return post(tmpServer, params);
	}
        

	/**
	 * Links a Facebook identity to the account behind the token; id, name and access token are
	 * sent unencoded.
	 */
	public String associateFBAccount(String token, String fb_id, String fb_screen_name,
			String fb_access_token) {
		String tmpServer = server + "/services/users/associatefbaccount";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&fb_id=" + fb_id);
		params.append("&fb_screen_name=" + fb_screen_name);
		params.append("&fb_access_token=" + fb_access_token);
		// Hashes fb_id and screen name, not the email used at registration, so the server must
		// expect this input for this endpoint.
		String md5hash = Extension.getMD5Hashed("MD5_SALT_PLACEHOLDER" + fb_id + fb_screen_name + "MD5_SALT_PLACEHOLDER"); if(md5hash == null) md5hash = "";
        params.append("&md5=" + md5hash);

		return post(tmpServer, params);
	}

	/**
	 * Links a Twitter identity; note the parameter order here differs from the request order,
	 * screen name last in the signature but sent after the secret.
	 */
	public String associateTwitterAccount(String token, String twitter_id, String oauth_token,
		String oauth_token_secret, String screen_name) {
		String tmpServer = server + "/services/users/associatetwitteraccount";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&tw_id=" + twitter_id);
		params.append("&tw_oauth_token=" + oauth_token);
		params.append("&tw_oauth_token_secret=" + oauth_token_secret);
		params.append("&tw_screen_name=" + screen_name);
		// Digest over twitter_id and screen_name, matching associateFBAccount's layout.
		String md5hash = Extension.getMD5Hashed("MD5_SALT_PLACEHOLDER" + twitter_id + screen_name + "MD5_SALT_PLACEHOLDER"); if(md5hash == null) md5hash = "";
        params.append("&md5=" + md5hash);

		return post(tmpServer, params);
	}

	/**
	 * Token-only; the server decides which link to drop from the endpoint path.
	 */
	public String dissociateFBAccount(String token) {
		String tmpServer = server + "/services/users/dissociatefbaccount";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);

		return post(tmpServer, params);
	}

	/**
	 * Twitter counterpart of dissociateFBAccount.
	 */
	public String dissociateTwitterAccount(String token) {
		String tmpServer = server + "/services/users/dissociatetwitteraccount";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);

		return post(tmpServer, params);
	}
	/** ================ Item Method ================= **/

	public String itemsTypes() {
		// Lists item types; no parameters, so only the device tag is sent.
		String tmpServer = server + "/services/items/types";
		return post(tmpServer, null);
	}

	public String itemsCategories() {
		// Same as itemsTypes against the categories endpoint.
		String tmpServer = server + "/services/items/categories";
		return post(tmpServer, null);
	}

	/**
	 * Fetches one item, with optional coordinates and a flag that is sent only when true.
	 */
	public String itemsGet(String token, String items_id, double latitude, double longitude,
			boolean forceNearbyLocation) {
		String tmpServer = server + "/services/items/get";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		// The flag is added as force_nearby_location=1 when true and omitted when false; a 0 is
		// never sent.
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Lists top items with optional filters and paging. Example: type -1, category 4, both
	 * coordinates -999, from 0, fetch 20, sort -1, both flags false gives
	 * token=T&cat_id=4&from=0&fetch_amount=20&from_devices=android.
	 */
	public String itemsTop(String token, int type_id, int cat_id, double latitude, double longitude,
			int from, int fetch_amount, int sortby, boolean forceNearbyLocation, boolean show_description) {
		String tmpServer = server + "/services/items/top";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		// -1 means no type filter, so a real id of -1 can never be requested.
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		// Paging fields are always sent, whatever the filters.
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Same body as itemsTop, sent to the all endpoint.
	 */
	public String itemsAll(String token, int type_id, int cat_id, double latitude, double longitude, int from,
			int fetch_amount, int sortby, boolean forceNearbyLocation, boolean show_description) {
		String tmpServer = server + "/services/items/all";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Same body as itemsTop, for the token owner's favourite items.
	 */
	public String itemsFavorites(String token, int type_id, int cat_id, double latitude, double longitude,
			int from, int fetch_amount, int sortby, boolean forceNearbyLocation, boolean show_description) {
		String tmpServer = server + "/services/items/favorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Shares an item by email; the id is an int here while most other item calls take it as a
	 * String.
	 */
	public String itemsShareViaEmail(String token, int items_id, String email, String text) {
		String tmpServer = server + "/services/items/shareviaemail";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);
		params.append("&email=" + URLUTF8Encoder.encode(email));
		params.append("&text=" + URLUTF8Encoder.encode(text));

		return post(tmpServer, params);
	}

	/**
	 * Items related to an item. type_id is a String, and null rather than -1 means no type filter.
	 */
	public String itemsRelatedItems(String token, String items_id, String type_id, int from, int fetch_amount, boolean show_description) {
		String tmpServer = server + "/services/items/items";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Events related to an item; same body as itemsRelatedItems.
	 */
	public String itemsRelatedEvents(String token, String items_id, String type_id, int from, int fetch_amount, boolean show_description) {
		String tmpServer = server + "/services/items/events";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Places related to an item; same as the other related calls plus optional coordinates.
	 */
	public String itemsRelatedPlaces(String token, String items_id, String type_id, double latitude, double longitude,
		int from, int fetch_amount, boolean show_description) {
		String tmpServer = server + "/services/items/places";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Pages through an item's comments by offset and count.
	 */
	public String itemsComments(String token, String items_id, int from, int fetch_amount) {
		String tmpServer = server + "/services/items/comments";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		return post(tmpServer, params);
	}

	/**
	 * Posts a comment on an item, optionally with one image, using the multipart post.
	 */
	public String itemsCommentPost(String token, String items_id, String comment, String image_path,
		byte[] image_data, String last_comment_time) {
		String tmpServer = server + "/services/items/commentpost";

		Hashtable params = new Hashtable();
		params.put("token", token);
		params.put("items_id", items_id);
		// The comment is encoded only when image_path is null or blank. With a path but null
		// image_data it stays raw, yet the request goes without a file.
		params.put("comment", (image_path == null || image_path.trim().equals("") ? URLUTF8Encoder.encode(comment) : comment));
		// devices_code is always "1" for comments sent from here.
		params.put("devices_code", "1");
		// Guarded because Hashtable rejects null; token and items_id above are not, so they must
		// be non-null.
		if (last_comment_time != null) {
			params.put("last_comment_time", last_comment_time);
		}

		String tmpResult = "";

		// The image goes under field comment_image, named by its path, with MIME type from
		// Extension.getImageTypeMIME.
		if (image_path != null && image_data != null) {
			String fileType = Extension.getImageTypeMIME(image_path);
			tmpResult = post(tmpServer, params, new String[] { "comment_image" }, new String[] { image_path }, new String[] { fileType }, new byte[][] { image_data });
		} else {
			tmpResult = post(tmpServer, params, null, null, null, null);
		}

		return tmpResult;
	}

	/**
	 * Adds an item to favourites; token and id only.
	 */
	public String itemsAddAsFavorites(String token, String items_id) {
		String tmpServer = server + "/services/items/addtofavorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);

		return post(tmpServer, params);
	}

	/**
	 * Inverse of itemsAddAsFavorites, same body.
	 */
	public String itemsRemoveFromFavorites(String token, String items_id) {
		String tmpServer = server + "/services/items/removefromfavorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);

		return post(tmpServer, params);
	}

	/**
	 * Token and item id; the endpoint path alone distinguishes like from unlike.
	 */
	public String itemsLike(String token, String items_id) {
		String tmpServer = server + "/services/items/like";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);

		return post(tmpServer, params);
	}

	public String itemsUnlike(String token, String items_id) {
		String tmpServer = server + "/services/items/unlike";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);

		return post(tmpServer, params);
	}

	/**
	 * Checks in at an item; coordinates are optional and follow the -999 rule.
	 */
	public String itemsCheckIn(String token, String items_id, double latitude, double longitude) {
		String tmpServer = server + "/services/items/checkin";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&items_id=" + items_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}

		return post(tmpServer, params);
	}

	/** ================ Place Method ================= **/
	public String placesTypes() {
		// Lists place types; no parameters.
		String tmpServer = server + "/services/places/types";
		return post(tmpServer, null);
	}

	public String placesCategories() {
		// Lists place categories; no parameters.
		String tmpServer = server + "/services/places/categories";
		return post(tmpServer, null);
	}

	/**
	 * Fetches one place; unlike itemsGet there is no force_nearby_location flag.
	 */
	public String placesGet(String token, String places_id, double latitude, double longitude) {
		String tmpServer= server + "/services/places/get";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}

		return post(tmpServer, params);
	}

	/**
	 * Same filters and paging as itemsTop but without force_nearby_location.
	 */
	public String placesTop(String token, int type_id, int cat_id, double latitude, double longitude, int from,
			int fetch_amount, int sortby, boolean show_description) {
		String tmpServer = server + "/services/places/top";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Same body as placesTop against the all endpoint.
	 */
	public String placesAll(String token, int type_id, int cat_id, double latitude, double longitude, int from,
			int fetch_amount, int sortby, boolean show_description) {
		String tmpServer = server + "/services/places/all";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Same body as placesTop for the token owner's favourite places.
	 */
	public String placesFavorites(String token, int type_id, int cat_id, double latitude, double longitude,
			int from, int fetch_amount, int sortby, boolean show_description) {
		String tmpServer = server + "/services/places/favorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Shares a place by email; email and text encoded, int id.
	 */
	public String placesShareViaEmail(String token, int places_id, String email, String text) {
		String tmpServer= server + "/services/places/shareviaemail";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);
		params.append("&email=" + URLUTF8Encoder.encode(email));
		params.append("&text=" + URLUTF8Encoder.encode(text));

		return post(tmpServer, params);
	}

	/**
	 * Items related to a place; null type_id leaves the filter out.
	 */
	public String placesRelatedItems(String token, String places_id, String type_id, int from, int fetch_amount,
			boolean show_description) {
		String tmpServer = server + "/services/places/items";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Events related to a place; same shape as placesRelatedItems.
	 */
	public String placesRelatedEvents(String token, String places_id, String type_id, int from, int fetch_amount,
			boolean show_description) {
		String tmpServer = server + "/services/places/events";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Places related to a place, with optional coordinates.
	 */
	public String placesRelatedPlaces(String token, String places_id, String type_id, double latitude,
			double longitude, int from, int fetch_amount, boolean show_description) {
		String tmpServer = server + "/services/places/places";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Pages through a place's comments.
	 */
	public String placesComments(String token, String places_id, int from, int fetch_amount) {
		String tmpServer = server + "/services/places/comments";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		return post(tmpServer, params);
	}

	/**
	 * Same as itemsCommentPost but keyed by places_id; the encoding and attachment rules are
	 * identical.
	 */
	public String placesCommentPost(String token, String places_id, String comment, String image_path,
		byte[] image_data, String last_comment_time) {
		String tmpServer = server + "/services/places/commentpost";

		Hashtable params = new Hashtable();
		params.put("token", token);
		params.put("places_id", places_id);
		// Encoded only when no image path is given.
		params.put("comment", (image_path == null || image_path.trim().equals("") ? URLUTF8Encoder.encode(comment) : comment));
		params.put("devices_code", "1");
		if (last_comment_time != null) {
			params.put("last_comment_time", last_comment_time);
		}

		String tmpResult = "";

		// Attachment needs both path and bytes.
		if (image_path != null && image_data != null) {
			String fileType = Extension.getImageTypeMIME(image_path);
			tmpResult = post(tmpServer, params, new String[] { "comment_image" }, new String[] { image_path }, new String[] { fileType }, new byte[][] { image_data });
		} else {
			tmpResult = post(tmpServer, params, null, null, null, null);
		}

		return tmpResult;
	}

	/**
	 * Token and place id to add a favourite.
	 */
	public String placesAddAsFavorites(String token, String places_id) {
		String tmpServer = server + "/services/places/addtofavorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);

		return post(tmpServer, params);
	}

	/**
	 * Same body as placesAddAsFavorites to remove it.
	 */
	public String placesRemoveFromFavorites(String token, String places_id) {
		String tmpServer = server + "/services/places/removefromfavorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);

		return post(tmpServer, params);
	}

	/**
	 * Like and unlike share one body; only the path differs.
	 */
	public String placesLike(String token, String places_id) {
		String tmpServer = server + "/services/places/like";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);

		return post(tmpServer, params);
	}

	public String placesUnlike(String token, String places_id) {
		String tmpServer = server + "/services/places/unlike";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);

		return post(tmpServer, params);
	}

	/**
	 * Check-in at a place with optional coordinates.
	 */
	public String placesCheckIn(String token, String places_id, double latitude, double longitude) {
		String tmpServer = server + "/services/places/checkin";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&places_id=" + places_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}

		return post(tmpServer, params);
	}

	/** ================ Event Method ================= **/
	public String eventsTypes() {
		// Lists event types; no parameters.
		String tmpServer = server + "/services/events/types";
		return post(tmpServer, null);
	}

	public String eventsCategories() {
		// Lists event categories; no parameters.
		String tmpServer = server + "/services/events/categories";
		return post(tmpServer, null);
	}

	/**
	 * Fetches one event; same body as itemsGet but keyed by events_id.
	 */
	public String eventsGet(String token, String events_id, double latitude, double longitude,
			boolean forceNearbyLocation) {
		String tmpServer = server + "/services/events/get";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Same filters, paging and flags as itemsTop, for events.
	 */
	public String eventsTop(String token, int type_id, int cat_id, double latitude, double longitude,
			int from, int fetch_amount, int sortby, boolean forceNearbyLocation, boolean show_description) {
		String tmpServer = server + "/services/events/top";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Same body as eventsTop against the all endpoint.
	 */
	public String eventsAll(String token, int type_id, int cat_id, double latitude, double longitude, int from,
			int fetch_amount, int sortby, boolean forceNearbyLocation, boolean show_description) {
		String tmpServer = server + "/services/events/all";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Same body as eventsTop for the token owner's favourite events.
	 */
	public String eventsFavorites(String token, int type_id, int cat_id, double latitude, double longitude,
			int from, int fetch_amount, int sortby, boolean forceNearbyLocation, boolean show_description) {
		String tmpServer = server + "/services/events/favorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (type_id != -1) {
			params.append("&type_id=" + type_id);
		}
		if (cat_id != -1) {
			params.append("&cat_id=" + cat_id);
		}
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);
		if (sortby != -1) {
			params.append("&sort=" + sortby);
		}
		if (forceNearbyLocation) {
			params.append("&force_nearby_location=1");
		}
		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Shares an event by email; int id, encoded email and text.
	 */
	public String eventsShareViaEmail(String token, int events_id, String email, String text) {
		String tmpServer = server + "/services/events/shareviaemail";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);
		params.append("&email=" + URLUTF8Encoder.encode(email));
		params.append("&text=" + URLUTF8Encoder.encode(text));

		return post(tmpServer, params);
	}

	/**
	 * Events related to an event; null type_id omits the filter.
	 */
	public String eventsRelatedEvents(String token, String events_id, String type_id, int from, int fetch_amount,
			boolean show_description) {
		String tmpServer = server + "/services/events/events";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Items related to an event; same shape as eventsRelatedEvents.
	 */
	public String eventsRelatedItems(String token, String events_id, String type_id, int from, int fetch_amount,
			boolean show_description) {
		String tmpServer = server + "/services/events/items";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Places related to an event, with optional coordinates.
	 */
	public String eventsRelatedPlaces(String token, String events_id, String type_id, double latitude,
		double longitude, int from, int fetch_amount, boolean show_description) {
		String tmpServer = server + "/services/events/places";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		if (type_id != null) {
			params.append("&type_id=" + type_id);
		}

		if (show_description) {
			params.append("&show_description=1");
		}

		return post(tmpServer, params);
	}

	/**
	 * Pages through an event's comments.
	 */
	public String eventsComments(String token, String events_id, int from, int fetch_amount) {
		String tmpServer= server + "/services/events/comments";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);
		params.append("&from=" + from);
		params.append("&fetch_amount=" + fetch_amount);

		return post(tmpServer, params);
	}

	/**
	 * Event comment post; same encoding and attachment rules as itemsCommentPost.
	 */
	public String eventsCommentPost(String token, String events_id, String comment, String image_path,
		byte[] image_data, String last_comment_time) {
		String tmpServer = server + "/services/events/commentpost";

		Hashtable params = new Hashtable();
		params.put("token", token);
		params.put("events_id", events_id);
		// Encoded only when image_path is null or blank.
		params.put("comment", (image_path == null || image_path.trim().equals("") ? URLUTF8Encoder.encode(comment) : comment));
		params.put("devices_code", "1");
		if (last_comment_time != null) {
			params.put("last_comment_time", last_comment_time);
		}

		String tmpResult = "";

		// Both path and bytes must be present to attach the image.
		if (image_path != null && image_data != null) {
			String fileType = Extension.getImageTypeMIME(image_path);
			tmpResult = post(tmpServer, params, new String[] { "comment_image" }, new String[] { image_path }, new String[] { fileType }, new byte[][] { image_data });
		} else {
			tmpResult = post(tmpServer, params, null, null, null, null);
		}

		return tmpResult;
	}

	/**
	 * Token and event id to add a favourite.
	 */
	public String eventsAddAsFavorites(String token, String events_id) {
		String tmpServer = server + "/services/events/addtofavorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);

		return post(tmpServer, params);
	}

	/**
	 * Same body to remove the favourite.
	 */
	public String eventsRemoveFromFavorites(String token, String events_id) {
		String tmpServer = server + "/services/events/removefromfavorites";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);

		return post(tmpServer, params);
	}

	/**
	 * Like and unlike share one body.
	 */
	public String eventsLike(String token, String events_id) {
		String tmpServer = server + "/services/events/like";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);

		return post(tmpServer, params);
	}

	public String eventsUnlike(String token, String events_id) {
		String tmpServer= server + "/services/events/unlike";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);

		return post(tmpServer, params);
	}

	/**
	 * Check-in at an event with optional coordinates.
	 */
	public String eventsCheckIn(String token, String events_id, double latitude, double longitude) {
		String tmpServer = server + "/services/events/checkin";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&events_id=" + events_id);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}

		return post(tmpServer, params);
	}

	/** ================ News Method ================ */
	public String newsGet(String token, String news_id) {
		// Fetches one news entry by its String id.
		String tmpServer = server + "/services/news/get";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&news_id=" + news_id);

		return post(tmpServer, params);
	}

	public String newsAll(String token) {
		// Lists news for the token; no paging fields, so the server decides how many come back.
		String tmpServer = server + "/services/news/all";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);

		return post(tmpServer, params);
	}

	/**
	 * Shares news by email; int id, encoded email and text.
	 */
	public String newsShareViaEmail(String token, int news_id, String email, String text) {
		String tmpServer = server + "/services/news/shareviaemail";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&news_id=" + news_id);
		params.append("&email=" + URLUTF8Encoder.encode(email));
		params.append("&text=" + URLUTF8Encoder.encode(text));

		return post(tmpServer, params);
	}

	/** ================ Promotion Method ================== **/

	public String promotionGet(String token, String promotion_id) {
		// Fetches one promotion by its String id.
		String tmpServer = server + "/services/promotion/get";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&promotion_id=" + promotion_id);

		return post(tmpServer, params);
	}

	public String promotionAll(String token) {
		// Lists promotions; token only, no paging.
		String tmpServer = server + "/services/promotion/all";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);

		return post(tmpServer, params);
	}

	/**
	 * Shares a promotion by email, same shape as newsShareViaEmail.
	 */
	public String promotionShareViaEmail(String token, int promotion_id, String email, String text) {
		String tmpServer = server + "/services/promotion/shareviaemail";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&promotion_id=" + promotion_id);
		params.append("&email=" + URLUTF8Encoder.encode(email));
		params.append("&text=" + URLUTF8Encoder.encode(text));

		return post(tmpServer, params);
	}

	/** ================ Address Method ================== **/
	public String addressAdd(String token, double latitude, double longitude, String label, int area_id,
			String full_address, String optional_field_1, String optional_field_2, String optional_field_3) {
		// Saves an address. label, full_address and the three optional fields are trimmed, so none
		// may be null or a NullPointerException is thrown.
		String tmpServer = server + "/services/address/add";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		if (latitude != -999 && longitude != -999) {
			params.append("&latitude=" + latitude);
			params.append("&longitude=" + longitude);
		}
		// A label that is empty or only whitespace is left out; otherwise the untrimmed value is
		// encoded and sent.
		if (!label.trim().equals("")) {
			params.append("&label=" + URLUTF8Encoder.encode(label));
		}
		// area_id of -1 leaves the area out.
		if (area_id != -1) {
			params.append("&area_id=" + area_id);
		}
		if (!full_address.trim().equals("")) {
			params.append("&full_address=" + URLUTF8Encoder.encode(full_address));
		}
		if (!optional_field_1.trim().equals("")) {
			params.append("&optional_field_1=" + URLUTF8Encoder.encode(optional_field_1));
		}
		if (!optional_field_2.trim().equals("")) {
			params.append("&optional_field_2=" + URLUTF8Encoder.encode(optional_field_2));
		}
		if (!optional_field_3.trim().equals("")) {
			params.append("&optional_field_3=" + URLUTF8Encoder.encode(optional_field_3));
		}

		return post(tmpServer, params);
	}

	/**
	 * Deletes one address by int id.
	 */
	public String addressDelete(String token, int address_id) {
		String tmpServer = server + "/services/address/delete";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
		params.append("&address_id=" + address_id);

		return post(tmpServer, params);
	}

	/**
	 * Lists the token owner's addresses; token only.
	 */
	public String addressList(String token) {
		String tmpServer = server + "/services/address/list";

		StringBuffer params = new StringBuffer();
		params.append("token=" + token);

		return post(tmpServer, params);
	}

	/** ================ Shout Method ================= **/
        
    public String shoutsList(String token, int limit, int page, int avatar_width, int skip_image, int with_comment) {
        // Lists shouts with page-based paging rather than the offset paging used elsewhere. All
        // six ints are always sent, with skip_image and with_comment passed as given.
        String tmpServer = server + "/services/shouts";
		StringBuffer params = new StringBuffer();
		params.append("token=" + token);
        params.append("&limit=" + limit);
        params.append("&page=" + page);
		params.append("&avatar_width=" + avatar_width);
		params.append("&skip_image="+skip_image);
        params.append("&with_comment="+with_comment);
		return post(tmpServer, params);
	}
        
    public String shoutsExtendedDetail(String token, String shout_id, int skip_image) {
        // Fetches one shout; skip_image passes through as an int.
        String tmpServer = server + "/services/shouts/view";
        StringBuffer params = new StringBuffer();
		params.append("token=" + token);
        params.append("&shout_id=" + shout_id);
		params.append("&skip_image="+skip_image);
		return post(tmpServer, params);
	}
        
    public String shoutsSendShout(String token, String parent_id, String content){
         // Posts a shout or a reply under parent_id; only content is encoded, and skip_image is
         // fixed at 0.
         String tmpServer = server + "/services/shouts/shout";
         StringBuffer params = new StringBuffer();
		 params.append("token=" + token);
                 params.append("&parent_id=" + parent_id);
        		 params.append("&content=" + URLUTF8Encoder.encode(content));
                 params.append("&skip_image=0");
		 return post(tmpServer, params);
    }
	/** ================ Global Posting Method ========== */
	private String post(String server, Hashtable params, String[] fileField, 
            String[] fileName, String[] fileType, byte[][] fileByte) {
		// Multipart path. Index 0 of fileField, fileName, fileType and fileByte describes one
		// file; every caller passes four one-element arrays or four nulls.
		String tmpResult = null;

		// make ready to params
		Hashtable sent_params = null;
		// Uses the caller's table itself, so the device tag below is left in that Hashtable after
		// the call.
		if (params != null) {
			sent_params = params;
		} else {
			sent_params = new Hashtable();
		}

		// Overwrites any from_devices key already in the table.
		sent_params.put("from_devices", "android");

		// do processing
                
       
                connection.makeControlableConnection(server, sent_params, fileField, fileName, fileType, fileByte);
                // The response is read only after the connection has been made, and the connection
                // is stopped right after reading, so each call opens and closes its own exchange.
                byte[] tmpResponse = connection.getControlableConnectionResponse();
                connection.stopControlableConnection();
                // new String(byte[]) decodes with the platform default charset; a null response
                // becomes "" so callers never get null from this path.
                tmpResult = (tmpResponse == null ? "" : new String(tmpResponse));

		return tmpResult;
	}

	/**
	 * Form path: sends the buffer's text as the raw body bytes through the two-argument
	 * makeControlableConnection.
	 */
	private String post(String server, StringBuffer params) {
		String tmpResult = null;

		// make ready to params
		StringBuffer sent_params = null;
		// Shares the caller's buffer, so the append below also changes it.
		if (params != null) {
			sent_params = params;
		} else {
			sent_params = new StringBuffer();
		}

		// Always prefixed with &, so a null params yields the body &from_devices=android.
		sent_params.append("&from_devices=android");

		// do processing
                
                connection.makeControlableConnection(server, (sent_params == null ? null : sent_params.toString().getBytes()));
                // The body was turned into bytes above with String.getBytes and the platform
                // default charset; the reply is read, the connection stopped, then decoded the
                // same way as in the multipart overload.
                byte[] tmpResponse = connection.getControlableConnectionResponse();
                connection.stopControlableConnection();
                tmpResult = (tmpResponse == null ? "" : new String(tmpResponse));

		return tmpResult;
	}
}
