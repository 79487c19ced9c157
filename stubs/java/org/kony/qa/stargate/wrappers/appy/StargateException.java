/*
 * Stand-in for org.kony.qa.stargate.wrappers.appy.StargateException, which no registry serves.
 */
package org.kony.qa.stargate.wrappers.appy;

public class StargateException extends Exception {

	private static final long serialVersionUID = 1L;

	public StargateException(String message) {
		super(message);
	}
}
