package test.dataconnector.mfconnector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The Class MFOktaIdentity implements IMFIdentityHandler
 */



public class MFOktaIdentity extends HtmlUnitDriver implements IMFIdentityHandler {

	private String username,password,baseURL,oktaLoginUrl,identityURL;
	private String AppKey,AppSecret;
	private HtmlUnitDriver driver;
	
	
	/** <p>Constructor MFOktaIdentity : takes the following Arguments</p>
	 * @param Username Required username for okta project
	 * @param Password Required password for okta project
	 * @param BaseURL Required baseURL for Mobile fabric service calling
	 * @param OktaLoginUrl Required oktaLoginUrl for okta project
	 * @param IdentityURL Required OktaAuthURL for okta project
	 * @param AppKey_ Required AppKey for Mobile Fabric service calling
	 * @param AppSecret_ Required App Secret for Mobile Fabric service calling
	 * 
	 */
	public MFOktaIdentity(String Username, String Password, String BaseURL, String OktaLoginUrl, String IdentityURL, String AppKey_, String AppSecret_) {

		this.username = Username;
		this.password = Password;
		this.baseURL=BaseURL;
		this.oktaLoginUrl = OktaLoginUrl;
		this.identityURL = IdentityURL;
		this.AppKey=AppKey_;
		this.AppSecret=AppSecret_;
		// Silences the browser emulator and HTTP client logs that would otherwise flood the
		// console during login.
		Logger.getLogger("com.gargoylesoftware.htmlunit").setLevel(Level.OFF);		
		Logger.getLogger("org.apache.http").setLevel(Level.OFF);

	}	

	/** <p> Method: to Log in </p>
	 * @return String claims token
	 * 
	 */
	@Override
	public String login(){
		String claims_token=null;
		// Each login starts a fresh JavaScript-enabled browser, so no earlier session cookies
		// carry over.
		driver  = new HtmlUnitDriver(true);
		driver.setJavascriptEnabled(true);

		// Signing in first leaves a session in the browser, which the identity URL then uses to
		// redirect with a code.
		getOktaLogin(oktaLoginUrl);
		String callbackResponse = fetchAuthCode(identityURL);
		driver.quit();

		String regex = "(.*)?code=(.*)&(.*)";
		String code = null;
		// Whole-string match needs "code=" followed later by "&"; otherwise code stays null and is
		// sent as null.
		if(callbackResponse.matches(regex))
		{
			// Takes the characters after "code=" up to the next "&", as in "...?code=abc...&state=x".
			code = callbackResponse.substring(callbackResponse.indexOf("code=") + 5, callbackResponse.indexOf("&", callbackResponse.indexOf("code=")));
		}

		try {
			claims_token = getClaimsToken(generateTokenUrl(identityURL),code, AppKey, AppSecret);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return claims_token;
	}

	/** <p> Method: getClaimsToken exchanges the auth code for a claims token</p>
	 * @param tokenurl, code, credentials
	 * @return String
	 * @throws UnsupportedOperationException, IOException
	 * 
	 */
	private String getClaimsToken(String tokenurl, String code, String AppKey, String AppSecret) throws UnsupportedOperationException, IOException {

		HttpResponse response = null;
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		HttpPost postReq = new HttpPost(tokenurl);
		postReq.setHeader("Content-Type", "application/x-www-form-urlencoded");
		postReq.setHeader("X-Kony-App-Key", AppKey);
		postReq.setHeader("X-kony-App-Secret", AppSecret);

		postReq.setEntity(new UrlEncodedFormEntity(params));

		try {
			// A failed execution is printed and thrown on to login, which answers no token.
			response = httpClient.execute(postReq);

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		String temp;
		HttpEntity entity = response.getEntity();
		Scanner in = new Scanner(entity.getContent());
		String claims_token = null;
		// Reads whitespace-separated tokens, so the pattern only matches when the token JSON holds
		// no spaces; the last match wins.
		while (in.hasNext()) {
			temp = in.next();

			String regx = "\"claims_token\":\\{\"value\"\\:";
			// Greedy group: with "value":"abc","exp" it captures abc up to the last ","exp" in the
			// token.
			Pattern pattern = Pattern.compile(regx +"\"(.*)\",\"exp");
			Matcher matcher = pattern.matcher(temp);

			if (matcher.find()) {
				claims_token = matcher.group(1);
			}                

		}

		try {
			EntityUtils.consume(entity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpClient.close();

		return claims_token;

	}

	/** <p> Method: generateTokenUrl derives the token URL from the identity login URL</p>
	 * @param oktaIdentityURL : identityURL
	 * @return String : token URL
	 * 
	 */
	private String generateTokenUrl(String oktaIdentityURL) {
		// Only the first-style path "/login?" is swapped; a URL without it is returned unchanged.
		return oktaIdentityURL.replace("/login?", "/token?");
	}

	/** <p> Method: fetchAuthCode to Login now at Okta, gives a code that will be used for getting a Token
	 * @param url : identityURL
	 * @return String : the URL reached after the redirect
	 * 
	 */
	private String fetchAuthCode(String url) {
		driver.get(url);
		waitForPageLoaded();
		return driver.getCurrentUrl();
	}


	/** <p>Method: to get login into Okta website with Username and Password
	 * @param url:  oktaLoginUrl
	 * 
	 */
	private void getOktaLogin(String url) {
		driver.get(url);
		waitForPageLoaded();
		WebElement oktaUsername = driver.findElementById("okta-signin-username");
		WebElement oktaPassword = driver.findElementById("okta-signin-password");
		WebElement signInBtn = driver.findElementById("okta-signin-submit");

		oktaUsername.sendKeys(username);
		oktaPassword.sendKeys(password);
		signInBtn.click();

		try {
			// Gives the post-submit redirect time to start before the ready-state wait, which
			// could else see the old page as complete.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		waitForPageLoaded();
		driver.getPageSource();
	}

	private void waitForPageLoaded() {
		ExpectedCondition<Boolean> expectation = new ExpectedCondition<Boolean>() {
			@Override
			public Boolean apply(final WebDriver driver) {
				return ((JavascriptExecutor) driver)
				.executeScript("return document.readyState",new Object[]{}).toString().equals("complete");
			}
		};
		try {
			Thread.sleep(1000);
			// Polls for up to 30 seconds for document.readyState to be "complete".
			WebDriverWait wait = new WebDriverWait(driver, 30);
			wait.until(expectation);
		} catch (Throwable error) {
			// timeouts while waiting for the page are ignored
		}
	}

}
