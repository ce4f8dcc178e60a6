/*
 * Holds the shared Placeholder, built when this class first initializes.
 */
package com.mivorio.dev86290.app252984;

final class PlaceholderHolder
{
	public static final Placeholder INSTANCE = new Placeholder((byte) 0);
}
