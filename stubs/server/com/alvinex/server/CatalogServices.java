// Part of the stand-in for the app's own server: items, places and events from the seed file, with
// each user's likes, favourites, check-ins and the comments kept in memory.
package com.alvinex.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alvinex.server.StandInServer.Request;

/**
 * register builds one instance per server, and it keeps all per-user state in plain maps keyed by
 * the user's numeric id, so likes, favourites, check-ins and comments last only as long as that
 * object; the seed is only read here.
 */
class CatalogServices {
	/**
	 * Each kind names a seed array, the request parameter prefix (e.g. places_id) and the first
	 * part of every "kind:id" key.
	 */
	static final String[] KINDS = { "items", "places", "events" };

	private final StandInServer server;
	/** "kind:id" of the things each user likes, favours; check-in times; comments per thing. */
	private final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();
	private final Map<Integer, Set<String>> favourites = new HashMap<Integer, Set<String>>();
	private final Map<Integer, Map<String, String>> checkins = new HashMap<Integer, Map<String, String>>();
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	/**
	 * Shared by all kinds, so comment ids are unique across items, places and events; it only
	 * advances when a comment is stored, not on a refused post.
	 */
	private int nextCommentId = 1;

	private CatalogServices(StandInServer server) {
		this.server = server;
	}

	/**
	 * Every path below exists once per kind, e.g. /services/places/like, and the related routes
	 * cover all nine kind pairs; types, categories and the splash gallery use route rather than
	 * userRoute and never read r.user.
	 */
	static void register(final StandInServer server) {
		final CatalogServices catalog = new CatalogServices(server);
		for (final String kind : KINDS) {
			for (final String list : new String[] { "top", "all", "favorites" })
				server.userRoute("/services/" + kind + "/" + list, r -> catalog.list(kind, list, r));
			server.userRoute("/services/" + kind + "/get", r -> {
				// An unknown id answers status 24 alone; a known one is rendered with detail,
				// which adds the gallery and amenities.
				JSONObject thing = catalog.find(kind, r.get(kind + "_id"));
				if (thing == null) return StandInServer.status("24");
				return StandInServer.status("20").put(kind, catalog.render(kind, thing, r, true));
			});
			for (final String related : KINDS)
				server.userRoute("/services/" + kind + "/" + related, r -> catalog.related(kind, related, r));
			server.route("/services/" + kind + "/types", r -> new JSONObject().put("types", server.seed.getJSONArray(kind + "_types")));
			server.route("/services/" + kind + "/categories", r -> new JSONObject().put("categories", server.seed.getJSONArray(kind + "_categories")));
			server.userRoute("/services/" + kind + "/shareviaemail", r -> {
				JSONObject thing = catalog.find(kind, r.get(kind + "_id"));
				// The address check only asks for an @, so "a@b" passes; the subject joins the
				// user's name and the thing's name, and the body is the raw text parameter.
				if (thing == null || !r.get("email").contains("@")) return StandInServer.status("24");
				server.sendMail(r.get("email"), r.user.getString("name") + " shares " + thing.getString("name"), r.get("text"));
				return StandInServer.status("20");
			});
			server.userRoute("/services/" + kind + "/like", r -> catalog.mark(catalog.likes, kind, r, true, "You like it."));
			server.userRoute("/services/" + kind + "/unlike", r -> catalog.mark(catalog.likes, kind, r, false, "You don't like it any more."));
			server.userRoute("/services/" + kind + "/addtofavorites", r -> catalog.mark(catalog.favourites, kind, r, true, "Added to your favourites."));
			server.userRoute("/services/" + kind + "/removefromfavorites", r -> catalog.mark(catalog.favourites, kind, r, false, "Removed from your favourites."));
			server.userRoute("/services/" + kind + "/checkin", r -> {
				JSONObject thing = catalog.find(kind, r.get(kind + "_id"));
				if (thing == null) return StandInServer.status("24").put("message", "Unknown place to check in.");
				// Keyed by user, then "kind:id", so a second check-in at the same thing replaces
				// the earlier time instead of adding one.
				catalog.checkins.computeIfAbsent(r.user.getInt("id"), k -> new HashMap<String, String>()).put(kind + ":" + thing.get("id"), now());
				return StandInServer.status("20").put("message", "You checked in at " + thing.getString("name") + ".");
			});
			server.userRoute("/services/" + kind + "/comments", r -> {
				// postComment stores each list newest first, so from 0 shows the latest; an id
				// with no comments gives an empty array, still with status 20.
				List<JSONObject> all = catalog.comments.getOrDefault(kind + ":" + r.get(kind + "_id"), new ArrayList<JSONObject>());
				return StandInServer.status("20").put("comments", page(all, r));
			});
			server.userRoute("/services/" + kind + "/commentpost", r -> catalog.postComment(kind, r));
		}
		// Splash pictures carry id 0 in their URLs, and their count is the seed's splash_images
		// number.
		server.route("/services/misc/getsplashgallery", r -> StandInServer.status("20").put("images", gallery("splash", 0, server.seed.getInt("splash_images"))));
	}

	/**
	 * Linear scan comparing the seed's string ids with the trimmed request id, so " 7 " finds
	 * thing "7"; null when nothing matches.
	 */
	JSONObject find(String kind, String id) throws Exception {
		JSONArray things = server.seed.getJSONArray(kind);
		for (int i = 0; i < things.length(); i++)
			if (things.getJSONObject(i).getString("id").equals(id.trim())) return things.getJSONObject(i);
		return null;
	}

	private static String now() {
		// Fixed-width local time, so comparing two of these strings orders them by time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONArray page(List<JSONObject> all, Request r) {
		// A from below 0 is clamped to 0; over 25 entries, from 10 with fetch_amount 10 gives
		// entries 10 to 19, from 20 gives the last 5, and from 30 or fetch_amount 0 gives an empty
		// array.
		int from = Math.max(0, r.getInt("from", 0));
		int amount = r.getInt("fetch_amount", 10);
		JSONArray page = new JSONArray();
		for (int i = from; i < all.size() && i < from + amount; i++)
			page.put(all.get(i));
		return page;
	}

	private static JSONArray gallery(String kind, int id, int count) throws Exception {
		JSONArray images = new JSONArray();
		// Pictures are numbered from 1, each with a small and a big URL; a count of 0 gives an
		// empty array.
		for (int i = 1; i <= count; i++)
			images.put(new JSONObject().put("label", "Picture " + i)
					.put("url_image", "http://shop.example/images/" + kind + "/" + id + "/" + i + "?size=small")
					.put("url_big_image", "http://shop.example/images/" + kind + "/" + id + "/" + i + "?size=big"));
		return images;
	}

	/** Kilometres between two points, by the haversine formula. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// 6371 is the Earth's mean radius in km; two points one degree of latitude apart on the
		// same meridian give a = 0.0000762 and about 111.2 km.
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The thing as the app reads it, with the user's own marks and the distance from the position sent. */
	JSONObject render(String kind, JSONObject thing, Request r, boolean detail) throws Exception {
		JSONObject out = new JSONObject();
		// Keys starting with _ are seed-only data and are dropped; the derived fields put
		// afterwards overwrite any public seed key of the same name.
		for (java.util.Iterator<String> keys = thing.keys(); keys.hasNext();) {
			String name = keys.next();
			if (!name.startsWith("_")) out.put(name, thing.get(name));
		}
		int id = thing.getInt("id");
		int user = r.user.getInt("id");
		String key = kind + ":" + id;
		JSONArray categories = new JSONArray();
		JSONArray categoryIds = thing.optJSONArray("_categories");
		for (int i = 0; categoryIds != null && i < categoryIds.length(); i++)
			categories.put(category(kind, categoryIds.getString(i)));
		out.put("categories", categories);
		// A user with no marks reads false through a throwaway empty set, because getOrDefault
		// never inserts, so rendering adds nothing to the maps.
		out.put("liked", likes.getOrDefault(user, new HashSet<String>()).contains(key));
		out.put("favourites", favourites.getOrDefault(user, new HashSet<String>()).contains(key));
		out.put("checkin_time", checkins.getOrDefault(user, new HashMap<String, String>()).getOrDefault(key, ""));
		// Counts every user whose like set holds this key, which costs one pass over all users for
		// each rendered thing.
		int nbLikes = 0;
		for (Set<String> liked : likes.values())
			if (liked.contains(key)) nbLikes++;
		out.put("nb_likes", nbLikes);
		double lat = thing.optDouble("_latitude", 0), lng = thing.optDouble("_longitude", 0);
		// -999 marks a position that was not sent, and distance is then ""; a thing without
		// _latitude or _longitude is measured from 0,0.
		double myLat = r.getDouble("latitude", -999), myLng = r.getDouble("longitude", -999);
		// Locale.US keeps the decimal point a dot, e.g. "111.2", which the distance sort in list
		// parses with Double.parseDouble.
		out.put("distance", myLat == -999 || myLng == -999 ? "" : String.format(java.util.Locale.US, "%.1f", distance(myLat, myLng, lat, lng)));
		String image = "http://shop.example/images/" + kind + "/" + id + "?size=";
		// Places get plain latitude/longitude and a big image; items and events get the
		// nearestplaces fields instead, and of these only items also get a big image.
		if (kind.equals("places")) {
			out.put("latitude", lat).put("longitude", lng);
			out.put("places_image", image + "small").put("places_big_image", image + "big");
		} else {
			out.put("nearestplaceslatitude", lat).put("nearestplaceslongitude", lng);
			out.put(kind + "_image", image + "small");
			if (kind.equals("items")) out.put("items_big_image", image + "big");
		}
		out.put("description", thing.optString("_description"));
		if (detail) {
			// A missing _gallery reads 0 through optInt and gives an empty gallery.
			out.put("image_gallery", gallery(kind, id, thing.optInt("_gallery")));
			JSONArray amenities = new JSONArray();
			JSONArray labels = thing.optJSONArray("_amenities");
			for (int i = 0; labels != null && i < labels.length(); i++)
				amenities.put(new JSONObject().put("label", labels.getString(i)));
			out.put("amenities", amenities);
		}
		return out;
	}

	private JSONObject category(String kind, String id) throws Exception {
		JSONArray all = server.seed.getJSONArray(kind + "_categories");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("id").equals(id)) return new JSONObject().put("id", id).put("name", all.getJSONObject(i).getString("name"));
		return new JSONObject().put("id", id).put("name", "");
	}

	/** top: most liked first; all: newest first; favorites: the user's own. sort 1 distance, 2 value, 3 latest. */
	private JSONObject list(final String kind, String list, final Request r) throws Exception {
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		JSONArray things = server.seed.getJSONArray(kind);
		Set<String> mine = favourites.getOrDefault(r.user.getInt("id"), new HashSet<String>());
		for (int i = 0; i < things.length(); i++) {
			JSONObject thing = things.getJSONObject(i);
			// When type_id is sent, a thing's type_id must equal it; a thing without one reads 0.
			if (r.params.containsKey("type_id") && thing.optInt("type_id") != r.getInt("type_id", -1)) continue;
			// Searches the quoted id in the JSON text of _categories, so ["3","12"] matches cat_id
			// 12 but not 1, since the quotes block prefix matches; ids stored as numbers never
			// match, and a thing without _categories turns into "null" and is skipped.
			if (r.params.containsKey("cat_id") && !String.valueOf(thing.optJSONArray("_categories")).contains("\"" + r.get("cat_id") + "\"")) continue;
			if (list.equals("favorites") && !mine.contains(kind + ":" + thing.get("id"))) continue;
			chosen.add(render(kind, thing, r, false));
		}
		// The default puts the newest created_time first by string order, and a missing one reads
		// "" and goes last; top ranks by nb_likes and breaks ties by that order.
		Comparator<JSONObject> order = Comparator.comparing((JSONObject o) -> o.optString("created_time")).reversed();
		if (list.equals("top")) order = Comparator.comparingInt((JSONObject o) -> o.optInt("nb_likes")).reversed().thenComparing(order);
		int sort = r.getInt("sort", -1);
		// Sort 1 and 2 replace the list's order entirely, top's like ranking included, and an
		// empty distance counts as 0 km, so it comes first; any other value, 3 included, keeps the
		// order above.
		if (sort == 1) order = Comparator.comparingDouble((JSONObject o) -> o.optString("distance").equals("") ? 0 : Double.parseDouble(o.optString("distance")));
		if (sort == 2) order = Comparator.comparingInt((JSONObject o) -> o.optInt("value")).reversed();
		chosen.sort(order);
		return StandInServer.status("20").put(kind, page(chosen, r));
	}

	/**
	 * Things related to one thing. items/items type 2 lists the restaurants of main category
	 * items_id (ids only); type 3 the menu highlights of a restaurant.
	 */
	private JSONObject related(String kind, String related, Request r) throws Exception {
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		// This case needs no known items_id: it picks the items whose _main_category equals
		// items_id and returns only their ids.
		if (kind.equals("items") && related.equals("items") && r.getInt("type_id", 0) == 2) {
			JSONArray items = server.seed.getJSONArray("items");
			for (int i = 0; i < items.length(); i++)
				if (items.getJSONObject(i).optInt("_main_category") == r.getInt("items_id", -1))
					chosen.add(new JSONObject().put("id", items.getJSONObject(i).getString("id")));
			return StandInServer.status("20").put("items", page(chosen, r));
		}
		JSONObject thing = find(kind, r.get(kind + "_id"));
		// An unknown id still returns the related kind's key, holding an empty array, beside
		// status 24.
		if (thing == null) return StandInServer.status("24").put(related, new JSONArray());
		if (kind.equals("items") && related.equals("items") && r.getInt("type_id", 0) == 3) {
			// Menu entries go out as stored in the seed, without render, so they carry no per-user
			// fields.
			JSONArray menu = thing.optJSONArray("_menu");
			for (int i = 0; menu != null && i < menu.length(); i++)
				chosen.add(menu.getJSONObject(i));
			return StandInServer.status("20").put("items", page(chosen, r));
		}
		// Ids come from _related_<kind>, e.g. _related_events; ids missing from that kind's seed
		// are skipped, so a page can hold fewer entries than listed.
		JSONArray ids = thing.optJSONArray("_related_" + related);
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject other = find(related, ids.getString(i));
			if (other != null) chosen.add(render(related, other, r, false));
		}
		return StandInServer.status("20").put(related, page(chosen, r));
	}

	/**
	 * Adding a mark twice or removing one that is absent leaves the set as it was; the key uses
	 * the seed's id, so padded request ids land on the same entry.
	 */
	private JSONObject mark(Map<Integer, Set<String>> marks, String kind, Request r, boolean on, String message) throws Exception {
		JSONObject thing = find(kind, r.get(kind + "_id"));
		if (thing == null) return StandInServer.status("24").put("message", "Unknown " + kind + ".");
		Set<String> mine = marks.computeIfAbsent(r.user.getInt("id"), k -> new HashSet<String>());
		if (on) mine.add(kind + ":" + thing.get("id"));
		else mine.remove(kind + ":" + thing.get("id"));
		return StandInServer.status("20").put("message", message);
	}

	/** 20 posted, 21 posted with a warning (a word the seed flags), "4N" refused as spam. */
	private JSONObject postComment(String kind, Request r) throws Exception {
		String text = r.get("comment").trim();
		if (find(kind, r.get(kind + "_id")) == null || text.equals("")) return StandInServer.status("24").put("message", "Nothing to post.");
		// Seed words are matched against the lowercased text, so a word listed with capitals never
		// matches; a spam hit returns 4N before anything is stored or an id is used.
		String lower = text.toLowerCase();
		JSONArray spam = server.seed.getJSONArray("spam_words");
		for (int i = 0; i < spam.length(); i++)
			if (lower.contains(spam.getString(i))) return StandInServer.status("4N").put("message", "Your comment looks like spam.");
		String status = "20";
		JSONArray warn = server.seed.getJSONArray("warn_words");
		// A warning word does not refuse the post; any match sets status 21 and the comment is
		// still stored.
		for (int i = 0; i < warn.length(); i++)
			if (lower.contains(warn.getString(i))) status = "21";
		int id = nextCommentId++;
		JSONObject comment = new JSONObject().put("id", String.valueOf(id)).put("created_time", now()).put("comment", text)
				.put("user", new JSONObject().put("id", String.valueOf(r.user.getInt("id"))).put("name", r.user.getString("name"))
						.put("avatar_path", UserServices.avatarPath(r.user)));
		byte[] picture = r.files.get("comment_image");
		// The picture is kept under /comments/<id> only when it has bytes, and only then does the
		// comment get image URLs.
		if (picture != null && picture.length > 0) {
			server.uploads.put("/comments/" + id, picture);
			comment.put("comment_images_thumb", "http://shop.example/comments/" + id + "?size=thumb")
					.put("comment_images_big", "http://shop.example/comments/" + id + "?size=big");
		}
		// Inserting at index 0 keeps each list newest first, the order the comments route pages
		// through.
		comments.computeIfAbsent(kind + ":" + r.get(kind + "_id").trim(), k -> new ArrayList<JSONObject>()).add(0, comment);
		return StandInServer.status(status).put("message", status.equals("20") ? "Your comment has been posted." : "Your comment has been posted with a warning.")
				.put("comments", new JSONArray().put(comment));
	}
}
