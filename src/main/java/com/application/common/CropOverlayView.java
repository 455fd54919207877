/*
 * Draws a translucent outline that marks a centred crop area. updateCropRect works the area out
 * once from the view size and the frame edge width reported by ImageManager, and stores it both in
 * cropRect and in offsetX and offsetY. onDraw draws sixteen short lines from those offsets: two
 * arms at each corner and, at each edge's midpoint, a segment along the edge plus a short tick
 * pointing inward. When a bitmap is set, onDraw shows it instead of the marks.
 */
package com.application.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.application.callback.Callback;

public final class CropOverlayView extends View
{	
	private int densityDpi;
	private Rect cropRect;
	private Paint paint;
	private Context context;
	
	/**
	 * Stays -1 until updateCropRect sets it; cropRect takes its left and top from these offsets
	 * and mirrors them from the far edges for right and bottom.
	 */
	private int offsetX = -1;
	private int offsetY = -1;
	private int unitSize = 1;
	private float scaleFactor = 1.0f;
	private Bitmap bitmap = null;
	private Handler handler = null;
	private Callback callback = null;
	private ScaleGestureDetector scaleDetector = null;
	
	public CropOverlayView(Context context, int densityDpi)
	{
		super(context);
		
		this.densityDpi = densityDpi;
		this.context = context;
		
		// Rectangle for dimensions info
		this.cropRect = new Rect();				
		
		// Paint for other objects
		this.paint = new Paint();
        paint.setColor(0x60FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // The 2 dp width is converted to pixels, so the lines look equally thick at any screen
        // density.
        paint.setStrokeWidth(DisplayUtils.dpToPx(2, this.context));

		// Handle for main Thread
		this.handler = new Handler();
	}	

	public final void updateCropRect()
	{
		// Before layout the size is 0 and nothing can be placed, so the call does nothing until
		// the view has been measured.
		if(getWidth() == 0 || getHeight() == 0)
			return;
    	
		// The rect is computed only while it is empty, so later calls keep the first result even
		// after a resize and only redraw.
		if(this.cropRect.isEmpty())
    	{
    		int w = getWidth();
    		int h = getHeight();
    		
    		int[] edges = new int[2];
    		ImageManager.getFrameEdgesWidth(edges);
    		
    		// Only a portrait or square view recomputes the offsets. Example: w 420, h 800 and
    		// edges[0] 20 give top = 800*20/420 = 38, zoom = 420/460 ≈ 0.913, top = 34, height =
    		// 560, top = 34 + 120 = 154 and offsetX = 18, so cropRect is (18, 154, 402, 646).
    		if(w <= h)
    		{    			
    			int left = edges[0];
    			int top = h*left/w;
    			
    			// Fit the 420-wide frame and its edges to the view width, centering a 3:4 area vertically
	    		float zoom = (float)w/(420 + 2*left); 
	    		top = (int)(top*zoom);    		
	    		int height = w*560/420;
	    		top = top + (h - height)/2;
	    		
	    		offsetX = (int)(left*zoom);
	    		offsetY = top;
    		}
    		
    		this.cropRect.left = offsetX;
    		this.cropRect.top = offsetY;
    		this.cropRect.right = getWidth() - offsetX;
    		this.cropRect.bottom = getHeight() - offsetY; 
    	}

		this.invalidate();
	}
    
    @Override
    public final void onDraw(Canvas canvas)
    {
         super.onDraw(canvas);

         // A bitmap takes precedence and is drawn unscaled at the top-left corner.
         if(this.bitmap != null)
         {
        	 canvas.drawBitmap(this.bitmap, 0, 0, null);
         }
         else if(!this.cropRect.isEmpty())
         {
        	 int w = getWidth();
        	 int h = getHeight();
        	 int halfW = w/2;
        	 int halfH = h/2;
        	 
        	 // A corner arm is half of 20%, so 10% of the width or height, and an edge-centre
        	 // segment is the full 20%; w 420 gives 42-pixel corner arms and an 84-pixel top
        	 // segment. The inward ticks are a fixed 8 dp.
        	 int iColorLineW = w *20/100;
        	 int iColorLineH = h *20/100;
        	 int iColorTriW = DisplayUtils.dpToPx(8, this.context);
        	 
        	 // Draw corner and edge-center marks around the crop area
        	 canvas.drawLine(offsetX, offsetY, offsetX+iColorLineW/2, offsetY, paint); 
        	 canvas.drawLine(offsetX, offsetY, offsetX, offsetY+iColorLineH/2, paint);        	  
        	 canvas.drawLine(halfW-iColorLineW/2, offsetY, halfW+iColorLineW/2, offsetY, paint); 
        	 canvas.drawLine(halfW, offsetY, halfW, offsetY+iColorTriW, paint);        	 
        	 canvas.drawLine(w-offsetX, offsetY, w-offsetX-iColorLineW/2, offsetY, paint);       	 
        	 canvas.drawLine(w-offsetX, offsetY, w-offsetX, offsetY+iColorLineH/2, paint);        	 
        	 canvas.drawLine(w-offsetX, halfH-iColorLineH/2, w-offsetX, halfH+iColorLineH/2, paint);        	 
        	 canvas.drawLine(w-offsetX, halfH, w-offsetX-iColorTriW, halfH, paint);       	 
        	 canvas.drawLine(w-offsetX, h-offsetY-iColorLineH/2, w-offsetX, h-offsetY, paint);        	 
        	 canvas.drawLine(w-offsetX, h-offsetY, w-offsetX-iColorLineW/2, h-offsetY, paint);     	 
        	 canvas.drawLine(halfW-iColorLineW/2, h-offsetY, halfW+iColorLineW/2, h-offsetY, paint);  
        	 canvas.drawLine(halfW, h-offsetY-iColorTriW, halfW, h-offsetY, paint);        	 
        	 canvas.drawLine(offsetX+iColorLineW/2, h-offsetY, offsetX, h-offsetY, paint);        	 
        	 canvas.drawLine(offsetX, h-offsetY, offsetX, h-offsetY-iColorLineH/2, paint);        	 
        	 canvas.drawLine(offsetX, halfH+iColorLineH/2, offsetX, halfH-iColorLineH/2, paint);        	 
        	 canvas.drawLine(offsetX, halfH, offsetX+iColorTriW, halfH, paint);       	 
         }
    }
    
	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent)
	{
		// Handle Scale Events and let the View pass some of the Touch Events to its siblings
		boolean bResult = false;
		// While scaleDetector is null the result stays false, which declines the event so it goes
		// on to the views beneath.
		if(this.scaleDetector != null)	
		{
			bResult = this.scaleDetector.onTouchEvent(motionEvent);
		}
			
		return bResult;
	}
}
