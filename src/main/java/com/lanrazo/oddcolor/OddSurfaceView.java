package com.lanrazo.oddcolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Draws an nSquares x nSquares grid with one tile at a different alpha; a touch inside that tile
 * loads the next board.
 */
public class OddSurfaceView extends View {
	private Paint paint;
	private int nSquares;
	private int squareDim;
	private int colorA;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int opacity;

	public OddSurfaceView(Context context, int nSquares, int colorA, int opacity) {
		super(context);
		this.nSquares = nSquares;
		this.colorA = colorA;
		paint = new Paint();
		this.opacity = opacity;
	}

	@Override
    protected void onDraw(Canvas canvas) {
        Random randomGenerator = new Random();
        int oddRow = randomGenerator.nextInt(nSquares);
        int oddColumn = randomGenerator.nextInt(nSquares);

        int indent = 4;
        for(int row = 0; row < nSquares; row++){
			paint.setColor(colorA);
			for(int column = 0; column < nSquares; column++){
				// Each tile is shifted up-left by indent and shrunk by it, e.g. squareDim 100,
				// row=1, column=2: rect (196, 96, 292, 192).
				int left = (squareDim * column) - indent ;
				int top = (squareDim * row)- indent  ;
				if(row == oddRow && column == oddColumn){
				 	// setColor on each pass resets alpha to the color's own, so only this tile
				 	// gets the lower opacity.
				 	paint.setAlpha(opacity);
					// The hit box is set while drawing, so touches before the first draw test
					// against zeros.
					minX = left;
					minY = top;
					maxX = (squareDim + left) - indent;
					maxY = (squareDim + top) - indent;
				}
				int right = (squareDim + left) - indent;
                int bottom = (squareDim + top) - indent;
				canvas.drawRect(
					 left,  
					 top,  
					right,  
					bottom, 
					paint);
                paint.setColor(colorA);
                
			}
		}
    }
	
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		//Get the width measurement
		int widthSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
		//Get the height measurement
		int heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);

		//This is the important part. Compare the width and the height.
		//choose the smaller one then set the width & height the same value (square);
		if(widthSize != 0){
			if(heightSize != 0 ){
				if(widthSize < heightSize)
					heightSize = widthSize;
			}
			else{
				heightSize = widthSize;
			}
		}

		// Square view using the smaller side; the tiles share that side, e.g. 1080 / 11 = 98.
		setMeasuredDimension(heightSize, heightSize );
		
		//get square width
		squareDim = heightSize / nSquares;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean result;
		if(e.getAction() == MotionEvent.ACTION_DOWN && isEnabled())
	    {
			 final float xPoint = e.getX();
	         final float yPoint = e.getY();
	         
	         // Bounds are inclusive.
	         boolean oddColor = xPoint >= minX && xPoint <= maxX && yPoint <= maxY && yPoint >= minY;
	         
	         if(oddColor)
	         {
	             //generate a new board
	        	 GameScreenActivity gameActivity = (GameScreenActivity) getContext();
	        	 gameActivity.SetupBoard();
	         }
	         else{
	        	
	        	//prevent multiple touch events
	        	this.setEnabled(false);
	        	
	        	//trigger game end
	        	GameScreenActivity gameActivity = (GameScreenActivity) getContext();
	        	gameActivity.EndGame("Wrong Tile");
	         }
	        
	         result = true;
	     }
		else
		{
		   result = false;
		}
	
		return result;
	}	
}
