/*
 * Stand-in for com.kony.mbaas.test.util.WorkSpaceUtils of the vendor's cloud test helpers, which no
 * registry serves. It reads the workspace's app list from the cloud.
 */
package com.kony.mbaas.test.util;

import com.kony.designer.test.util.TestException;
import com.kony.mbaas.test.helper.EnvConfigHelper;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkSpaceUtils {

	/**
	 * The id of the workspace app with that name, or null when the workspace has none.
	 */
	public static String fetchWaasAppIdByName(String name) throws IOException, TestException {
		if (EnvConfigHelper.getClaimsToken() == null)
			throw new TestException("Not signed in to the cloud");
		String answer = CloudClient.send(new HttpGet(CloudClient.setting("workspaceUrl") + "apps"),
				EnvConfigHelper.getClaimsToken(), null);
		JSONArray apps = new JSONObject(answer).getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++)
			if (apps.getJSONObject(i).getString("name").equals(name))
				return apps.getJSONObject(i).getString("id");
		return null;
	}
}
