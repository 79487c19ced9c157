package test.support;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Starts the stand-ins and runs programs in their own JVM, as users run them.
 */
public class Processes {

	/**
	 * Made absolute so paths stay valid when child processes run in other folders.
	 */
	public static final File ROOT = new File(System.getProperty("user.dir")).getAbsoluteFile();

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port. The socket is closed on return so the caller
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Starts a server and waits until it listens on the port; it is stopped when the tests end.
	 */
	public static Process start(int port, Map<String, String> env, String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(File.createTempFile("server", ".log"));
		if (env != null)
			builder.environment().putAll(env);
		Process process = builder.start();
		// No test stops the server, so it is destroyed when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Tries up to 100 times, 100 ms apart, for about 10 s before giving up.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return process;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("Not listening on " + port + ": " + Arrays.toString(command));
	}

	private static String services;

	/**
	 * The base URL of the services stand-in with its sample data, started once for the tests.
	 */
	public static synchronized String services() throws Exception {
		if (services == null) {
			int port = freePort();
			start(port, null, "node", path("stubs/services/server.js"), path("stubs/services/sample-services.json"), String.valueOf(port));
			services = "http://127.0.0.1:" + port;
		}
		return services;
	}

	public static String path(String file) {
		return new File(ROOT, file).getPath();
	}

	/**
	 * A java command line with the test class path.
	 */
	public static List<String> java(String... args) {
		// Surefire puts the test class path in its own property; without it the JVM's own class
		// path is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", classPath));
		command.addAll(Arrays.asList(args));
		return command;
	}

	/**
	 * Runs the command in the folder and answers its exit code and everything it printed.
	 */
	public static Result run(File folder, Map<String, String> env, List<String> command) throws Exception {
		File output = File.createTempFile("run", ".log");
		// Output and errors go to one file, which is read back after the process ends.
		ProcessBuilder builder = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).redirectOutput(output);
		if (env != null)
			builder.environment().putAll(env);
		Process process = builder.start();
		// A run still going after 10 minutes is killed.
		if (!process.waitFor(10, TimeUnit.MINUTES))
			process.destroyForcibly();
		return new Result(process.exitValue(), new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
	}

	public static CompletableFuture<Result> runAsync(File folder, Map<String, String> env, List<String> command) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return run(folder, env, command);
			} catch (Exception e) {
				// Wrapped unchecked because the supplier cannot throw checked exceptions; get()
				// then reports it as an ExecutionException.
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * A working folder with these test settings and the device load report.
	 */
	public static File workFolder(String settings) throws IOException {
		File folder = Files.createTempDirectory("work").toFile();
		// The settings go in sgconfig.properties in the folder the child process runs in.
		FileUtils.writeStringToFile(new File(folder, "sgconfig.properties"), settings, StandardCharsets.UTF_8);
		// The report is copied from the project root so a run can rewrite its own copy.
		FileUtils.copyFileToDirectory(new File(ROOT, "DeviceLoadHTMLReport.html"), folder);
		return folder;
	}

	/**
	 * The environment that puts the adb stand-in first on PATH, with these devices and samples.
	 */
	public static Map<String, String> adb(File folder, String devices) throws IOException {
		File samples = new File(folder, "adb-samples.json");
		FileUtils.writeStringToFile(samples, "{\"devices\":" + devices + "}", StandardCharsets.UTF_8);
		Map<String, String> env = new HashMap<String, String>();
		// The adb folder comes first on PATH so its adb is found before any other.
		env.put("PATH", new File(ROOT, "stubs/adb").getPath() + File.pathSeparator + System.getenv("PATH"));
		// Tells the adb on that path where to find the devices and samples.
		env.put("ADB_SAMPLES", samples.getPath());
		return env;
	}

	public static class Result {
		public final int exitCode;
		public final String output;

		Result(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}
}
