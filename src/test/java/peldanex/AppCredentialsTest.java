/*
 * Runs peldanex.AppCredentials as a separate Java process against a local cloud server that node
 * serves on port 443, then checks the run's exit code, its console output and the two properties
 * files it leaves in a fresh temporary working folder. startCloud runs once before every test,
 * starting the server and deriving a second hosts file from the one the server writes. Each run
 * goes through command, which seeds the folder and builds JVM options that send host lookups and
 * TLS trust to files in the shared cloud folder. The failure cases are all started before any is
 * awaited, so they run at the same time.
 */
package peldanex;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Processes;
import test.support.Processes.Result;

/**
 * Runs the program in its own JVM, from a working folder, against the cloud stand-in.
 */
public class AppCredentialsTest {

	private static final String USER = "qa.user@example.com";
	private static final String PASSWORD = "Cloud#Pass1";

	/**
	 * Temporary folder that the server writes its hosts file and truststore into; command reads
	 * both from here, so startCloud must have run first.
	 */
	private File cloud;

	@BeforeClass
	public void startCloud() throws Exception {
		// This folder is the server's last argument, which is how the hosts and truststore files
		// end up in it.
		cloud = Files.createTempDirectory("cloud").toFile();
		Processes.start(443, null, "node", Processes.path("stubs/cloud/server.js"),
				Processes.path("stubs/cloud/sample-cloud.json"), cloud.getPath());
		// The hosts file written by the server is the base for free-hosts, which differs only by
		// the removed sync host entry.
		String hosts = FileUtils.readFileToString(new File(cloud, "hosts"), "UTF-8");
		// a free or trial cloud has no sync host of its own
		FileUtils.writeStringToFile(new File(cloud, "free-hosts"), hosts.replace(" qaenv.sync.qa-konycloud.com", ""), "UTF-8");
	}

	/**
	 * Seeds the folder before building the command: on-cloud.properties is copied from the project
	 * root, and app.properties is overwritten with a single Existing key. The tests later check
	 * that this key survives a good run and that a failed run leaves the file byte for byte as
	 * written here. args follow the main class as the program's own arguments.
	 */
	private List<String> command(File folder, String hostsFile, String... args) throws Exception {
		FileUtils.copyFileToDirectory(new File(Processes.ROOT, "on-cloud.properties"), folder);
		FileUtils.writeStringToFile(new File(folder, "app.properties"), "Existing = kept  \n", "UTF-8");
		// jdk.net.hosts.file makes the JVM resolve names from the given file instead of DNS, so
		// the cloud host names reach the local server, and the trust store lets TLS accept that
		// server's certificate.
		List<String> command = new ArrayList<String>(Arrays.asList("-Djdk.net.hosts.file=" + new File(cloud, hostsFile),
				"-Djavax.net.ssl.trustStore=" + new File(cloud, "truststore.p12"), "-Djavax.net.ssl.trustStorePassword=changeit",
				"peldanex.AppCredentials"));
		command.addAll(Arrays.asList(args));
		return Processes.java(command.toArray(new String[0]));
	}

	/**
	 * Waits for the process; the folder is its working directory, so relative names such as
	 * app.properties resolve inside it.
	 */
	private Result run(File folder, String hostsFile, String... args) throws Exception {
		return Processes.run(folder, null, command(folder, hostsFile, args));
	}

	/**
	 * A missing file throws FileNotFoundException, which fails the calling test.
	 */
	private static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	// first, so the health checks it meets still drop the connection and answer 503 once
	@Test(priority = -1)
	public void aSyncAppGetsItsKeySecretVersionAndConfigURL() throws Exception {
		// Arguments, going by the values checked below: user, password, cloud name, app name,
		// tenant and target file. The full hosts file includes the sync host.
		File folder = Files.createTempDirectory("work").toFile();
		Result result = run(folder, "hosts", USER, PASSWORD, "qaenv", "FieldSales", "acme", "app.properties");

		// Output is passed as the assertion message, so a failure shows the program's console log.
		assertEquals(result.exitCode, 0, result.output);
		assertTrue(result.output.contains("--- Cloud type: Paid---"), result.output);
		// the cloud's first health checks drop the connection; the wait goes on until it is ready
		assertTrue(result.output.contains("Server Status Code :0\n\t\t\tServer Status Code :503\n\t\t\tServer Status Code :200"), result.output);
		for (String line : new String[] { "AppID                 : FieldSalesApp", "BaseID                : a1b2c3d4-0001",
				"SyncAppId             : 100000001a2b3c",
				"LoginURL              : https://qaenv.qa-konycloud.com/authService/100000002/login?provider=userstore",
				"ObjectServicesBaseURL : https://qaenv.qa-konycloud.com/services/data/v1/Orders/objects/" })
			assertTrue(result.output.contains(line), line);

		// The program adds the key, secret, sync version and config URL to the target, and the key
		// that was there before the run must still be present.
		Properties target = load(new File(folder, "app.properties"));
		assertEquals(target.getProperty("AppKey"), "5fe53bbff2c6b58c904cc23e481cf16d");
		assertEquals(target.getProperty("AppSecret"), "c0ffee1234567890abcdef0987654321");
		assertEquals(target.getProperty("SyncAppVersion"), "3.7");
		assertEquals(target.getProperty("AppConfigServiceURL"), "https://qaenv.qa-konycloud.com/authService/100000002/appconfig");
		assertEquals(target.getProperty("Existing"), "kept");

		// on-cloud.properties receives the credentials, tenant, cloud name and the workspace,
		// accounts and auth URLs.
		Properties onCloud = load(new File(folder, "on-cloud.properties"));
		assertEquals(onCloud.getProperty("USERID"), USER);
		assertEquals(onCloud.getProperty("PWD"), PASSWORD);
		assertEquals(onCloud.getProperty("tenant"), "acme");
		assertEquals(onCloud.getProperty("cloudName"), "qaenv");
		assertEquals(onCloud.getProperty("workspaceUrl"), "https://acme.workspace.qa-platform.example/api/v1/ws/");
		assertEquals(onCloud.getProperty("acccountsAuthUrl"), "https://accounts.auth.qa-platform.example");
		assertEquals(onCloud.getProperty("accountsURL"), "https://manage.qa-portal.example");
		// the client code is kept under the working folder, nothing beside it
		assertTrue(new File(folder, "MFSyncClientCodeZips/FieldSales").isFile());
		assertFalse(new File(folder.getParentFile(), folder.getName() + "\\MFSyncClientCodeZips\\FieldSales\\").exists());
	}

	/**
	 * The two extra arguments No and True follow the six above. With free-hosts the expected
	 * health check URL uses the cloud's own host, the target still gets an AppKey, and no
	 * SyncAppVersion is written.
	 */
	@Test
	public void aNonSyncAppOnAFreeCloud() throws Exception {
		File folder = Files.createTempDirectory("work").toFile();
		Result result = run(folder, "free-hosts", USER, PASSWORD, "qaenv", "Catalog", "acme", "app.properties", "No", "True");

		assertEquals(result.exitCode, 0, result.output);
		assertTrue(result.output.contains("Sync Server Health Check URL :https://qaenv.qa-konycloud.com/syncservice"), result.output);
		assertTrue(result.output.contains("Server Status Code :0\n\t\t\tServer Status Code :503\n\t\t\tServer Status Code :200\n\t\t--- MESSAGE: Sync server status 200"),
				result.output);
		Properties target = load(new File(folder, "app.properties"));
		assertEquals(target.getProperty("AppKey"), "9aa197e7fb9394502d1c3965c9f11b61");
		assertNull(target.getProperty("SyncAppVersion"));
	}

	@Test
	public void checkedMistakesEndTheRunWithExitCode1() throws Exception {
		// Each row pairs with the message at the same index: a wrong password, an unknown app, an
		// app whose key and secret cannot be found, five arguments, a target file that is absent,
		// and a folder with no on-cloud.properties.
		String[][] runs = { { USER, "wrong", "qaenv", "FieldSales", "acme", "app.properties" },
				{ USER, PASSWORD, "qaenv", "Unknown", "acme", "app.properties" },
				{ USER, PASSWORD, "qaenv", "Drafts", "acme", "app.properties", "No", "True" },
				{ USER, PASSWORD, "qaenv", "FieldSales", "acme" },
				{ USER, PASSWORD, "qaenv", "Catalog", "acme", "absent.properties", "No", "True" },
				{ USER, PASSWORD, "qaenv", "Catalog", "acme", "app.properties", "No", "True" } };
		String[] messages = { "-- ERROR: Incorrect credentials. Unauthorised --",
				"ERROR: App with the name Unknown not found in the workspace.",
				"--- ERROR: App Key, App Secret could  not be determined.",
				" ERROR : Incorrect number of arguements.",
				"java.io.FileNotFoundException: absent.properties",
				"java.io.FileNotFoundException: on-cloud.properties" };
		// Futures and folders are kept index-aligned with runs so each result can be matched to
		// its own folder and message.
		List<CompletableFuture<Result>> results = new ArrayList<CompletableFuture<Result>>();
		List<File> folders = new ArrayList<File>();
		for (String[] args : runs) {
			File folder = Files.createTempDirectory("work").toFile();
			folders.add(folder);
			// command copies on-cloud.properties into the folder, so the deletion below must come
			// after it.
			List<String> command = command(folder, "hosts", args);
			// the last run's folder has no on-cloud.properties
			if (folders.size() == runs.length)
				new File(folder, "on-cloud.properties").delete();
			results.add(Processes.runAsync(folder, null, command));
		}
		// get() blocks until each run ends; the runs themselves were already running side by side.
		for (int i = 0; i < runs.length; i++) {
			Result result = results.get(i).get();
			assertEquals(result.exitCode, 1, result.output);
			assertTrue(result.output.contains(messages[i]), result.output);
			// A failed run must not have rewritten app.properties at all.
			assertEquals(FileUtils.readFileToString(new File(folders.get(i), "app.properties"), "UTF-8"), "Existing = kept  \n");
		}
	}
}
