/*
 * Declares a public final class that itself declares no fields, constructors or methods.
 */
package com.mivorio.dev86290.app252984;

public final class Placeholders {
}
