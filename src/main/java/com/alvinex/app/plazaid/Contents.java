package com.alvinex.app.plazaid;

/** User texts for the server's status codes. */
public class Contents {

	public static String getErrorMessage(String code) {
		if (code.equals("21")) return "Your comment was posted, but it has been flagged for review. Please keep your comments polite.";
		return "Something went wrong (code " + code + "). Please try again.";
	}
}
