/*
 * Stand-in for org.kony.qa.stargate.helpers.SgConfig, the settings of the stargate driver layer,
 * which no registry serves. Written from its callers: the values come from sgconfig.properties in
 * the working folder, the file SgConfiguration reads.
 */
package org.kony.qa.stargate.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class SgConfig {

	private static SgConfig instance;

	private Properties props = new Properties();
	private String url;
	private boolean noReset;
	private boolean force = false;

	private SgConfig() {
		try (FileInputStream in = new FileInputStream("sgconfig.properties")) {
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The Appium server URL ends in /wd/hub; AppBaseTest.startAppium replaces it.
		url = getKeyValue("appiumUrl", "http://127.0.0.1:4723/wd/hub");
		noReset = Boolean.parseBoolean(getKeyValue("noReset", "false"));
	}

	public static synchronized SgConfig getInstance() {
		if (instance == null)
			instance = new SgConfig();
		return instance;
	}

	public String getKeyValue(String key, String defaultValue) {
		String value = props.getProperty(key);
		return (value == null || value.trim().isEmpty()) ? defaultValue : value.trim();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getNoReset() {
		return noReset;
	}

	public void setNoReset(boolean noReset) {
		this.noReset = noReset;
	}

	/**
	 * With force set, the next driver replaces the current session instead of leaving it open.
	 */
	public boolean getForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
