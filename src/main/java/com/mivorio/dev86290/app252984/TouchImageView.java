package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView drawn through its own matrix, fitted and centred on each measure.
 */
public class TouchImageView extends ImageView {
	
	Context context;

	float maxScale = 3f;
	float minScale = 1f;
	float viewWidth;
	float viewHeight;
	/**
	 * Zoom relative to the fitted size, where 1 means fitted.
	 */
	float saveScale = minScale;
	
	Matrix matrix = new Matrix();
 
	int mode = TouchListener.NONE;
 
	// Scale 
	ScaleGestureDetector mScaleDetector;
 
	// Touch coords 
	PointF last = new PointF();
	PointF start = new PointF();
	
	float bitmapWidth;
	float bitmapHeight;
 
	// Remember some things for zooming 
	float[] matrixValues;
	float matchViewWidth;
	float matchViewHeight;
	
	float maxTransX;
    float maxTransY;
    float transX;
    float transY;
 
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(this, (byte) 0));
        // Replaced by the fit-and-centre matrix in onMeasure.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
 
        setOnTouchListener(new TouchListener(this));
    }
 
    /**
     * Whether the image can scroll horizontally in the given direction.
     */
   @Override
    public boolean canScrollHorizontally(int direction)
    {
        matrix.getValues(matrixValues);
 
        //recall that we have a translation of the "origin"
        float x = Math.abs(matrixValues[Matrix.MTRANS_X]);
        // E.g. fitted width 300 at saveScale 2 gives 600.
        float realImageWidth = Math.round(matchViewWidth * saveScale);
 
        //image shorter than screen
        if(realImageWidth < viewWidth)
            return false;
 
        //left edge
        if(x - direction <= 0)
            return false;
 
        //right edge
        if(x + viewWidth - direction >= realImageWidth)
            return false;
 
        return true;
    }
 
 
   
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 
        // Taken from the spec size, not from the measured dimension.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
 
        //Fit to screen.
        float scale;         
        
        // By this we can make sure image fit in the imageview but in linear fashion 
        // ie the image having value less than these can be blown up to match the imageview 
        // size by maintaining is linear aspect
        //
        float scaleX = viewWidth / bitmapWidth;
        // Before any bitmap is set, both sizes are 0 and these divisions give infinity or NaN.
        float scaleY = viewHeight / bitmapHeight;
        // E.g. view 480x800, bitmap 240x200: scaleX 2, scaleY 4, scale 2. The image is 480x400,
        // transX 0, transY 200.
        scale = Math.min(scaleX, scaleY);
        
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Every measure resets zoom to fitted.
        saveScale = 1f;
 
        //Center the image 
          
        transY = viewHeight - (scale * bitmapHeight);  
        transX = viewWidth - (scale * bitmapWidth);
 
        transY = transY / 2;
        transX = transX / 2;
 
        matrix.postTranslate(transX, transY);
 
        //here the actual width and height of image is calculated.
        matchViewWidth = viewWidth - (2 * transX);
        // With the example above: 480 and 400, the size of the fitted image.
        matchViewHeight = viewHeight - (2 * transY);
 
       
        // At saveScale 1 these reduce to -2*trans, e.g. 0 and -400.
        maxTransX = viewWidth * saveScale - viewWidth - (2 * transX * saveScale);
        maxTransY = viewHeight * saveScale - viewHeight - (2 * transY * saveScale);
 
        setImageMatrix(matrix);
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap keeps the previous dimensions.
        if (bm != null)
        {
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != null)   
            {
                bitmapWidth = bmpDrawable.getBitmap().getWidth();
                bitmapHeight = bmpDrawable.getBitmap().getHeight();
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        setMaxZoom(0.1f);
        super.setImageResource(resId);
        // Passed through setImageDrawable so the resource's bitmap size is recorded.
        setImageDrawable(getDrawable());
    }
    
    /**
     * Sets the maximum zoom factor.
     * @param max
     */
    public void setMaxZoom(float max) {
        maxScale = max;
    }
}
