/*
 * Callback through which a list is asked to reload.
 */
package com.mivorio.dev86290.app252984;

/**
 * Listener asked to refresh a list.
 */
interface RefreshListener {
	void onRefresh();
}
