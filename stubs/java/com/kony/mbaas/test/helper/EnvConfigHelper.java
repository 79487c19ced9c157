/*
 * Stand-in for com.kony.mbaas.test.helper.EnvConfigHelper of the vendor's cloud test helpers, which
 * no registry serves. It loads the cloud settings from the properties file named by the system
 * property TESTENV and signs in to the cloud's accounts service.
 */
package com.kony.mbaas.test.helper;

import com.kony.mbaas.test.util.CloudClient;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class EnvConfigHelper {

	private static Properties envConfig;
	private static String claimsToken;

	/**
	 * Wrong credentials get an answer without claims_token, and reading it throws.
	 */
	public static void populateEnvConfig() throws Exception {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(System.getProperty("TESTENV"))) {
			config.load(in);
		}
		JSONObject credentials = new JSONObject();
		credentials.put("userid", config.getProperty("USERID"));
		credentials.put("password", config.getProperty("PWD"));
		String answer = CloudClient.send(new HttpPost(config.getProperty("acccountsAuthUrl") + "/login"), null, credentials);
		claimsToken = new JSONObject(answer).getJSONObject("claims_token").getString("value");
		envConfig = config;
	}

	public static Properties getEnvConfig() {
		return envConfig;
	}

	public static String getClaimsToken() {
		return claimsToken;
	}
}
