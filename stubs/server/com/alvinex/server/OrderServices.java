// Part of the stand-in for the app's own server: each user's delivery addresses and orders.
package com.alvinex.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alvinex.server.StandInServer.Request;

class OrderServices {
	private final StandInServer server;
	private final Map<Integer, List<JSONObject>> addresses = new HashMap<Integer, List<JSONObject>>();
	private final Map<Integer, List<JSONObject>> orders = new HashMap<Integer, List<JSONObject>>();
	private int nextAddressId = 1, nextOrderId = 1;

	private OrderServices(StandInServer server) {
		this.server = server;
	}

	static void register(StandInServer server) {
		final OrderServices book = new OrderServices(server);
		server.userRoute("/services/address/list", r -> StandInServer.status("20").put("addresses", new JSONArray(book.addressesOf(r))));
		server.userRoute("/services/address/add", r -> book.addAddress(r));
		server.userRoute("/services/address/delete", r -> {
			JSONObject address = book.address(r, r.get("address_id"));
			if (address == null) return StandInServer.status("24").put("message", "There is no such address.");
			book.addressesOf(r).remove(address);
			return StandInServer.status("20").put("message", "The address has been deleted.");
		});
		server.userRoute("/services/transaction/add", r -> book.order(r));
		server.userRoute("/services/transaction/all", r -> {
			List<JSONObject> mine = book.orders.getOrDefault(r.user.getInt("id"), new ArrayList<JSONObject>());
			JSONArray page = new JSONArray();
			int from = Math.max(0, r.getInt("from", 0));
			for (int i = from; i < mine.size() && i < from + r.getInt("fetch_amount", 10); i++) {
				JSONObject order = new JSONObject(mine.get(i).toString());
				order.remove("objects");
				page.put(order);
			}
			return StandInServer.status("20").put("transactions", page);
		});
		server.userRoute("/services/transaction/get", r -> {
			JSONObject order = book.orderOf(r);
			if (order == null) return StandInServer.status("24");
			return StandInServer.status("20").put("transaction", order);
		});
		server.userRoute("/services/transaction/cancel", r -> {
			JSONObject order = book.orderOf(r);
			if (order == null || !order.getString("status").equals("ORDERED"))
				return StandInServer.status("24").put("message", "Only an order that is not on its way can be cancelled.");
			order.put("status", "CANCELLED");
			return StandInServer.status("20").put("message", "Your order has been cancelled.");
		});
	}

	private List<JSONObject> addressesOf(Request r) throws Exception {
		return addresses.computeIfAbsent(r.user.getInt("id"), k -> new ArrayList<JSONObject>());
	}

	private JSONObject address(Request r, String id) throws Exception {
		for (JSONObject address : addressesOf(r))
			if (address.getString("id").equals(id.trim())) return address;
		return null;
	}

	private JSONObject orderOf(Request r) throws Exception {
		for (JSONObject order : orders.getOrDefault(r.user.getInt("id"), new ArrayList<JSONObject>()))
			if (order.getInt("id") == r.getInt("transaction_id", -1)) return order;
		return null;
	}

	/** The nearest place to the address names the store that delivers there. */
	private JSONObject addAddress(Request r) throws Exception {
		if (r.get("label").trim().equals("") || r.get("full_address").trim().equals(""))
			return StandInServer.status("24").put("message", "Label and address are needed.");
		double lat = r.getDouble("latitude", 0), lng = r.getDouble("longitude", 0);
		JSONArray places = server.seed.getJSONArray("places");
		String nearest = "";
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = CatalogServices.distance(lat, lng, place.getDouble("_latitude"), place.getDouble("_longitude"));
			if (d < best) {
				best = d;
				nearest = place.getString("name");
			}
		}
		addressesOf(r).add(new JSONObject().put("id", String.valueOf(nextAddressId++)).put("latitude", lat).put("longitude", lng)
				.put("label", r.get("label")).put("full_address", r.get("full_address")).put("place_label", nearest)
				.put("optional_field_1", r.get("optional_field_1")));
		return StandInServer.status("20").put("message", "The address has been saved.");
	}

	/** Prices the order as the cart does: the items' values times their quantities plus the shipping cost setting. */
	private JSONObject order(Request r) throws Exception {
		String[] ids = r.get("items_ids").split(",");
		String[] quantities = r.get("items_qty_each_ids").split(",");
		JSONObject address = address(r, r.get("user_address_id"));
		if (address == null || r.get("items_ids").trim().equals("") || ids.length != quantities.length)
			return StandInServer.status("24").put("message", "The order needs items and a delivery address.");
		JSONArray objects = new JSONArray();
		int subtotal = 0;
		JSONArray items = server.seed.getJSONArray("items");
		for (int i = 0; i < ids.length; i++) {
			JSONObject item = null;
			for (int j = 0; j < items.length(); j++)
				if (items.getJSONObject(j).getString("id").equals(ids[i].trim())) item = items.getJSONObject(j);
			int quantity = Integer.parseInt(quantities[i].trim());
			if (item == null || quantity <= 0) return StandInServer.status("24").put("message", "Unknown item in the order.");
			subtotal += item.getInt("value") * quantity;
			objects.put(new JSONObject().put("items_id", item.getInt("id")).put("items_name", item.getString("name"))
					.put("items_value", item.getInt("value")).put("quantity", quantity));
		}
		int shipping = Integer.parseInt(server.seed.getJSONObject("settings").getString("shipping_cost"));
		int tax = 0;
		JSONObject order = new JSONObject().put("id", nextOrderId++).put("optional_delivery_address", address.getString("full_address"))
				.put("optional_delivery_latitude", address.getDouble("latitude")).put("optional_delivery_longitude", address.getDouble("longitude"))
				.put("optional_delivery_phone_number", r.user.optString("phone_number")).put("optional_delivery_notes", r.get("optional_notes"))
				.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("total_price", subtotal + tax + shipping).put("tax_price", tax).put("shipping_cost", shipping)
				.put("status", "ORDERED").put("scheduled_time", r.get("scheduled_time")).put("objects", objects);
		orders.computeIfAbsent(r.user.getInt("id"), k -> new ArrayList<JSONObject>()).add(0, order);
		return StandInServer.status("20").put("message", "Thank you! Your order has been received.");
	}
}
