/*
 * Stand-in for com.kony.designer.test.util.TestException of the vendor's cloud test helpers, which
 * no registry serves.
 */
package com.kony.designer.test.util;

public class TestException extends Exception {

	private static final long serialVersionUID = 1L;

	public TestException(String message) {
		super(message);
	}
}
