/*
 * Server base URL, which the cook.url property can override, and a timeout.
 */
package it.misanor.cooktogether;

public class Costanti {
	static final int CONNECTION_TIMEOUT = 1000 * 60 * 1;
	public static final String URL = System.getProperty("cook.url", "https://203.0.113.10/ACOOK/");
}
