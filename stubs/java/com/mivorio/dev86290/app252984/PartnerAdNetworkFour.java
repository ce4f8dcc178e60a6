/*
 * Stand-in for a third-party ad network adapter (an ad service, not rebuilt here): shows no ad.
 */
package com.mivorio.dev86290.app252984;

public final class PartnerAdNetworkFour extends NullAdNetworkOne
{
}
