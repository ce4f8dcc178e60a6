package com.mivorio.dev86290.app252984;

/**
 * Simple interface to query whether the object is available.
 * 
 */
public interface AvailabilityCheck {
	
	/**
	 * Checks to see if the object is available in its current state.
	 * 
	 * @return true if the object is currently available.
	 */
	public boolean isAvailable();

}
