/*
 * Wraps the Graph API node "me". The constructor requests it and keeps the parsed profile in
 * jsonObject, which the getters read. getFriendsIds requests "me/friends", and the publish and
 * status methods post to "me/feed". Every request goes through one FacebookRunner, set non-async
 * before the first request, and each response reaches a SampleRequestListener whose takeData
 * stores or ignores it. All errors are swallowed, so failures show up only as empty results.
 */
package com.android.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFB {
	
	
	/**
	 * Starts empty, so the getters return defaults before or without a successful profile
	 * response.
	 */
	private JSONObject jsonObject = new JSONObject();
	private JSONArray jsonArray = null;
	private Facebook fbContext = null;
	private FacebookRunner fbRunner = null;
	private String root = "me";

	public UserFB(Facebook fb) {
		super();
		try {
			fbContext = fb;
			fbRunner = new FacebookRunner(fbContext);
			fbRunner.setAsync(false);
			fbRunner.request(root, new SampleRequestListener() {
				@Override
				public void takeData(String JSONresponse) {
					try {
						// If the request or parsing fails, jsonObject stays empty: getId then
						// returns null and the other getters "".
						jsonObject = Util.parseJson(JSONresponse);
					} catch (FacebookError e) {} catch (Exception e) {}
				}
			});
		} catch (Exception e) {}
	}
	
	public String toString() {
		return this.getFullName();
	}
	
	/**
	 * getString throws when "id" is absent, so a missing id gives null.
	 */
	public String getId() {
		String result = null; 
		try {						
			result = jsonObject.getString("id");			
		} catch (Exception e) {}
		return result;
	}
	
	public String getFirstName() {		
		// optString returns "" for a missing key, so this and the similar getters give "" rather
		// than null.
		return jsonObject.optString("first_name");
	}
	
	public String getLastName() {		
		return jsonObject.optString("last_name");
	}
	
	public String getFullName() {		
		return jsonObject.optString("name");
	}
	
	public String getEmail() {		
		return jsonObject.optString("email","");
	}
	
	public String getProfileUrl() {		
		return jsonObject.optString("link");
	}
	
	public String getAboutText() {		
		return jsonObject.optString("about");
	}
	
	public String getBirthday() {		
		return jsonObject.optString("birthday");
	}
	
	public String getWebsite() {		
		return jsonObject.optString("website");
	}
	
	public String getHomeTown() {
		String result = "";
		try {	
			// Reads the nested object's "name"; a missing hometown or name yields "".
			result = jsonObject.getJSONObject("hometown").getString("name");		
		} catch (Exception e) {}
		return result;
	}
	
	public String getLocation() {
		String result = "";
		try {	
			result = jsonObject.getJSONObject("location").getString("name");		
		} catch (Exception e) {}
		return result;
	}
	
	public String getGender() {		
		return jsonObject.optString("gender");
	}
	
	public String[] getFriendsIds() {
		String[] friends = null;
		// Cleared first, so a failed request returns null rather than an earlier call's ids.
		jsonArray = null;
		try {
			fbRunner.request(root + "/friends",new SampleRequestListener() {
				@Override
				public void takeData(String JSONresponse) {
					try {
						jsonArray = Util.parseJson(JSONresponse).getJSONArray("data");		
					} catch (FacebookError e) {} catch (Exception e) {}
				}
			});
			// jsonArray is read right after request returns, so this relies on the listener having
			// stored it during that call. Ids are copied in the order of the response's data
			// entries.
			friends = new String[jsonArray.length()];
			for (int i=0;i<jsonArray.length();i++) {
				friends[i] = jsonArray.getJSONObject(i).getString("id");
			}			
		} catch (JSONException e) {} catch (Exception e) {}
		return friends;
	}
	
	
	/**
	 * Any null argument makes trim throw, which is swallowed, so nothing is posted; the response
	 * is ignored.
	 */
	public void publishStream(String message, String link, String name, String caption, String description) {		
		try {
			Bundle object = new Bundle();
			object.putString("message", message.trim());
			object.putString("link", link.trim());
			object.putString("name", name.trim());
			object.putString("caption", caption.trim());
			object.putString("description", description.trim());
			
			fbRunner.request(root + "/feed", object,"POST",new SampleRequestListener() {
				@Override
				public void takeData(String JSONresponse) {}
			});
		} catch (Exception e) {}
	}
	
	
	public void publishStream(String message, String picture, String link, String name, String caption, String description, String source) {		
		try {
			System.out.println("FB STREAM WITH PICTURE : " + picture);
			
			Bundle object = new Bundle();
			object.putString("message", message.trim());
			object.putString("picture", picture.trim());
			object.putString("link", link.trim());
			object.putString("name", name.trim());
			object.putString("caption", caption.trim());
			object.putString("description", description.trim());

			// Only source may be null; it is left out of the post in that case.
			if (source != null) {
				object.putString("source", source);
			}
			
			fbRunner.request(root + "/feed", object,"POST",new SampleRequestListener() {
				@Override
				public void takeData(String JSONresponse) {}
			});
		} catch (Exception e) {}
	}
	
	/**
	 * Posts a feed entry carrying just the message text.
	 */
	public void setStatus(String message) {		
		try {
			Bundle object = new Bundle();
			object.putString("message", message.trim());
			fbRunner.request(root + "/feed", object,"POST",new SampleRequestListener() {
				@Override
				public void takeData(String JSONresponse) {}
			});
		} catch (Exception e) {}
	}
	
	
	/**
	 * Inner class, so takeData can assign this UserFB's fields; exceptions from takeData are
	 * swallowed in onComplete.
	 */
	public abstract class SampleRequestListener extends BaseRequestListener {
		@Override
        public void onComplete(final String response) {
            try {    
      			takeData(response);             
            } catch (Exception e) {
                
            }
        }
		public abstract void takeData(String JSONresponse);
    }
	
	
}
