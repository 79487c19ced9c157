/*
 * Stand-in for com.kony.mbaas.test.util.AuthUtil of the vendor's cloud test helpers, which no
 * registry serves. It asks the cloud's manage portal for a token and an app's key and secret, and
 * the app's environment for its service document.
 */
package com.kony.mbaas.test.util;

import com.kony.designer.test.util.TestException;
import com.kony.mbaas.test.helper.EnvConfigHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class AuthUtil {

	// app config URL of each key loaded, where its service document is asked for
	private static Map<String, String> appConfigUrls = new HashMap<String, String>();

	public static String getManageToken() throws IOException, TestException {
		if (EnvConfigHelper.getClaimsToken() == null)
			throw new TestException("Not signed in to the cloud");
		String answer = CloudClient.send(new HttpPost(CloudClient.setting("accountsURL") + "/api/v1/token"),
				EnvConfigHelper.getClaimsToken(), null);
		return new JSONObject(answer).getString("token");
	}

	/**
	 * An app that isn't published has an empty key and secret.
	 */
	public static Map<String, String> loadAppKeySecretUsingWaaSAppId(String appId, String manageToken) throws IOException {
		String answer = CloudClient.send(new HttpGet(CloudClient.setting("accountsURL") + "/api/v1/environments/"
				+ CloudClient.setting("cloudName") + "/apps/" + appId + "/keys"), manageToken, null);
		JSONObject keys = new JSONObject(answer);
		Map<String, String> keySecret = new HashMap<String, String>();
		keySecret.put("key", keys.getString("key"));
		keySecret.put("secret", keys.getString("secret"));
		keySecret.put("appconfigUrl", keys.getString("appconfigUrl"));
		appConfigUrls.put(keys.getString("key"), keys.getString("appconfigUrl"));
		return keySecret;
	}

	public static String getSvcDoc(String key, String secret) throws IOException, TestException {
		String url = appConfigUrls.get(key);
		if (url == null || url.isEmpty())
			throw new TestException("No app config URL is known for the key '" + key + "'");
		HttpPost request = new HttpPost(url);
		request.setHeader("X-Kony-App-Key", key);
		request.setHeader("X-Kony-App-Secret", secret);
		return CloudClient.send(request, null, null);
	}
}
