package com.google.ads;

/** Stand-in for the ad library's AdRequest (the ad service is not rebuilt). */
public class AdRequest {
	/** Why no ad came. */
	public enum ErrorCode {
		/**
		 * This stub has only NO_FILL of the library's error codes.
		 */
		NO_FILL
	}
}
