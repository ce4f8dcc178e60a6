/*
 * Holds the single AnalyticsManager that getInstance returns.
 */
package com.mivorio.dev86290.app252984;

final class InstanceHolder
{
	public static final AnalyticsManager INSTANCE = new AnalyticsManager((byte) 0);
}
