/*
 * Command-line tool that takes a cloud login, environment, app name, tenant and target properties
 * file, writes login and endpoint settings into on-cloud.properties, looks up the app in the
 * workspace, fetches its key, secret and config URL, and reads its service document. For sync apps
 * it also downloads and unzips the sync client code to read the app version, then writes the
 * results into the target properties file. All state is held in static fields: main sets the
 * inputs, the constructor fills the credential and service-doc fields, and the later static steps
 * read them. The constructor must therefore run before validateFetchedAppCredentials,
 * fetchSyncAppVersion and updateProperties. Every failure path that is handled ends in
 * System.exit(1).
 */
package peldanex;

import com.kony.designer.test.util.TestException;
import com.kony.mbaas.test.helper.EnvConfigHelper;
import com.kony.mbaas.test.util.AuthUtil;
import com.kony.mbaas.test.util.SyncUtils;
import com.kony.mbaas.test.util.WorkSpaceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.io.FileUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so a second instance would overwrite the values of the first; main
 * creates one instance and passes it to fetchSyncAppVersion for the download and unzip steps.
 */
public class AppCredentials {

	private static String UserID;
    private static String Password;
    public static String EnvironmentName;
	private static String AppName;
	private static String MFSyncClientZipPath;
	private static String PropertyFileTobeUpdated;
	/**
	 * Read both at the top level of the service document and inside its "sync" object.
	 */
	private static String key_appId = "appId";
	
	private static String SvcDocString;
	/**
	 * Starts as an empty object, so the Set methods called before getAllData parses a real
	 * document find no keys and only print "not found".
	 */
	private static JSONObject SvcDoc = new JSONObject();
	
	private static String appKey;
	private static String appSecret;
	private static String appConfigServiceURL;
	private static String appID;
	private static String baseID;
	private static String syncAppId;
	/**
	 * Stays null for non-sync apps; updateProperties writes it only when isSyncApp is "Yes".
	 */
	private static String SyncAppVersion;
	private static String tenant;
	
	private static String IdentityProvider;
	private static String LoginURL;
	private static String ObjectServicesBaseURL;
	
	private static String key_login 			= "login";
	private static String key_url 				= "url";
	private static String key_provider 			= "prov";
	private static String key_name 				= "name";
	private static String key_baseId 			= "baseId";
	private static String FileName_KonySyncScopes = "KonySyncScopes.js";
	private static String key_services_meta 	= "services_meta";
	
	/**
	 * Compared case-insensitively with "true": that value selects the QA hosts, and any other
	 * value selects the production hosts.
	 */
	public static String isQAInstance;
	/**
	 * Only "yes" in any case counts as a sync app, so passing "True" as the seventh argument turns
	 * the version step off.
	 */
	public static String isSyncApp;
	
	/**
	 * Set by downloadSyncClientCodeZip when the zip is under 50 KiB; GetSyncAppVersion then keeps
	 * the download folder instead of deleting it.
	 */
	static boolean isSyncClientCodeZipSuspicious = false ;
	
	public static void main(String[] args){

		try{
			//Parse all the incoming commands and set the values
			if (args.length < 6 || args.length > 8) {
				System.out.println(" ERROR : Incorrect number of arguements. Arguement Syntax: \n");
				System.out.println("  arg1->Cloud username");
				System.out.println("  arg2->Cloud password");
				System.out.println("  arg3->Environment Name");
				System.out.println("  arg4->App Name");
				System.out.println("  arg5->Tenant");
				System.out.println("  arg6->Property File to be updated");
				System.out.println("  (optional)(default:True)arg7->isSyncApp");
				System.out.println("  (optional)(default:True)arg8->isQAInstance");
				System.out.println("\n---Terminating code...---");
				System.exit(1);
			}
			
			UserID = args[0].trim();
			Password = args[1].trim();
			EnvironmentName = args[2].trim();
			AppName = args[3].trim();
			tenant = args[4].trim();
			PropertyFileTobeUpdated = args[5].trim();
			
			// Defaults used when the optional pair is absent.
			isSyncApp = "Yes";
			isQAInstance = "True";
			
			if(args.length == 8) {
				isSyncApp = args[6].trim();
				isQAInstance = args[7].trim();
			}
			
			//update the on cloud properties
			updateOnCloudProperties();
				
			// instantiate the class
			AppCredentials appCredentialOperations = new AppCredentials(UserID, Password,AppName);
			
			//validate the fetched appkey and secret
			validateFetchedAppCredentials();
			
			//get the sync app version in case of sync app
			if (isSyncApp.equalsIgnoreCase("Yes"))
			{
				// Runs only after validation has passed, so appKey and appSecret are known to be
				// set; baseID and AppName come from the constructor's service-doc step.
				fetchSyncAppVersion(appCredentialOperations);
			}
			
			//update the properties file
			updateProperties();
			
			// Reached only when no earlier step has called System.exit.
			System.out.println("\n*********************** DONE ***********************");
		}catch(Exception e){
			// Any exception that escapes the steps above ends the process with status 1, so a
			// calling script sees the failure.
			e.printStackTrace();
			System.exit(1);
		}
	}

	// Constructor runs the environment setup and loads the app credentials.
	AppCredentials(String UserID, String Password, String AppName)
			throws UnsupportedOperationException, JSONException, IllegalStateException, IOException, TestException {
		// Exceptions from setup and data loading are only printed, so the constructor returns
		// normally with appKey and appSecret possibly still null; validateFetchedAppCredentials
		// then stops the run.
		try {
			//start the default set up and then fetch all the credentials
			doSetup();
			// Workspace lookup by name; getAllData may later replace this value with the baseId
			// from the service document.
			baseID = getBaseIdFromAppName(AppName);
			getAllData();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The finally block runs even after the catch returns, and also when an unchecked exception
	 * escapes (for example from parts[3] in GetSyncAppVersion). Whenever SyncAppVersion is still
	 * null or empty at that point, the process exits with status 1.
	 */
	private static void fetchSyncAppVersion(AppCredentials appCredentialOperations) {
		try
		{
			// Builds <working folder>/MFSyncClientCodeZips/<AppName>/ with the platform's separator. The
			// zip file path is the folder itself; getParentFolder and unZipIt work from this string.
			MFSyncClientZipPath = System.getProperty("user.dir") + File.separator + "MFSyncClientCodeZips" + File.separator + AppName + File.separator;
			SyncAppVersion = appCredentialOperations.GetSyncAppVersion(MFSyncClientZipPath);
		}
		catch(IOException | TestException | InterruptedException e)
		{
			System.out.println(" -- Exception is thrown if an attempt to download the sync client code zip is made for a non sync app --");
			System.out.println(" -- Proceeding code assuming that that the current app is a sync app, & attempting to validate sync app version --");
			e.printStackTrace();
			return;
		}
		finally
		{
			if (SyncAppVersion == null || "".equals(SyncAppVersion)) {
				System.out.println("-----------------------------------------------");
				System.out.println("Error: Sync app version could not be determined");
				System.out.println("-----------------------------------------------");
				System.exit(1);
			}
			System.out.println("SyncAppVersion        : " + SyncAppVersion);
		}
	}
	
	/**
	 * Fails with FileNotFoundException when on-cloud.properties is missing from the working
	 * directory. The file is read completely and closed before it is reopened for output, so
	 * existing keys are kept and only the ones set here are replaced.
	 */
	private static void updateOnCloudProperties() throws IOException, ConfigurationException {
		System.out.println("------------- On-Cloud Property file updation start --------------");
		FileInputStream OnCloudPropertiesInputStream = new FileInputStream("on-cloud.properties");
		Properties OnCloudPropsObject = new Properties();
		OnCloudPropsObject.load(OnCloudPropertiesInputStream);
		OnCloudPropertiesInputStream.close();
		// Opening the file for output empties it; the store call below rewrites every loaded key
		// together with the new values.
		FileOutputStream OnCloudPropertiesOutputStream = new FileOutputStream("on-cloud.properties");
		OnCloudPropsObject.setProperty("USERID", UserID);
		OnCloudPropsObject.setProperty("PWD", Password);
		OnCloudPropsObject.setProperty("tenant",tenant);
		OnCloudPropsObject.setProperty("cloudName", EnvironmentName);
		if(isQAInstance.equalsIgnoreCase("true"))
		{
			// The host names are built by putting the tenant (for workspaceUrl) or the environment
			// name (for kmsurl) as the first label in front of a fixed domain.
			OnCloudPropsObject.setProperty("workspaceUrl", "https://"+ tenant +".workspace.qa-platform.example/api/v1/ws/");
			OnCloudPropsObject.setProperty("kmsurl", "https://"+ EnvironmentName +".messaging.qa-platform.example/");
			OnCloudPropsObject.setProperty("acccountsAuthUrl", "https://accounts.auth.qa-platform.example");
			OnCloudPropsObject.setProperty("accountsURL", "https://manage.qa-portal.example");
		}
		else
		{
			OnCloudPropsObject.setProperty("workspaceUrl", "https://"+ tenant +".workspace.konycloud.com/api/v1/ws/");
			OnCloudPropsObject.setProperty("kmsurl", "https://"+ EnvironmentName +".messaging.konycloud.com/");
			OnCloudPropsObject.setProperty("acccountsAuthUrl", "https://accounts.auth.konycloud.com");
			OnCloudPropsObject.setProperty("accountsURL", "https://manage.kony.com");
		}
		// Properties.store writes the "Properties" comment and a date line, then the escaped
		// key-value pairs.
		OnCloudPropsObject.store(OnCloudPropertiesOutputStream, "Properties");
		OnCloudPropertiesOutputStream.close();
		System.out.println("------------- On-Cloud Property file updation complete -------------");
	}

	/**
	 * Must run after the constructor and after validation, since it writes the static values that
	 * they fill.
	 */
	public static void updateProperties() {
		try {
			System.out.println("------------- Properties file being updated : " + PropertyFileTobeUpdated + " -------------");
			FileInputStream PropertyFileInputStream = new FileInputStream(PropertyFileTobeUpdated);
			Properties props = new Properties();
			props.load(PropertyFileInputStream);
			PropertyFileInputStream.close();
			// Iterates a key set taken before the loop, so replacing values inside it does not
			// disturb the iteration. Trimming drops surrounding whitespace from every existing
			// value when the file is rewritten.
			for (String key : props.stringPropertyNames()) {
			    String currProp = props.getProperty(key);
			    props.setProperty(key, currProp.trim());
			}
			props.setProperty("AppKey",appKey);
			props.setProperty("AppSecret",appSecret);
			if(isSyncApp.equalsIgnoreCase("Yes"))
			{
			// Properties.setProperty rejects null values. A null value throws before the file is
			// opened for writing, so the file is left as it was.
			props.setProperty("SyncAppVersion",SyncAppVersion);
			}
			// appConfigServiceURL is not checked by validateFetchedAppCredentials; if it is null,
			// setProperty throws, and the catch below exits before the file is opened for writing.
			props.setProperty("AppConfigServiceURL",appConfigServiceURL);
			// Same order rule: load and set first, then truncate the file by opening the stream
			// for writing.
			FileOutputStream PropertyFileOutputStream = new FileOutputStream(PropertyFileTobeUpdated);
			props.store(PropertyFileOutputStream, "Properties");
			PropertyFileOutputStream.close();
			System.out.println("------------- Property file updation complete -------------");
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Called before any credential is written; when the constructor failed early, both values are
	 * still null and this method stops the run.
	 */
	public static void validateFetchedAppCredentials()
	{
		// Exits when either value is empty or null.
		if (("".equals(appKey) || "".equals(appSecret)) || (appKey == null || appSecret == null))
		{
			System.out.println("\n--- ERROR: App Key, App Secret could  not be determined. Possible causes: ---");
			System.out.println("    1. App isn't published");
			System.out.println("    2. Enviroment details are incorrect");
			System.out.println("    3. Access denied to the specified environment/cloud");
			System.out.println("--Terminating updation of properties file--");
			System.exit(1);
		}
	}

	/**
	 * Returns only a non-null id, because a failed lookup ends the process.
	 */
	public String getBaseIdFromAppName(String AppName) 
			throws UnsupportedOperationException, JSONException, IllegalStateException, IOException, TestException {
		String BaseId = WorkSpaceUtils.fetchWaasAppIdByName(AppName);
		if (BaseId == null) {
			System.out.println("No App with the Name : " + AppName + " in the WorkSpace");
			System.out.println("\n---- ERROR: App with the name "+  AppName + " not found in the workspace. Terminating updation of properties file...----");
			System.exit(1);
		} else {
			System.out.println("-----------------------------------------------------");
			System.out.println("Base Id = " + BaseId + " For the App : " + AppName);
			System.out.println("-----------------------------------------------------");
		}

		return BaseId;
	}

	/**
	 * Waits for server readiness first, then sets the system properties that point setup at
	 * on-cloud.properties, which main has just rewritten.
	 */
	public void doSetup() throws Exception  {
		CommonUtils.waitForServerReadiness();
		System.out.println("---Entered the doSetup-default");
		System.setProperty("isOnPrem", "false");
		System.setProperty("NEWENV", "false");
		System.setProperty("ENVNAME", EnvironmentName);
		System.setProperty("TESTENV", "on-cloud.properties");
		
		System.out.println("\n\n*************************************************");
		System.out.println("Current Configuration:");
		System.out.println("UserID              : " + UserID);
		System.out.println("Password            : ********");
		System.out.println("EnvironmentName     : " + EnvironmentName);
		System.out.println("Tenant              : " + tenant);
		System.out.println("AppName             : " + AppName);
		System.out.println("isSyncApp           : " + isSyncApp);
		System.out.println("isQAInstance\t    : " +isQAInstance);
		System.out.println("TargetPropertyFile  : " + PropertyFileTobeUpdated);
		System.out.println("*************************************************");

		try {
			EnvConfigHelper.populateEnvConfig();
		} catch (Exception e) {
			// Only a message containing the claims_token text is treated as bad credentials and
			// exits; any other exception is swallowed and setup continues. An exception with a
			// null message makes contains throw a NullPointerException, which the constructor's
			// catch then prints.
			if (e.getMessage().contains("JSONObject[\"claims_token\"] not found.")) {
				System.out.println("------------------------------------------------");
				System.out.println("-- ERROR: Incorrect credentials. Unauthorised --");
				System.out.println("------------------------------------------------");
				System.exit(1);
			}
		}
	}
	
	/**
	 * The Set methods inside the print lines are what fill appID, baseID, syncAppId, LoginURL and
	 * ObjectServicesBaseURL, so those calls must stay even if the output is changed.
	 */
	public void getAllData() throws IllegalStateException, JSONException, IOException, TestException {
		CommonUtils.waitForServerReadiness();
		// Entries missing from the returned map become null; validateFetchedAppCredentials catches
		// this for the key and secret.
		Map<String, String> appKeySecret = getAppKeySecretConfig(baseID);
		appKey = appKeySecret.get("key");
		appSecret = appKeySecret.get("secret");
		appConfigServiceURL = appKeySecret.get("appconfigUrl");
		SvcDocString = getServiceDoc(appKey, appSecret); 
		// Throws JSONException when the response is not a JSON object; that exception propagates
		// to the constructor's catch.
		SvcDoc = new JSONObject(SvcDocString);
		System.out.println("-----------------------------------------------------");
		System.out.println("Got the following data from the Svc Docs");
		System.out.println("-----------------------------------------------------");
		System.out.println("AppName               : " + SetAppName());
		System.out.println("AppKey                : " + appKey);
		System.out.println("AppSecret             : ********");
		System.out.println("AppConfig Service URL : " + appConfigServiceURL);
		System.out.println("AppID                 : " + SetAppID());
		System.out.println("BaseID                : " + SetBaseId());
		System.out.println("SyncAppId             : " + SetSyncAppId());
		System.out.println("LoginURL              : " + SetLoginURL());
		System.out.println("ObjectServicesBaseURL : " + SetObjectServicesBaseURL());
		System.out.println("-----------------------------------------------------");
	}

	public Map<String, String> getAppKeySecretConfig(String appIdInWaaS)
			throws IllegalStateException, JSONException, IOException, TestException {
		return AuthUtil.loadAppKeySecretUsingWaaSAppId(appIdInWaaS, AuthUtil.getManageToken());
	}

	/**
	 * Only the first entry of the login array is used. Nothing is inserted between the url and
	 * "login", so url "U/" with prov "P" gives "U/login?provider=P".
	 */
	private String SetLoginURL() throws JSONException {
		if (SvcDoc.has(key_login)) {
			JSONArray LoginJA = SvcDoc.getJSONArray(key_login);
			JSONObject LoginJson = LoginJA.getJSONObject(0);
			IdentityProvider = LoginJson.getString(key_provider);
            LoginURL = LoginJson.getString(key_url) + "login?provider=" + IdentityProvider;
		} else { 
			System.out.println("### login not found in the Service Doc");
		}
		return LoginURL;
	}

	public String getServiceDoc(String appKey, String appSecret) throws ClientProtocolException, IOException, TestException {
		return AuthUtil.getSvcDoc(appKey, appSecret);
	}

	/**
	 * Replaces the command-line AppName with the document's name, and fetchSyncAppVersion later
	 * builds its folder path from this value.
	 */
	private String SetAppName() throws JSONException {
		if (SvcDoc.has(key_name)) {
			AppName = SvcDoc.getString(key_name);
		} else {
			System.out.println("### name not found in the Service Doc");
		}
		return AppName;
	}

	private String SetAppID() throws JSONException {
		if (SvcDoc.has(key_appId)) {
			appID = SvcDoc.getString(key_appId);
		} else {
			System.out.println("### AppID not found in the Service Doc");
		}
		return appID;
	}

	/**
	 * Replaces the workspace baseID; downloadSyncClientCodeZip passes this value to the download
	 * call.
	 */
	private String SetBaseId() throws JSONException {
		if (SvcDoc.has(key_baseId)) {
			baseID = SvcDoc.getString(key_baseId);
		} else {
			System.out.println("### baseId not found in the Service Doc");
		}
		return baseID;
	}
		
	/**
	 * Each service that has a url overwrites the previous result, so only one base URL is
	 * returned, for example url "X" gives "X/objects/". JSONObject keys are unordered, so with
	 * several services the one whose url ends up here is not fixed.
	 */
	private String SetObjectServicesBaseURL() throws JSONException {
		if (SvcDoc.has(key_services_meta)) {
			JSONObject ServicesMetaJson = SvcDoc.getJSONObject(key_services_meta);
			Iterator keys = ServicesMetaJson.keys();
			while(keys.hasNext()) {
			    String key = (String)keys.next();
			    System.out.println("Object Service Name   : " + key);
			    JSONObject ServiceJson = ServicesMetaJson.getJSONObject(key);
			    if(ServiceJson.has(key_url)) {
			    	ObjectServicesBaseURL = ServiceJson.getString(key_url) + "/objects/";
			    }
			}
		} else { 
			System.out.println("### services_meta not found in the Service Doc");
		}
		return ObjectServicesBaseURL;
	}
	
	/**
	 * A sync object without appId leaves syncAppId null and prints nothing.
	 */
	private String SetSyncAppId() throws JSONException {
		String key_sync = "sync";
		if (SvcDoc.has(key_sync)) {
			JSONObject SyncJson = SvcDoc.getJSONObject(key_sync);
			if(SyncJson.has(key_appId)) {
				syncAppId = SyncJson.getString(key_appId);
			}
				
		} else { 
			System.out.println("### SyncAppId not found in the Service Doc");
		}
		
		
		return syncAppId;
	}

	/**
	 * Makes up to five attempts, numbered 1 to 5 because the counter is increased at the start of
	 * each. After each attempt that has not produced the file, it polls every 3 s. The 41st poll,
	 * about 123 s, ends that attempt. If no file exists after all attempts, the process exits.
	 */
	public void downloadSyncClientCodeZip(String FileSaveLocationPath) 
			throws ClientProtocolException, InterruptedException, IOException, TestException {
		int SyncClientCodeZipDownloadAttempt = 1;
		String ParentFolderPath = CommonUtils.getParentFolder(FileSaveLocationPath);
		CommonUtils.CreateFolderIfNotExists(ParentFolderPath);
		File KonySyncClientCodeZipFile = new File(FileSaveLocationPath);
		while (SyncClientCodeZipDownloadAttempt <= 5) {
			int TimeOut = 0;
			try {
				System.out.println("-------Attempt " + SyncClientCodeZipDownloadAttempt + " to download SyncClientCodeZip---------");
				SyncClientCodeZipDownloadAttempt++;
				System.out.println("Waiting for the SyncClientCode to get downloaded... ");
				// Success is judged only by whether the file exists afterwards, so an exception
				// from this call still counts as success when the file is present.
				SyncUtils.downloadSyncClientCodePlatformThroughPortal(baseID, FileSaveLocationPath, "kony");
				if (KonySyncClientCodeZipFile.exists()){
					break;
				}
			} catch (Exception e) {
				System.out.println("** Exception in current attempt. Cause: " + e.getMessage());
				if (KonySyncClientCodeZipFile.exists()){
					break;
				}
			}
			//Wait for downloaded file to exist
			while (KonySyncClientCodeZipFile.exists() == false) {
				Thread.sleep(3000);
				if (++TimeOut > 40 && KonySyncClientCodeZipFile.exists() == false) {
					System.out.println("Error: SyncClientCode Zip could not be downloaded in this attempt");
					break;
				}
			}
			if (KonySyncClientCodeZipFile.exists()){
				break;
			}
		}

		if (KonySyncClientCodeZipFile.exists() == false) {
			System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
			System.out.println("** ERROR: Unable to download the Sync Client Code Zip File ** \n ** Publish successful. But Sync App Version could not be determined **");
			System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
			System.exit(1);
		}
		
		// Integer division by 1024, so any file below 51200 bytes is flagged: 40000 bytes gives
		// 39, which is under 50.
		if ( (KonySyncClientCodeZipFile.length()/1024) < 50) {
			System.out.println("*\n-- WARNING: Size of downloaded sync client code zip is less than 50 bytes. Verify the zip file!! --*");
		    isSyncClientCodeZipSuspicious = true;
		    System.out.println("--Saved the SyncClientCode Zip in the location : " + FileSaveLocationPath);
		}
		
		System.out.println("");
		System.out.println("\n---------------------------------------");
		System.out.println("   SyncClientCode Zip Download Complete  ");
		System.out.println("-----------------------------------------");
	}
	
	/**
	 * Downloads and unzips the client code, then reads the version from the first
	 * KonySyncScopes.js line that contains a double quote followed by Version.
	 */
	public String GetSyncAppVersion(String MFSyncClientZipPath) 
			throws ClientProtocolException, IOException, TestException, InterruptedException {
		downloadSyncClientCodeZip(MFSyncClientZipPath);
		String outputFolder = CommonUtils.unZipIt(MFSyncClientZipPath);
		String SyncScopesFilePath = outputFolder +"/" + FileName_KonySyncScopes;
		String line = CommonUtils.GetLineThatContains(SyncScopesFilePath,"\"Version");
		// Splitting on double quotes: a line like "Version" : "1.2", yields the pieces "",
		// Version, " : ", 1.2 and ",", so index 3 is 1.2. A line with fewer than four pieces
		// throws ArrayIndexOutOfBoundsException.
		String[] parts = line.split("\"");
		String AppVersion = parts[3];
		
		//Clean up the downloaded sync zip file
		if (isSyncClientCodeZipSuspicious == false) {
			try {
				FileUtils.deleteDirectory(new File(CommonUtils.getParentFolder(MFSyncClientZipPath)));
				Thread.sleep(2000);
			} catch (Exception e) { 
			   //folder could not be deleted. Lets ignore this issue
				System.out.println("***** WARNING: Downloaded Sync client code zip could not be deleted. This exception can be ignored ******");
			}
		}
		
		return AppVersion;
	}

}
