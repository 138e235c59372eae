/*
 * Signs Twitter OAuth 1.0 requests with HMAC-SHA1 and keeps one session's credentials in a
 * five-slot token array that every method reads or writes. refreshAccessToken calls requestToken,
 * which signs a GET through oauth_header and signature, stores the temporary token and secret, and
 * then shows a login screen on the UI thread. accessToken then signs a POST (adding any verifier
 * set through setVerifierToken), replaces the slots with the access token, secret, user id and
 * screen name, and caches the user's profile JSON. getFriendsIds and StatusUpdate build their own
 * base strings and sign them with hmacsha1, using token[0], token[1] and token[3]. logoutTwitter
 * returns all of this state to empty.
 */
package com.alvinex.android.twitter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.twitter.ui.TwitterLoginScreen;
import com.alvinex.android.util.Base64;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.android.util.URLUTF8Encoder;
import com.alvinex.app.plazaid.Alvinex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterOAuth{

	// OAuth consumer credentials of the application
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	/**
	 * Forms the first half of every signing key, joined to the token secret by '&'.
	 */
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/**
	 * Used to reach the UI thread and as the owner of the login screen.
	 */
	private Alvinex mainProcess=null;
	/**
	 * Set only when a request-token call answers 200, so a later failing call still reports the
	 * earlier message in its result string.
	 */
	private String message="";
	/**
	 * Holds accessToken's outcome: the HTTP response message, "INVALID" for a non-200 answer, or
	 * "Exception" followed by the exception message.
	 */
	private String accessMessage="";
	//[0]=oauth_token or access_token
	//[1]=oauth_token_secret or access_token_secret
	//[2]=oauth_verifier or null
	//[3]=user_id
	//[4]=screen_name
	private String token[]=new String[5];
	/**
	 * Set true only by a successful accessToken call and false by logoutTwitter.
	 */
	public boolean twitterLogin=false;
	/**
	 * Profile JSON from users/show for the screen name. It is filled by accessToken or lazily by
	 * getCurrentLogInUserAvatar, and read by the name and location getters.
	 */
	public JSONObject twitterLoggedInUserProperty=null;

	public TwitterOAuth(Alvinex _mainProcess) {
		super();
		mainProcess=_mainProcess;
	}

	
	/**
	 * Builds a new instance on each call, so token state is never shared between callers of this
	 * method.
	 */
	public static TwitterOAuth getInstance(Alvinex _mainProcess){
		return new TwitterOAuth(_mainProcess);
	}
	
	
	/**
	 * With a fresh array of nulls, getCurrentOauthToken returns "", so later signed requests carry
	 * no oauth_token and the signing key is the consumer secret followed by '&' alone.
	 */
	public void logoutTwitter() {
		accessMessage = "";
		message = "";
		token = new String[5];
		twitterLoggedInUserProperty=null;
		twitterLogin = false;
	}
	
	/**
	 * Runs the token request on the calling thread and blocks on the network. The screen is posted
	 * whatever requestToken returned.
	 */
	public void refreshAccessToken(final LinearLayout resultTarget,final TextView resultLabelTarget,
			final CustomButton resultClickLabelTarget){
		// This must finish first, so that token[0] and token[1] hold the new request token by the
		// time the screen is shown.
		requestToken();
		mainProcess.runOnUiThread(new Runnable(){
			public void run(){
				TwitterLoginScreen TweetLS = new TwitterLoginScreen(mainProcess,resultTarget,resultLabelTarget,resultClickLabelTarget);
				TweetLS.show();		
			}
		});	
	}
	

	public void setOauthToken(String oauth_token) {
		token[0]=oauth_token;
	}

	public void setOauthTokenSecret(String oauth_token_secret) {
		 token[1]=oauth_token_secret;
	}

	/**
	 * oauth_header uses token[2] only when it signs the access_token URL.
	 */
	public void setVerifierToken(String _verifier) {
		 token[2]=_verifier;
	}
	
	public void setOauthUserId(String oauth_user_id) {
		token[3]=oauth_user_id;
	}
	
	public void setOauthScreenName(String oauth_screen_name) {
		token[4]=oauth_screen_name;
	}
	
	/**
	 * Slots 0, 1, 3 and 4 must all be non-blank after trimming, and the verifier is not checked.
	 * Slots 3 and 4 are filled only by accessToken or their setters, so a request token alone
	 * gives false.
	 */
	public boolean isTokenAlreadySet(){
		
		if(token!=null&&token[0]!=null&&token[0].trim().length()>0&&token[1]!=null&&token[1].trim().length()>0&&
				token[3]!=null&&token[3].trim().length()>0&&token[4]!=null&&token[4].trim().length()>0){
			return true;
		}
		
		return false;
		
	}
	
	
	/**
	 * These getters return "" instead of null, so oauth_header and signature can call trim() on
	 * them without a null check.
	 */
	public String getCurrentOauthToken(){
		return token[0]!=null?token[0]:"";
	}
	
	public String getCurrentOauthTokenSecret(){
		return token[1]!=null?token[1]:"";
		
	}
	
	public String getCurrentLogInUserId(){
		return token[3]!=null?token[3]:"";
	}
	
	public String getCurrentLogInUserScreenName(){
		return token[4]!=null?token[4]:"";
	}
	
	
	/**
	 * Fetches and caches the profile if needed, then downloads the raw bytes at its
	 * profile_image_url. Any failure returns null: no token, a null profile (the null dereference
	 * is caught), a missing field or a network error.
	 */
	public byte[] getCurrentLogInUserAvatar(){
		try {
			if (isTokenAlreadySet()) {
				if (twitterLoggedInUserProperty == null) {
					twitterLoggedInUserProperty = getJSONProperty(getCurrentLogInUserScreenName());
				}
				return ServerConnection.getResponse(ServerConnection.makeConnection(twitterLoggedInUserProperty.getString("profile_image_url"), null));
			}
		} catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * Reads only the cached profile and never fetches it. Returns null if no profile is loaded or
	 * it has no name.
	 */
	public String getCurrentLogInFullname(){
		String res = null;
		if (twitterLoggedInUserProperty != null) {
			try {
				res = twitterLoggedInUserProperty.getString("name");
			} catch (Exception ex) {
			}
		}
		return res;
	}
	
	/**
	 * Follows the same rule as the full name: no fetch, and null when there is no cached profile
	 * or no location.
	 */
	public String getCurrentLogInLocation(){
		String res = null;
		if(twitterLoggedInUserProperty!=null){
			try{
				res = twitterLoggedInUserProperty.getString("location");
			}catch(Exception ex){}
		}
		return res;
	}
	
	/**
	 * Gives the OAuth timestamp in whole seconds; for example, 5,999 ms becomes 5.
	 */
	static long timestamp(){
	    return (new Date().getTime())/1000;
	}

	/**
	 * The nonce is decimal digits only, which is why oauth_header can append it without encoding.
	 */
	private static String nonce(){
		return Long.toString((Math.abs(System.currentTimeMillis())));
	}
	
    /**
     * Returns the HTTP code and message, e.g. "200 OK", or "EXCEPTION". Only a 200 answer updates
     * token[0] and token[1].
     */
    public String requestToken(){
    	
    	String url = "https://api.twitter.com/oauth/request_token";
        // The comma-separated GET form of the parameters becomes the query string once concatURL
        // turns the commas into '&'. The signature covers the same set of parameters.
        String header = oauth_header(url, "GET");
        String requestTokenUrl = concatURL(url, header);
        HttpURLConnection httpConn = null;
    	DataInputStream input = null;
    	
    	try{

    		httpConn = (HttpURLConnection) new URL(requestTokenUrl).openConnection();
	        System.out.println("A");
	        httpConn.setRequestMethod("GET");
	        httpConn.setRequestProperty("WWW-Authenticate", "OAuth realm=http://twitter.com/");
	        httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        
	        // This call sends the request and waits for the status line.
	        int resp = httpConn.getResponseCode();
	        
	        System.out.println("B "+resp);
	        StringBuffer buffer = null;
	        if (resp == HttpURLConnection.HTTP_OK) {
	            input = new DataInputStream(httpConn.getInputStream());
	            int ch;
	            buffer = new StringBuffer();
	            // Each byte is cast to one char, which keeps ASCII form-encoded text intact.
	            while((ch=input.read()) != -1) {
	            	buffer.append((char) ch);
	            
	            }
	            String content = buffer.toString();
		        // Takes the text between the first "oauth_token=" and the first '&'. For
		        // "oauth_token=ab&oauth_token_secret=cd&oauth_callback_confirmed=true", the start
		        // is 0+12=12 and the first '&' is at 14, giving "ab". This relies on oauth_token
		        // coming first.
		        setOauthToken(content.substring(content.indexOf("oauth_token=")+"oauth_token=".length(), content.indexOf('&')));
		        // In the same example the secret runs from after "oauth_token_secret=" up to
		        // "&oauth_callback_confirmed", giving "cd". Without that marker it runs to the end
		        // of the body.
		        setOauthTokenSecret(content.substring(content.indexOf("oauth_token_secret=")+"oauth_token_secret=".length(), content.indexOf("&oauth_callback_confirmed") != -1 ? content.indexOf("&oauth_callback_confirmed") : content.length()));
		        message = httpConn.getResponseMessage();
	        }
	        
	        return ""+resp+" "+message;
    	}    	
    	catch(Exception e){
    		// A body that does not parse also lands here, through a substring index error.
    		// token[0] may already have been replaced when the secret parse fails.
    		return "EXCEPTION";
    	}

    	finally {
			// Cleanup errors are only printed, so they never replace the value already being
			// returned.
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }
    	
    /**
     * Signs the parameter set for url and method. It returns the set comma-separated for GET (for
     * concatURL) or '&'-separated for POST (as a form body), and "" for any other method. The
     * pairs signed and the pairs written out must stay in step.
     */
    public String oauth_header(String url, String method){
    	
    	String nonce = nonce();
    	long timestamp = timestamp();
    	Hashtable pairs = new Hashtable();
    	pairs.put("oauth_consumer_key",CONSUMER_KEY);
    	pairs.put("oauth_nonce", nonce);
    	pairs.put("oauth_signature_method", "HMAC-SHA1");
    	pairs.put("oauth_timestamp", Long.toString(timestamp));
        // Before any request token exists, the request carries no oauth_token.
        if ( getCurrentOauthToken().trim().length()> 0) {
            pairs.put("oauth_token",  getCurrentOauthToken().trim());
            // The verifier is signed only on the access_token URL, so request-token and API calls
            // never carry it.
            if (token[2]!=null && url.equals("https://api.twitter.com/oauth/access_token")) {
                pairs.put("oauth_verifier", token[2]);
            }
        }
    	pairs.put("oauth_version", "1.0");
    	// The signature covers every pair in the table, including a verifier when one was added.
    	String sig = signature(method, url, pairs);
    	
    	StringBuffer header_sb = new StringBuffer();
    	// Nonce and timestamp go in raw because they are digits only. This form has no verifier
    	// entry; among the calls here, the verifier is only used by accessToken, which uses POST.
    	if(method.equals("GET")){
	    	header_sb.append("oauth_consumer_key").append("=").append(URLUTF8Encoder.encode(CONSUMER_KEY))
	    	.append(",");
	    	header_sb.append("oauth_nonce").append("=").append(nonce).append(",");
	    	header_sb.append("oauth_signature").append("=").append(URLUTF8Encoder.encode(sig)).append(",");
	    	header_sb.append("oauth_signature_method").append("=").append(URLUTF8Encoder.encode("HMAC-SHA1")).append(",");
	    	header_sb.append("oauth_timestamp").append("=").append(Long.toString(timestamp)).append(",");
	    	if(getCurrentOauthToken().trim().length()>0)header_sb.append("oauth_token").append("=").append(URLUTF8Encoder.encode(getCurrentOauthToken().trim())).append(",");
	    	header_sb.append("oauth_version").append("=").append("1.0");    	
    	}
    	
    	else if(method.equals("POST")){
    		header_sb.append("oauth_consumer_key").append("=").append(URLUTF8Encoder.encode(CONSUMER_KEY))
	    	.append("&");
	    	header_sb.append("oauth_nonce").append("=").append(nonce).append("&");
	    	header_sb.append("oauth_signature").append("=").append(URLUTF8Encoder.encode(sig)).append("&");
	    	header_sb.append("oauth_signature_method").append("=").append(URLUTF8Encoder.encode("HMAC-SHA1")).append("&");
	    	header_sb.append("oauth_timestamp").append("=").append(Long.toString(timestamp)).append("&");
	    	if(getCurrentOauthToken().trim().length()>0){
	    		header_sb.append("oauth_token").append("=").append(URLUTF8Encoder.encode(getCurrentOauthToken().trim())).append("&");
	    		if(token[2]!=null&&url.equals("https://api.twitter.com/oauth/access_token")){
	    			// The verifier is appended as given, without encoding.
	    			header_sb.append("oauth_verifier").append("=").append(token[2]).append("&");
	    		}
	    	}
	    	header_sb.append("oauth_version").append("=").append("1.0");   
    	}
    	return header_sb.toString();
    }
    
    /**
     * Builds the base string from the upper-cased method, the encoded URL and the encoded, sorted
     * "key=value" list, then keys HMAC-SHA1 with the encoded consumer secret, '&' and the encoded
     * token secret. Returns null if hashing throws.
     */
    private String signature(String method, String requestURL, Hashtable pairs){
    	
    	StringBuffer sb = new StringBuffer();

    	String[] keys = new String[pairs.size()];

    	Enumeration e = pairs.keys();
    	int i = 0;
    	while (e.hasMoreElements()) {
    		String k =(String) e.nextElement();
    		// Values are encoded before sorting. Sorting whole "key=value" strings orders by key
    		// here, because no key in the table is a prefix of another.
    		keys[i++] =k+"="+URLUTF8Encoder.encode((String)pairs.get(k));
    	}
    	java.util.Arrays.sort(keys, new java.util.Comparator(){public int compare(Object o1, Object o2) {
    		return ((String)o1).compareTo((String)o2);
    	}});
    	for (i = 0; i < keys.length; i++) {
    		sb.append(keys[i]).append('&');
    	}
    	// Drops the trailing '&'. The table always holds at least five pairs, so the buffer is
    	// never empty.
    	sb.deleteCharAt(sb.length() - 1);
    	String base = 
    	method.toUpperCase() + "&" + URLUTF8Encoder.encode(requestURL) + "&" + URLUTF8Encoder.encode(sb.toString());
    	StringBuffer key = new StringBuffer();
    	if (CONSUMER_SECRET != null) {
    		key.append(URLUTF8Encoder.encode(CONSUMER_SECRET));
    	}
    	key.append('&');
        // Before any token exists the key stays "encodedSecret&", with nothing after the '&'.
        if ( getCurrentOauthTokenSecret().trim().length()>0) {
            key.append(URLUTF8Encoder.encode( getCurrentOauthTokenSecret().trim()));
        }
    	
    	String s = null;
    	try {
    		s = hmacsha1(key.toString(), base);
    	}
    	catch (Exception e1) { }
    	
    	return s;
    }
    
    /**
     * Encodes key and message as UTF-8 and takes the 20-byte HMAC-SHA1 digest, which Base64 turns
     * into 28 characters.
     */
    private static String hmacsha1(String key, String message) throws UnsupportedEncodingException, 
            NoSuchAlgorithmException, InvalidKeyException{
    	
    	SecretKeySpec keySecret=new SecretKeySpec(key.getBytes ("UTF-8"), "HmacSHA1");
    	Mac mac = Mac.getInstance("HmacSHA1");    
    	mac.init(keySecret);
    	byte[] bytes = mac.doFinal(message.getBytes("UTF-8"));
    	String s = new String(Base64.encodeBytes(bytes));
    	return s;
    }    
    
    /**
     * Every comma becomes '&'; for example, url with "a=1,b=2" becomes url?a=1&b=2.
     */
    public static String concatURL(String url, String header){
    	String newurl = url;			
    	String s = header.replace(',', '&'); 	
    	newurl += "?"+s;
    	return newurl;
    	
    }

	/**
	 * Posts the signed parameters as a form body. On 200 it parses the four credentials, marks the
	 * session logged in and loads the profile. Returns accessMessage.
	 */
	public String accessToken(){
		
		DataInputStream input=null;
		HttpURLConnection httpConn=null;
    	String url = "https://api.twitter.com/oauth/access_token";
		String header = oauth_header(url, "POST");
		
		try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setAllowUserInteraction(false);
            httpConn.setDoOutput(true);
            httpConn.setRequestProperty("WWW-Authenticate", "OAuth realm=http://twitter.com/");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length and the written bytes both come from getBytes() in the default
            // charset, so they agree.
            httpConn.setRequestProperty("Content-Length", Integer.toString(header.getBytes().length));
	    
            OutputStream os = httpConn.getOutputStream();
            os.write( header.getBytes());
            os.close();
            
            int resp = httpConn.getResponseCode();
            
            if (resp == HttpURLConnection.HTTP_OK) {
                input = new DataInputStream(httpConn.getInputStream());
                StringBuffer buffer = new StringBuffer();
                int ch;
                while((ch=input.read()) != -1) {
                	buffer.append((char) ch);
                
                }
                String content = buffer.toString();
                // Expects oauth_token, oauth_token_secret, user_id and screen_name in that order,
                // with screen_name running to the end. A missing marker makes indexOf return -1,
                // substring throws and the outer catch records it, which can leave the slots
                // partly replaced.
                token[0]=content.substring(content.indexOf("oauth_token=")+"oauth_token=".length(),content.indexOf('&'));
                token[1]=content.substring(content.indexOf("oauth_token_secret=")
                		+"oauth_token_secret=".length(),content.indexOf("&user_id"));
                token[3] = content.substring(content.indexOf("user_id=") + "user_id=".length(), content.indexOf("&screen_name"));
                token[4] =content.substring(content.indexOf("screen_name=")
                		+"screen_name=".length(),content.length());
                // Login is marked before the profile fetch, so a failed profile load does not undo
                // it.
                twitterLogin=true;

                accessMessage = httpConn.getResponseMessage();
                
                try {
                	// getJSONProperty returns null on failure, which leaves the name and location
                	// getters returning null.
                	twitterLoggedInUserProperty=getJSONProperty(token[4]);
                } catch (Exception ex) {
                }
            }
            else {
            	accessMessage = "INVALID";
            }

    	}

		catch (Exception ex) {
			accessMessage =  "Exception"+ex.getMessage();
		}
		finally {
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return accessMessage;

    }
    
	/**
	 * Fetches the follower ids of the user in token[3] and returns them joined with a trailing
	 * comma, e.g. [12,34] gives "12,34,". Any non-200 answer or caught failure gives "", while
	 * signing errors propagate.
	 */
	public String getFriendsIds() throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException{
		
		String url = "https://api.twitter.com/1/followers/ids.json?user_id="+token[3];
		HttpURLConnection httpConn=null;
		DataInputStream input=null;
		
		String oauth_consumer_key = CONSUMER_KEY;
        String oauth_signature_method = "HMAC-SHA1";
        String oauth_timestamp = String.valueOf(timestamp());
        String oauth_nonce = nonce();
        String oauth_version = "1.0";
        
        // The base string takes the URL without its query, and the query's user_id joins the
        // OAuth parameters in sorted order.
        String baseString = "GET&" + URLUTF8Encoder.encode(url.substring(0, url.indexOf('?'))) + "&"
                + "oauth_consumer_key%3D" + oauth_consumer_key + "%26oauth_nonce%3D" + oauth_nonce
                + "%26oauth_signature_method%3D" + oauth_signature_method + "%26oauth_timestamp%3D" + oauth_timestamp
                + "%26oauth_token%3D" + token[0]
                + "%26oauth_version%3D" + oauth_version + "%26user_id%3D" + token[3];
        
		String signingSecret = URLUTF8Encoder.encode(CONSUMER_SECRET) + '&'
                + URLUTF8Encoder.encode(token[1]);
		
		
        // This runs outside the try, so hashing exceptions reach the caller.
        String signature = hmacsha1(signingSecret, baseString);
        
        
        // Parameter order here differs from the base string; only the base string needs sorted
        // order.
        String getParam = new StringBuffer("oauth_nonce=").append(URLUTF8Encoder.encode(oauth_nonce)).append("&oauth_signature_method=")
                .append(URLUTF8Encoder.encode(oauth_signature_method)).append("&oauth_timestamp=").append(URLUTF8Encoder.encode(oauth_timestamp))
                .append("&oauth_consumer_key=").append(URLUTF8Encoder.encode(oauth_consumer_key)).append("&oauth_token=")
                .append(URLUTF8Encoder.encode(token[0])).append("&oauth_signature=").append(URLUTF8Encoder.encode(signature))
                .append("&oauth_version=").append(oauth_version).toString();
		
		try {
            // user_id already sits in the URL's query, so the OAuth parameters join it with '&'.
            httpConn = (HttpURLConnection) new URL(url + "&" + getParam).openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("WWW-Authenticate", "OAuth realm=http://twitter.com/");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            httpConn.setRequestProperty("Cache-Control", "no-store");
            httpConn.setRequestProperty("Connection", "close");
	    
            int resp = httpConn.getResponseCode();
            StringBuffer buffer = null;
            if (resp == HttpURLConnection.HTTP_OK) {
                input = new DataInputStream(httpConn.getInputStream());
                int ch;
                buffer = new StringBuffer();
                while((ch=input.read()) != -1) {
                	buffer.append((char) ch);
                
                }
                String content = buffer.toString();
                
                // A body that is not a JSON array throws here, which ends in the empty result.
                JSONArray resultList=new JSONArray(content);
                
                String result="";
                for(int i=0;i<resultList.length();i++){
                	result+=resultList.getString(i)+",";
                }
                
                // throws on an empty list, which ends in the empty result
                result.substring(0, result.length()-2);
                return result;
            }

    	}

		catch (Exception ex) {
		}
		finally {
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    	
    	return "";
    	
    }
    
    
    /**
     * Posts a status with the OAuth parameters in the form body. The encoded "status=..." pair
     * comes last in the base string because "status" sorts after every "oauth_" key.
     */
    public void StatusUpdate(String newStatus) throws IOException,
            NoSuchAlgorithmException, InvalidKeyException {
    	String url = "https://api.twitter.com/1/statuses/update.json";
    	HttpsURLConnection httpConn=null;
		DataInputStream input=null;

		String oauth_consumer_key = CONSUMER_KEY;
        String oauth_signature_method = "HMAC-SHA1";
        String oauth_timestamp = String.valueOf(timestamp());
        String oauth_nonce = nonce();
        String oauth_version = "1.0";

        // The status is encoded once for the body; the base string below encodes the whole pair a
        // second time.
        String statusBody = "status=" + URLUTF8Encoder.encode(newStatus);

        String baseString = "POST&" + URLUTF8Encoder.encode(url) + "&"
                + "oauth_consumer_key%3D" + oauth_consumer_key + "%26oauth_nonce%3D" + oauth_nonce
                + "%26oauth_signature_method%3D" + oauth_signature_method + "%26oauth_timestamp%3D" + oauth_timestamp
                + "%26oauth_token%3D" + token[0]
                + "%26oauth_version%3D" + oauth_version + "%26" + URLUTF8Encoder.encode(statusBody);


        // The signing key uses the access-token secret from accessToken or setOauthTokenSecret.
        String signingSecret = URLUTF8Encoder.encode(CONSUMER_SECRET) + '&'
                + URLUTF8Encoder.encode(token[1]);

        String signature = hmacsha1(signingSecret, baseString);

        String postBody = new StringBuffer("oauth_consumer_key=").append(URLUTF8Encoder.encode(oauth_consumer_key)).append("&oauth_version=")
                .append(oauth_version).append("&oauth_token=").append(URLUTF8Encoder.encode(token[0])).append("&oauth_timestamp=")
                .append(URLUTF8Encoder.encode(oauth_timestamp)).append("&oauth_nonce=").append(URLUTF8Encoder.encode(oauth_nonce)).append("&oauth_signature_method=")
                .append(URLUTF8Encoder.encode(oauth_signature_method)).append("&oauth_signature=").append(URLUTF8Encoder.encode(signature)).append("&" + statusBody).toString();
		
		try {
            httpConn = (HttpsURLConnection) new URL(url).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setAllowUserInteraction(false);
            httpConn.setDoOutput(true);
            httpConn.setRequestProperty("WWW-Authenticate", "OAuth realm=http://twitter.com/");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            httpConn.setRequestProperty("Content-Length", Integer.toString(postBody.getBytes().length));
	    
            OutputStream os = httpConn.getOutputStream();
            os.write( postBody.getBytes());
            os.close();
            // The response body is read and discarded. A refused update or a network failure
            // throws IOException to the caller.
            int resp = httpConn.getResponseCode();
            // A non-200 answer throws with its code, e.g. "Status update answered 403", and the
            // finally block still disconnects.
            if (resp != HttpURLConnection.HTTP_OK) throw new IOException("Status update answered " + resp);
            StringBuffer buffer = null;
            if (resp == HttpURLConnection.HTTP_OK) {
                input = new DataInputStream(httpConn.getInputStream());
                int ch;
                buffer = new StringBuffer();
                while((ch=input.read()) != -1) {
                	buffer.append((char) ch);

                }
                String content = buffer.toString();

            }

    	}

		catch (IOException ex) {
			// IOExceptions are rethrown unchanged, and other exception types are not caught here.
			throw ex;
		}
		finally {
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {
			}
		}
    }

    /**
     * Sends an unsigned request to users/show for the screen name. Returns the parsed object, or
     * null on a non-200 answer or any failure.
     */
    public JSONObject getJSONProperty(String screenName){
		JSONObject res=null;
		String url = "https://api.twitter.com/1/users/show.json?screen_name="+ screenName;
		HttpsURLConnection httpConn=null;
		DataInputStream input=null;
		
		try {
            httpConn = (HttpsURLConnection) new URL(url).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setAllowUserInteraction(false);
            httpConn.setDoOutput(true);
            httpConn.setRequestProperty("WWW-Authenticate", "OAuth realm=http://twitter.com/");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            httpConn.setRequestProperty("Content-Length", Integer.toString(0));

            int resp = httpConn.getResponseCode();
            StringBuffer buffer = null;
            if (resp == HttpURLConnection.HTTP_OK) {
                input = new DataInputStream(httpConn.getInputStream());
                int ch;
                buffer = new StringBuffer();
                while((ch=input.read()) != -1) {
                	buffer.append((char) ch);

                }
                String content = buffer.toString();
                res=new JSONObject(content);
            }

    	}

		catch (Exception ex) {
		}
		finally {
			try {
				if (httpConn != null) {
					httpConn.disconnect();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception ex) {
			}
		}    	
		
		return res;
    }
    
    /**
     * Returns the current moment from a default Calendar.
     */
    public static Date curTime(){
    	Calendar cal = Calendar.getInstance();
		return cal.getTime();
    }
}
