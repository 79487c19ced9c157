package peldanex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for file, zip and date tasks, and for polling the cloud and sync server health
 * check endpoints before later commands run.
 */
public class CommonUtils
{
	private static String cloudHealthCheckURL;

	private static String syncServerHealthCheckURL;

	private static String cloudName;

	/**
	 * Method to parse the full file path and extract the parent folder of the
	 * file
	 * 
	 * @param FilePath
	 * @return FileParentFolder : AbsoluteParentFolder of the file
	 */
	public static String getParentFolder(String FilePath)
	{
		File file = new File(FilePath);
		return file.getAbsoluteFile().getParentFile().getAbsolutePath();
	}

	/**
	 * Method to extract the zip file in the source directory
	 * 
	 * @param zipFile
	 *            : Complete path of the zip file
	 * @return : Output folder where the contents of the zip are stored
	 */
	public static String unZipIt(String zipFile) throws IOException
	{

		String ParentFolder = getParentFolder(zipFile);
		// The folder name carries the date and time to the second, for example
		// "ExtractedAt20240102153045". Two calls within the same second share one folder.
		String outputFolder = ParentFolder + "/ExtractedAt" + getDateToday() + getTimeCurrent();
		unZipIt(zipFile, outputFolder);
		return outputFolder;
	}

	private static boolean isHealthCheckURLInitialised = false;

	/**
	 * Builds both health check URLs from AppCredentials and probes the sync host. If the host
	 * resolves, the dedicated sync URL is kept. If it is unknown, the sync URL is rebuilt on the
	 * main cloud host.
	 */
	private static void initializeServerReadinessURL()
	{
		String appendCloudType = "";

		cloudName = AppCredentials.EnvironmentName;
		// A QA instance turns "env.konycloud.com" into "env.qa-konycloud.com".
		if (AppCredentials.isQAInstance.equalsIgnoreCase("true"))
			appendCloudType = ".qa-";
		else
			appendCloudType = ".";

		try
		{
			cloudHealthCheckURL = "https://" + cloudName + appendCloudType
					+ "konycloud.com/admin/healthcheck?output=json&force=true";
			syncServerHealthCheckURL = "https://" + cloudName + ".sync" + appendCloudType
					+ "konycloud.com/syncservice/rest/healthcheck?force=true";

			URL healthCheckURL;
			healthCheckURL = new URL(syncServerHealthCheckURL);
			HttpURLConnection httpConnectionObject;
			httpConnectionObject = (HttpURLConnection) healthCheckURL.openConnection();
			// a reachable sync host means a paid cloud
			httpConnectionObject.getResponseCode();
			System.out.println("--- Cloud type: Paid---");
			System.out.println("\tCloud Health Check URL :" + cloudHealthCheckURL);
			System.out.println("\tSync Server Health Check URL :" + syncServerHealthCheckURL);
			System.out.println("--- Initialised Health Check URL's ---\n");
			isHealthCheckURLInitialised = true;

		}
		catch (UnknownHostException e)
		{
			System.out.println("--- Cloud type: Free/Trial ---");
			System.out.println("\tCloud Health Check URL :" + cloudHealthCheckURL);
			syncServerHealthCheckURL = "https://" + cloudName + appendCloudType
					+ "konycloud.com/syncservice/rest/healthcheck?force=true";
			System.out.println("\tSync Server Health Check URL :" + syncServerHealthCheckURL);
		System.out.println("--- Initialised Health Check URL's ---");
		isHealthCheckURLInitialised = true;

	}
	catch (IOException e)
	{
		// do nothing
  }
}

/**
 * Polls the cloud health check every 5 seconds until it returns 200, then waits on the sync
 * server. A refused or dropped connection counts as an attempt that isn't 200. After 120 retries
 * it logs a warning and returns without checking sync.
 */
public static void waitForServerReadiness()
{
	if (!isHealthCheckURLInitialised)
		initializeServerReadinessURL();
	try
	{
		URL healthCheckURL;
		healthCheckURL = new URL(cloudHealthCheckURL);
		int statusCode = 0;
		int NumberOfAttempts = 0;
		System.out.println("\t\t--- MESSAGE: Waiting for server readiness ---");

		while (!(statusCode == 200))
		{

			HttpURLConnection httpConnectionObject;
			httpConnectionObject = (HttpURLConnection) healthCheckURL.openConnection();
			statusCode = getHealthCheckStatus(httpConnectionObject);
			System.out.println("\t\t\tServer Status Code :" + statusCode);
			Thread.sleep(5000);

			// 120 attempts at 5 seconds each is about 10 minutes, as the warning says. The check
			// runs after the sleep, so the loop makes 121 requests in all.
			if (NumberOfAttempts >= 120)
			{
				System.out
						.println("\t\t--- WARNING : Timeout: Server status isn't 200 even after attempting for 10 mins. Current server status: "
								+ statusCode + " Proceeding with further commands ---");
				httpConnectionObject.disconnect();
				return;
			}

			httpConnectionObject.disconnect();

			NumberOfAttempts++;
		}
		System.out.println("\t\t--- MESSAGE: Server status " + statusCode
				+ ". Server is now ready. Now verifying sync server status... ---");

		waitForSyncServerReadiness();

	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}
/**
 * The health check's status code, or 0 while the server refuses or drops the connection, which
 * means it isn't ready yet.
 */
private static int getHealthCheckStatus(HttpURLConnection httpConnectionObject) throws IOException
{
	try
	{
		return httpConnectionObject.getResponseCode();
	}
	catch (SocketException e)
	{
		return 0;
	}
}

/**
 * Same polling rules as waitForServerReadiness, against the sync URL chosen during initialisation.
 */
private static void waitForSyncServerReadiness()	{
if (!isHealthCheckURLInitialised)
		initializeServerReadinessURL();

try	{
	URL healthCheckURL;
	healthCheckURL = new URL(syncServerHealthCheckURL);
	int statusCode = 0;
	int NumberOfAttempts = 0;
System.out.println("\t\t--- MESSAGE: Waiting for sync server readiness ---");

while (!(statusCode == 200))
	{
	HttpURLConnection httpConnectionObject;
	httpConnectionObject = (HttpURLConnection) healthCheckURL.openConnection();
	statusCode = getHealthCheckStatus(httpConnectionObject);
	System.out.println("\t\t\tServer Status Code :" + statusCode);
	Thread.sleep(5000);
	if (NumberOfAttempts >= 120)
	{
		System.out
		.println("\t\t--- WARNING : Timeout: Sync server status isn't 200 even after attempting for 10 mins. Current server status: "
				+ statusCode + " Proceeding with further commands ---");
		httpConnectionObject.disconnect();
		return;
	}
	
	httpConnectionObject.disconnect();
	NumberOfAttempts++;

	}
System.out.println("\t\t--- MESSAGE: Sync server status " + statusCode
			+ ". Sync console is now ready. Proceeding with further commands ---");

}
catch (Exception e)
{
	e.printStackTrace();
}
}

/**
 * Method to parse the folder path and create all folders in the path if it
 * does not exist
 * 
 * @param FolderPath
 */
public static void CreateFolderIfNotExists(String FolderPath)
{
	File folder = new File(FolderPath);
	if (!folder.exists())
	{
		System.out.println("Folder : '" + FolderPath + "' does not Exist. So Creating the directory.\n");
		folder.mkdirs();
	}
}

/**
 * Method to extract the zipped contents of a zip file into an output folder
 * 
 * @param zipFile
 * @param outputFolder
 */
public static void unZipIt(String zipFile, String outputFolder) throws IOException
{

	byte[] buffer = new byte[1024];

	// create output directory is not exists
	File folder = new File(outputFolder);
	// mkdir creates only the last folder, so the parent of outputFolder must already exist.
	if (!folder.exists())
	{
		folder.mkdir();
	}

	// get the zip file content
	ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
	// get the zipped file list entry
	ZipEntry ze = zis.getNextEntry();

	int count = 0;

	while (ze != null)
	{
		String fileName = ze.getName();
		File newFile = new File(outputFolder + File.separator + fileName);

		count++;

		// skip entries that would be written outside the output folder
		if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
		{
			ze = zis.getNextEntry();
			continue;
		}

		// folder entries only need the folder itself
		if (ze.isDirectory())
		{
			newFile.mkdirs();
			ze = zis.getNextEntry();
			continue;
		}

		// create all non exists folders
		// else you will hit FileNotFoundException for compressed folder
		new File(newFile.getParent()).mkdirs();

		FileOutputStream fos = new FileOutputStream(newFile);

		int len;
		// Reads until the current entry ends; getNextEntry then moves on to the next one.
		while ((len = zis.read(buffer)) > 0)
		{
			fos.write(buffer, 0, len);
		}

		fos.close();
		ze = zis.getNextEntry();
	}
	zis.closeEntry();
	zis.close();
}

/**
 * Method to get today's date
 * 
 * @return : Date in 'yyyyMMdd' format
 */
public static String getDateToday()
{

	DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	return dateFormat.format(new Date());
}

/**
 * Method to get current system time
 * 
 * @return : Current system time in 'HHmmss'
 */
public static String getTimeCurrent()
{

	DateFormat dateFormat = new SimpleDateFormat("HHmmss");

	return dateFormat.format(new Date());
}

/**
 * Method to parse the File and return the Line that Contains the specified
 * String
 * 
 * @param FilePath
 * @param Content
 * @return the first line containing Content, or null if there is none
 */
public static String GetLineThatContains(String FilePath, String Content)
{
	File file = new File(FilePath);

	String ParentFolder = file.getAbsoluteFile().getParentFile().getAbsolutePath();
	String tmpFileName = ParentFolder + "/tmp_" + file.getName();

	BufferedReader br = null;
	BufferedWriter bw = null;
	String line;

	try
	{
		br = new BufferedReader(new FileReader(FilePath));
		bw = new BufferedWriter(new FileWriter(tmpFileName));

		while ((line = br.readLine()) != null)
		{
			if (line.contains(Content))
			{
				// the partial copy is not needed when the line is found
				bw.close();
				new File(tmpFileName).delete();
				return line;
			}
			else
				bw.write(line + "\n");
		}
	}
	catch (Exception e)
	{
		// A read or write failure returns null, the same as no match.
		return null;
	}
	finally
	{
		try{
			if (br != null)
				br.close();
		}
		catch (IOException e)
		{
		}

		try
		{
			if (bw != null)
				bw.close();
		}
		catch (IOException e)
		{
		}
	}

	File oldFile = new File(FilePath);
	// Delete comes first because renameTo onto an existing file can fail on some platforms.
	oldFile.delete();

	File newFile = new File(tmpFileName);
	newFile.renameTo(oldFile);

	return null;
}

}
