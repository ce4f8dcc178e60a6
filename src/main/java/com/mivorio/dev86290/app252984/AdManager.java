/*
 * Holds fourteen static ad-network slots of fixed types and passes activity resume, pause and
 * destroy on to whichever slots are non-null, always in slot order network1 to network14. As an
 * ActivityViewCallback it also does fallback placement: attachToView asks getNextFallbackNetwork
 * for the candidate after the stored fallbackIndex, marks that network as a fallback reporting to
 * this manager, reinflates the given view with the network's layout and attaches the ad there.
 * fallbackIndex is static state shared by every instance; each lookup advances it and onReset puts
 * it back to 0, so the order of reset and attach calls decides where the next search starts.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.view.View;

/**
 * The Class AdManager.
 */
public final class AdManager implements ActivityViewCallback
{
	        
    /**
     * Noop.
     */
    static void noop()
    {
	}
                   
	/**
	 * Reset ad networks.
	 */
	static void resetAdNetworks()
	{
        
        if (network1 != null)
        {
            PartnerAdNetworkOne netResume = network1;
        }
        
        if (network2 != null)
        {
            PartnerAdNetworkTwo netResume = network2;
        }
        
        if (network3 != null)
        {
            PartnerAdNetworkThree netResume = network3;
        }
        
        if (network4 != null)
        {
            NullAdNetworkOne netResume = network4;
        }
        
        if (network5 != null)
        {
            PartnerAdNetworkFour netResume = network5;
        }
        
        if (network6 != null)
        {
            LeadboltAdNetwork netResume = network6;
        }
        
        if (network7 != null)
        {
            PartnerAdNetworkFive netResume = network7;
        }
        
        if (network8 != null)
        {
            NullAdNetworkFour netResume = network8;
        }
        
        if (network9 != null)
        {
            PartnerAdNetworkSix netResume = network9;
        }
        
        if (network10 != null)
        {
            NullAdNetworkFive netResume = network10;
        }
        
        if (network11 != null)
        {
            PartnerAdNetworkSeven netResume = network11;
        }
        
        if (network12 != null)
        {
            NullAdNetworkThree netResume = network12;
        }
        
        if (network13 != null)
        {
            NullAdNetworkTwo netResume = network13;
        }
        
        if (network14 != null)
        {
            PartnerAdNetworkEight netResume = network14;
        }
        
	}

	/**
	 * Clear ad networks.
	 */
	static void clearAdNetworks()
	{
        if (network1 != null)
        {
            PartnerAdNetworkOne netClear = network1;
        }
        
        if (network2 != null)
        {
            PartnerAdNetworkTwo netClear = network2;
        }
                
        if (network3 != null)
        {
            PartnerAdNetworkThree netClear = network3;
        }
                
        if (network4 != null)
        {
            NullAdNetworkOne netClear = network4;
        }
                
        if (network5 != null)
        {
            PartnerAdNetworkFour netClear = network5;
        }
                
        if (network6 != null)
        {
            LeadboltAdNetwork netClear = network6;
        }
                
        if (network7 != null)
        {
            PartnerAdNetworkFive netClear = network7;
        }
                
        if (network8 != null)
        {
            NullAdNetworkFour netClear = network8;
        }
                
        if (network9 != null)
        {
            PartnerAdNetworkSix netClear = network9;
        }
                
        if (network10 != null)
        {
           NullAdNetworkFive netClear = network10;
        }
                
        if (network11 != null)
        {
            PartnerAdNetworkSeven netClear = network11;
        }
                
        if (network12 != null)
        {
            NullAdNetworkThree netClear = network12;
        }
                
        if (network13 != null)
        {
            NullAdNetworkTwo netClear = network13;
        }
                
        if (network14 != null)
        {
            PartnerAdNetworkEight netClear = network14;
        }
        
    }

	/**
	 * On activity resume.
	 *
	 * @param activity the activity
	 */
	static void onResume(final Activity activity)
	{
        // Resume goes to each live network in slot order, network1 first; a null slot is skipped,
        // so calling this before any network exists does nothing. The slots are private and, in
        // this class, only network6 is ever assigned, lazily in getNextFallbackNetwork.
        if (network1 != null)
        {
            network1.onResume(activity);
        }
        
        if (network2 != null)
        {
            network2.onResume(activity);
        }
        
        if (network3 != null)
        {
            network3.onResume(activity);
        }
        
        if (network4 != null)
        {
            network4.onResume(activity);
        }
        
        if (network5 != null)
        {
            network5.onResume(activity);
        }
        
        if (network6 != null)
        {
            network6.onResume(activity);
        }
        
        if (network7 != null)
        {
            network7.onResume(activity);
        }
        
        if (network8 != null)
        {
            network8.onResume(activity);
        }
        
        if (network9 != null)
        {
            network9.onResume(activity);
        }
        
        if (network10 != null)
        {
            network10.onResume(activity);
        }
        
        if (network11 != null)
        {
            network11.onResume(activity);
        }
        
        if (network12 != null)
        {
            network12.onResume(activity);
        }
        
        if (network13 != null)
        {
            network13.onResume(activity);
        }
        
        if (network14 != null)
        {
            network14.onResume(activity);
        }
        
	}

	/**
	 * On activity pause.
	 *
	 * @param activity the activity
	 */
	static void onPause(final Activity activity)
	{
        // Pause walks the same slots in the same order as onResume, skipping nulls the same way.
        if (network1 != null)
        {
            network1.onPause(activity);
        }
         
        if (network2 != null)
        {
            network2.onPause(activity);
        }
         
        if (network3 != null)
        {
            network3.onPause(activity);
        }
         
        if (network4 != null)
        {
            network4.onPause(activity);
        }
         
        if (network5 != null)
        {
            network5.onPause(activity);
        }
         
        if (network6 != null)
        {
            network6.onPause(activity);
        }
         
        if (network7 != null)
        {
            network7.onPause(activity);
        }
         
        if (network8 != null)
        {
            network8.onPause(activity);
        }
         
        if (network9 != null)
        {
            network9.onPause(activity);
        }
         
        if (network10 != null)
        {
            network10.onPause(activity);
        }
         
        if (network11 != null)
        {
            network11.onPause(activity);
        }
         
        if (network12 != null)
        {
            network12.onPause(activity);
        }
         
        if (network13 != null)
        {
            network13.onPause(activity);
        }
         
        if (network14 != null)
        {
            network14.onPause(activity);
        }
         
	}

	/**
	 * On activity destroy.
	 *
	 * @param activity the activity
	 */
	static void onDestroy(final Activity activity)
	{
        // Destroy is forwarded but no slot is set back to null afterwards, so the same instances
        // stay in the static fields and receive lifecycle calls for later activities too.
        if (network1 != null)
        {
            network1.onDestroy(activity);
        }
         
        if (network2 != null)
        {
            network2.onDestroy(activity);
        }
         
        if (network3 != null)
        {
            network3.onDestroy(activity);
        }
         
        if (network4 != null)
        {
            network4.onDestroy(activity);
        }
         
        if (network5 != null)
        {
            network5.onDestroy(activity);
        }
         
        if (network6 != null)
        {
            network6.onDestroy(activity);
        }
         
        if (network7 != null)
        {
            network7.onDestroy(activity);
        }
         
        if (network8 != null)
        {
            network8.onDestroy(activity);
        }
         
        if (network9 != null)
        {
            network9.onDestroy(activity);
        }
         
        if (network10 != null)
        {
            network10.onDestroy(activity);
        }
         
        if (network11 != null)
        {
            network11.onDestroy(activity);
        }
         
        if (network12 != null)
        {
            network12.onDestroy(activity);
        }
         
        if (network13 != null)
        {
            network13.onDestroy(activity);
        }
         
        if (network14 != null)
        {
            network14.onDestroy(activity);
        }
         
	}

	/**
	 * Position of the last fallback lookup, static so it is shared by all AdManager instances; at
	 * 0 the next attachToView searches from index 1.
	 */
	private static int fallbackIndex = 0;

	/**
	 * One static slot per network type, all null until assigned; every lifecycle method tests a
	 * slot before calling it.
	 */
	private static PartnerAdNetworkOne network1;
    private static PartnerAdNetworkTwo network2;
    private static PartnerAdNetworkThree network3;
	private static NullAdNetworkOne network4;
    private static PartnerAdNetworkFour network5;
    private static LeadboltAdNetwork network6;
    private static PartnerAdNetworkFive network7;
	private static NullAdNetworkFour network8;
    private static PartnerAdNetworkSix network9;
    private static NullAdNetworkFive network10;
    private static PartnerAdNetworkSeven network11;
	private static NullAdNetworkThree network12;
    private static NullAdNetworkTwo network13;
    private static PartnerAdNetworkEight network14;

	/**
	 * Sets the fallback index.
	 */
	@Override
	public final void onReset()
	{
		// Resetting to 0 makes the next attachToView start its search again from index 1.
		fallbackIndex = 0;
	}
	
	/**
	 * Attach ad to view.
	 * @param activity
	 * @param view
	 */
	@Override
	public final void attachToView (final Activity activity, final View view)
	{
		// With a null view nothing is looked up, so fallbackIndex stays unchanged.
		if (view != null)
		{
			AdNetwork network;
			
			// The lookup stores the new position itself, so two attachToView calls without an
			// onReset between them search from 1 and then from 2.
			network = getNextFallbackNetwork(fallbackIndex + 1);

			if (network != null)
			{
				// The network is told to report back to this manager and flagged as a fallback
				// before any view work, so both are already set when attachAd runs.
				network.callback = this;
				network.isFallback = true;
			}

			if (network != null)
			{
				// The view and the network's own layout id go to ViewReinflater.reinflateView; a
				// null result skips attaching.
				View reuseView = ViewReinflater.reinflateView(view, network.getLayoutId());
				if (reuseView != null)
				{
					network.attachAd(activity, reuseView);
				}
			}
		}
	}

	/**
	 * Both flags are compile-time constants; fallbackAllowed gates the only branch of
	 * getNextFallbackNetwork that can yield a network.
	 */
	private final static boolean fallbackAllowed = false;
	private final static boolean adsDisabled = false;
    
    /**
     * Returns the first network found from index up to maxFallbackIndex, or null.
     */
    private static AdNetwork getNextFallbackNetwork(int index)
	{
		AdNetwork returnNetwork = null;

		// The index is recorded before the search, even when nothing is found.
		fallbackIndex = index;

		// Scans inclusive of both ends and stops at the first candidate; for example, index 1
		// scans 1 through 9.
		for (int i = index; i <= maxFallbackIndex; i++)
		{
			switch (i)
			{
                // Only index -1 maps to a network, and only when fallbackAllowed is true; network6
                // is then created on first use and reused on later lookups.
                case -1:
                    if (fallbackAllowed == false)
                    {
                        // This break leaves only the switch, so the loop moves on to the next
                        // index with returnNetwork still null.
                        break;
                    }
                    if (network6 == null)
                    {
                        network6 = new LeadboltAdNetwork();
                    }
                    returnNetwork = network6;
                    break;
                // Every other index selects nothing.
                default:
                    break;
            }

			// Stop at the first index that produced a network.
			if (returnNetwork != null)
			{
				break;
			}
		}

		// Null when no index in range selected a network.
		return returnNetwork;
	}

	/** The ads loaded. */
	private static boolean adsLoaded = false;

	/**
	 * With fallbackAllowed false this is Math.max(0, 9) = 9; with it true, Math.max(1, 9) is also
	 * 9.
	 */
	private static final int maxFallbackIndex = Math.max( (fallbackAllowed ? 1 : 0), 9);
    
    private static int slot1 = -1;
	private static int slot2 = -1;
	private static int slot3 = -1;
	private static int slot4 = -1;
	private static int slot5 = -1;
	private static int slot9 = -1;
	private static int slot10 = -1;
	private static int slot13 = -1;
	private static int slot20 = -1;
	private static int slot16 = -1;
	private static int slot14 = -1;
	private static int slot18 = -1;
	private static int slot8 = 0;
	private static int slot7 = -1;
	private static int slot11 = -1;
	private static int slot6 = -1;
	private static int slot17 = -1;
	private static int slot19 = -1;
	private static int slot22 = -1;
	private static int slot15 = -1;
	private static int slot12 = -1;
	private static int slot25 = -1;
	private static int slot21 = -1;
	private static int slot23 = -1;
	private static int slot24 = -1;
	private static int slot26 = -1;
	private static int slot27 = -1;
	private static int slot28 = -1;
    
}
