package com.google.ads;

/** Stand-in for the ad library's Ad (the ad service is not rebuilt): what a listener is told about. */
public interface Ad {
}
