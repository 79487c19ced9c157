/*
 * Stand-in for org.kony.qa.stargate.logger.SgLog, the stargate test log, which no registry serves.
 * Lines carry the time, level, class and method; they go to the console and to
 * test-output/SgLog.txt until close().
 */
package org.kony.qa.stargate.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SgLog {

	private static final SgLog instance = new SgLog();
	private static PrintWriter logFile;

	private String classname = "";
	private String methodname = "";

	public static SgLog getInstance() {
		return instance;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}

	public String getMethodname() {
		return methodname;
	}

	public static void info(String message) {
		write("INFO", message);
	}

	public static void warn(String message) {
		write("WARN", message);
	}

	public static void verbose(String message) {
		write("VERBOSE", message);
	}

	public static void entry(String message) {
		write("ENTRY", message);
	}

	public static void exit(String message) {
		write("EXIT", message);
	}

	private static synchronized void write(String level, String message) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + level + "] "
				+ instance.classname + "." + instance.methodname + ": " + message;
		System.out.println(line);
		try {
			if (logFile == null) {
				new File("test-output").mkdirs();
				logFile = new PrintWriter(new FileWriter("test-output" + File.separator + "SgLog.txt", true), true);
			}
			logFile.println(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void close() {
		if (logFile != null) {
			logFile.close();
			logFile = null;
		}
	}
}
