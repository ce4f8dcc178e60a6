/*
 * Stand-in for the Leadbolt ad network adapter (an ad service, not rebuilt here): shows no ad.
 */
package com.mivorio.dev86290.app252984;

public final class LeadboltAdNetwork extends NullAdNetworkOne
{
}
