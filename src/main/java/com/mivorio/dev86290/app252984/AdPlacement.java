/*
 * ActivityLifecycleHooks.onCreate adds no banner slot for NONE.
 */
package com.mivorio.dev86290.app252984;

/**
 * Where a screen shows a banner ad: nowhere, or in its content layout.
 */
public enum AdPlacement {
	NONE,
	BANNER
}
