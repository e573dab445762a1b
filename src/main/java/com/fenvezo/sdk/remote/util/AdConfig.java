/*
 * Holds, in static fields, the banner queue's size limit and the poll delay that the SDK shares
 * and changes.
 */
package com.fenvezo.sdk.remote.util;

public final class AdConfig {
	// capacity of the banner ad queue
	public static final int QUEUE_SIZE = 20;
	// ms before an empty banner queue is polled again; AdSwitchTask backs it off and resets it
	public static int retryDelay = 1000;
}
