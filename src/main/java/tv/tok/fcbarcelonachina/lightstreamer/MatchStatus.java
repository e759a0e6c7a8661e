/*
 * Classifies a match status string against fixed values, ignoring case, and maps some of them to
 * localized labels.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.content.Context;

import cat.fcbarcelona.FCBChina.R;

public class MatchStatus {

	public static boolean isPreMatch(String status) {
		// equalsIgnoreCase returns false for null, so every check here yields false on a null
		// status rather than throwing.
		return "PRE-MATCH".equalsIgnoreCase(status);
	}

	public static boolean isLive(String status) {
		return "LIVE".equalsIgnoreCase(status);
	}

	public static boolean isHalfTime(String status) {
		return "HALF-TIME".equalsIgnoreCase(status);
	}

	public static boolean isFull(String status) {
		return "FULL".equalsIgnoreCase(status);
	}

	public static boolean isAbandoned(String status) {
		return "ABANDONED".equalsIgnoreCase(status);
	}

	public static boolean isPostponed(String status) {
		return "POSTPONED".equalsIgnoreCase(status);
	}

	public static String statusText(Context context, String status) {
		// Checks run in order and the first match wins; PRE-MATCH, null and unknown values all
		// fall through to the empty string, while "half-time" gives the half-time label.
		return isLive(status) ? context.getString(R.string.match_status_live) :
				isHalfTime(status) ? context.getString(R.string.match_status_half_time) :
						isFull(status) ? context.getString(R.string.match_status_full) :
								isAbandoned(status) ? context.getString(R.string.match_status_abandoned) :
										isPostponed(status) ? context.getString(R.string.match_status_postponed) : "";
	}

}
