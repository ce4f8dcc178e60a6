package com.mivorio.dev86290.app252984;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * The Class ImageViewCallback.
 */
public final class ImageViewCallback implements DrawableCallback
{
    
    /** The image ref. */
    private final SoftReference<ImageView> imageRef;
    
    /** The unique id. */
    private final int uniqueId;

	/**
	 * Instantiates a new image view callback.
	 *
	 * @param view the view
	 * @param tag the tag
	 */
	public ImageViewCallback( final ImageView view, final int tag )
    {
        // A soft reference lets the ImageView be collected while its drawable is still loading.
        imageRef = new SoftReference<>( view );
        uniqueId = tag;
    }

    /**
     * Sets the drawable if the view still carries this callback's tag.
     */
    @Override
	public final void onDrawableLoaded( final Drawable drawable )
    {
         final ImageView ref = imageRef.get();

         if ( ref != null )
         {
        	 final Object tagObj = ref.getTag();

        	 // The drawable is applied only if the view's tag still equals this callback's id, so
        	 // a view rebound to another item keeps its image. Clearing the tag makes a repeated
        	 // delivery do nothing.
        	 if ((tagObj != null) && (tagObj instanceof Integer) && (((Integer) tagObj).intValue() == this.uniqueId))
        	 {
	            ref.setTag(null);
	            ref.setImageDrawable(drawable);
        	 }
         }
    }
}
