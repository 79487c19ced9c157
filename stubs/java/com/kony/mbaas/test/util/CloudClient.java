/*
 * Part of the stand-in for the vendor's cloud test helpers (com.kony.*): the HTTPS calls they make.
 */
package com.kony.mbaas.test.util;

import com.kony.mbaas.test.helper.EnvConfigHelper;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CloudClient {

	/**
	 * Sends the request with the token, if any, and a JSON body, if any; answers the body as text.
	 */
	public static String send(HttpRequestBase request, String token, JSONObject body) throws IOException {
		return new String(sendForBytes(request, token, body), "UTF-8");
	}

	static byte[] sendForBytes(HttpRequestBase request, String token, JSONObject body) throws IOException {
		if (token != null)
			request.setHeader("X-Kony-Authorization", token);
		if (body != null)
			((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(request)) {
			return EntityUtils.toByteArray(response.getEntity());
		}
	}

	static String setting(String key) {
		return EnvConfigHelper.getEnvConfig().getProperty(key);
	}
}
