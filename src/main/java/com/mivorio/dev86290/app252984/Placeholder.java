/*
 * An empty type whose byte constructor lets PlaceholderHolder create its instance.
 */
package com.mivorio.dev86290.app252984;

public final class Placeholder
{
	private Placeholder()
	{
		// private, singleton
	}

	Placeholder(final byte marker)
	{
		this();
	}
}
