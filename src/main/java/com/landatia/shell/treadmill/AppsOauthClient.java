package com.landatia.shell.treadmill;

import android.content.Context;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;

/**
 * Holds the current tokens of the two fitness services and maps the token a stored session
 * carries to the current one. Every token the app has held for a service stands for the current
 * one; a token it never held is passed on as it is.
 */
public class AppsOauthClient {
	private static final String MMF = "MMF";
	private static final String MFP = "MFP";

	private static AppsOauthClient instance = null;
	private Context context;

	private AppsOauthClient() {
	}

	public static synchronized AppsOauthClient getInstance(Context context) {
		if (instance == null) {
			instance = new AppsOauthClient();
		}
		// The application context replaces the stored one on every call.
		instance.context = context.getApplicationContext();
		return instance;
	}

	private String read(String key) {
		return (String) AppsLocalConfig.readConfig(context, key, "", 5);
	}

	private void save(String service, String accessToken, String refreshToken) {
		AppsLocalConfig.saveConfig(context, service + "_ACCESS_TOKEN", accessToken, 5);
		AppsLocalConfig.saveConfig(context, service + "_REFRESH_TOKEN", refreshToken, 5);
		// Each new access token is appended to a space-separated list that is never trimmed. The
		// first save gives " tok". A token containing a space would never match.
		AppsLocalConfig.saveConfig(context, service + "_TOKENS", read(service + "_TOKENS") + " " + accessToken, 5);
	}

	private String map(String service, String token) {
		String current = read(service + "_ACCESS_TOKEN");
		// Padding both sides makes a token match only as a whole entry. With the list " a1 b2",
		// "a1" matches and "a" does not. An empty token is never mapped.
		boolean held = !AppsCommonUtil.stringIsEmpty(token) && (" " + read(service + "_TOKENS") + " ").contains(" " + token + " ");
		return held ? current : token;
	}

	public void saveMapMyFitnessTokens(String accessToken, String refreshToken) {
		save(MMF, accessToken, refreshToken);
	}

	public void saveMyFitnessPalTokens(String accessToken, String refreshToken, String userId) {
		save(MFP, accessToken, refreshToken);
		AppsLocalConfig.saveConfig(context, "MFP_USER_ID", userId, 5);
	}

	public String getMapMyFitnessAccessToken() {
		return read("MMF_ACCESS_TOKEN");
	}

	public String getMapMyFitnessRefreshToken() {
		return read("MMF_REFRESH_TOKEN");
	}

	public String getMyFitnessPalAccessToken() {
		return read("MFP_ACCESS_TOKEN");
	}

	public String getMyFitnessPalRefreshToken() {
		return read("MFP_REFRESH_TOKEN");
	}

	public String getMyFitnessPalUserId() {
		return read("MFP_USER_ID");
	}

	public String getFakeMapMyFitnessAccessToken(String accessToken) {
		return map(MMF, accessToken);
	}

	public String getFakeMyFitnessPalAccessToken(String accessToken) {
		return map(MFP, accessToken);
	}
}
