/*
 * Reads scores and error fields from a result JSON object, where the scores sit under a nested
 * "result" object. Each getter catches failures and falls back to a default, so a caller cannot
 * tell a missing field from a real value equal to that default.
 */
package com.dralatro.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultUtil {

	public static int getErrId(JSONObject resultJsonObject) {
		int errId = 0;
		try {
			// optInt gives 0 when errId is absent; a null argument throws, is printed, and also
			// returns 0.
			errId = resultJsonObject.optInt("errId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errId;
	}

	public static String getError(JSONObject resultJsonObject) {
		String error = "";
		try {
			error = resultJsonObject.optString("error");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return error;
	}

	public static int getOverAll(JSONObject result) {
		int overall = 0;
		try {
			// The default here is 0, but -1 in the next getters; getJSONObject throws when
			// "result" is not an object, and that is caught silently.
			if (result.has("result")) {
				JSONObject innerResult = result.getJSONObject("result");
				overall = innerResult.optInt("overall");
			}
		} catch (Exception e) {
		}
		return overall;
	}

	public static int getIntegrity(JSONObject result) {
		int integrity = -1;
		/* 顯示完整度 */
		try {
			if (result.has("result")) {
				JSONObject innerResult = result
						.optJSONObject("result");
				// A "result" without integrity yields 0, not -1; a non-object "result" gives null,
				// and the exception that follows is caught, keeping -1.
				integrity = innerResult.optInt("integrity");
			}
		} catch (Exception e) {
		}
		return integrity;
	}

	public static int getPron(JSONObject result) {
		int pron = -1;
		try {
			if (result.has("result")) {
				JSONObject innerResult = result
						.optJSONObject("result");
				pron = innerResult.optInt("pron");
			}
		} catch (Exception e) {
		}
		return pron;
	}

	public static int getFluency(JSONObject result) {
		int fluency = -1;
		/* 顯示流暢度 */
		try {
			if (result.has("result")) {
				JSONObject innerResult = result
						.optJSONObject("result");
				JSONObject jsonObjFluency = innerResult
						.optJSONObject("fluency");

				// Fluency sits one level deeper, at result.fluency.overall; a missing fluency
				// object leaves -1.
				fluency = jsonObjFluency.optInt("overall");
			}
		} catch (Exception e) {
		}
		return fluency;

	}

	/**
	 * @return json array or null
	 */
	public static JSONArray getWordsDetail(JSONObject result) {
		JSONArray jsonArray = null;
		if(result == null) {
			return null;
		}
		try {
			// Any missing level throws, is printed, and leaves null.
			jsonArray = result.getJSONObject("result")
				.getJSONArray("details");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static String getWordsDetailForString(JSONObject result) {
		String wordsDetail = "";
		try {
			wordsDetail = result.getJSONObject("result")
				.getJSONArray("details").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wordsDetail;
	}
}
