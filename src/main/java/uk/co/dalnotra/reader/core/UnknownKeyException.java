package uk.co.dalnotra.reader.core;

/**
 * Thrown if the key used to access preference data is not recognised.
 */
final class UnknownKeyException extends Exception {

	/**
	 * Every caller in JavascriptBridge catches it and falls back to doing nothing, returning null,
	 * or returning "{}".
	 */
	UnknownKeyException() {
	}

}
