/*
 * Stand-in for com.kony.mbaas.test.util.SyncUtils of the vendor's cloud test helpers, which no
 * registry serves. It downloads a sync app's client code through the manage portal.
 */
package com.kony.mbaas.test.util;

import com.kony.designer.test.util.TestException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.methods.HttpGet;

public class SyncUtils {

	public static void downloadSyncClientCodePlatformThroughPortal(String baseId, String filePath, String platform)
			throws IOException, TestException {
		byte[] zip = CloudClient.sendForBytes(new HttpGet(CloudClient.setting("accountsURL") + "/api/v1/environments/"
				+ CloudClient.setting("cloudName") + "/apps/" + baseId + "/sync/clientcode?platform=" + platform),
				AuthUtil.getManageToken(), null);
		// a zip starts with "PK"; anything else is the portal's error answer
		if (zip.length < 2 || zip[0] != 'P' || zip[1] != 'K')
			throw new TestException("Sync client code could not be downloaded: " + new String(zip, "UTF-8"));
		FileUtils.writeByteArrayToFile(new File(filePath), zip);
	}
}
