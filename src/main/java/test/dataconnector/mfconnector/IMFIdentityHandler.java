package test.dataconnector.mfconnector;

/**
 * 
 * IMFIdentityHandler interface provides common structure for identity handling. 
 * Implementers of this interface will overwrite their IDP specific IdentityHandling.
 *
 */
public interface IMFIdentityHandler {
	
	/**
	 * 
	 * @return claim_token after succesful login of user on IDP configured in backend application.
	 */
	public String login();
}
