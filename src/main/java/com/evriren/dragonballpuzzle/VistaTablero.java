/*
 * Draws and runs a sliding-tile puzzle. construir cuts the picture into numCasillas by numCasillas
 * square tiles numbered 1 to n² row by row, with images in puzzle and numbers in intPuzzle, both
 * indexed [x][y]; the tile numbered 1 is the empty square. move swaps a tile with an adjacent
 * empty square, suffle chains random valid moves, and comprobar checks the order. onDraw lays the
 * board out 80% of dimension wide, using the same geometry as getCasillaByPX.
 */
package com.evriren.dragonballpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

public class VistaTablero extends View {

	private Context c;
	private Drawable[][] puzzle;
	private int [][] intPuzzle;
	private int dimension;
	private int numCasillas;
	
	private final float PROPORCION_CASILLAS = 0.8f;
	private boolean correcto;
	private int textColor = Color.GREEN;
	Bitmap picture;
	    
	public VistaTablero(Context context) {
		super(context);
		construir(context);
	}
	
	public VistaTablero(Context context, Drawable picture, int dimension, int nCasillas){
		super(context);
		this.picture = ((BitmapDrawable)picture).getBitmap();
		this.dimension = dimension;
		this.numCasillas = nCasillas;
		construir(context);
	}

	public VistaTablero(Context context, AttributeSet attrs) {
		super(context, attrs);
		construir(context);
	}

	public VistaTablero(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construir(context);
	}
	    
	/**
	 * Needs picture set and numCasillas positive; calling it again resets to solved order. With
	 * picture width 300 and 3 tiles per side, tiles are 100px, and tile x=1, y=2 is cut from (100,
	 * 200) and numbered 8.
	 */
	public void construir(Context context){
		c = context;
		puzzle = new Drawable[numCasillas][numCasillas];
		intPuzzle = new int[numCasillas][numCasillas];
		setFocusable(true);      
		int count = 0;

		int tamanyoC = picture.getWidth() / numCasillas;
		
		for(int y = 0; y < numCasillas; y++){
			for(int x = 0; x < numCasillas; x++){
				int x1 = x*tamanyoC;
				int y1 = y*tamanyoC;
				Bitmap bd = Bitmap.createBitmap(picture, x1, y1, tamanyoC, tamanyoC);
				puzzle[x][y] = new BitmapDrawable(bd);
				intPuzzle[x][y] = ++count;
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: dimension 500 and 4 tiles give a 50px left margin and 100px tiles, so cell x=2,
		// y=1 spans 250 to 350 across and 100 to 200 down; no top margin is applied.
		int tamanyoM = (int)(dimension*(1f-PROPORCION_CASILLAS)/2);
		int tamanyoC = (int)(dimension*PROPORCION_CASILLAS / numCasillas);
		Paint pa = new Paint();
		pa.setColor(Color.WHITE);
		canvas.drawRect(-1, -1, -1, (float)(dimension*0.95)+2.0f, pa);
		if(picture != null) {
			for(int y = 0; y < numCasillas; y++){
				for(int x = 0; x < numCasillas; x++){
					// the piece numbered 1 is the empty square
					if(intPuzzle[x][y] != 1){
						puzzle[x][y].setBounds(x*tamanyoC+tamanyoM, y*tamanyoC, x*tamanyoC+tamanyoM+tamanyoC, y*tamanyoC+tamanyoC);
						puzzle[x][y].draw(canvas);
					}
					Drawable efectoC = c.getResources().getDrawable(R.drawable.efectocasilla);
					efectoC.setBounds(x*tamanyoC+tamanyoM, y*tamanyoC, x*tamanyoC+tamanyoM+tamanyoC, y*tamanyoC+tamanyoC);
					efectoC.draw(canvas);
					Paint p = new Paint();
	  			    p.setColor(textColor);
					p.setTextSize(20);
					p.setAlpha(90);
					canvas.drawText(""+intPuzzle[x][y], x*tamanyoC+tamanyoM-2, y*tamanyoC+tamanyoC-2, p);
				}
			}
			// invalidate inside onDraw schedules the next draw, so the board repaints continuously
			// while a picture is set.
			invalidate();
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setPicture(Drawable d){
		picture = ((BitmapDrawable)d).getBitmap();
		construir(c);
	}
	
	public void setTextColor(int color){
		textColor = color;
		invalidate();
	}
	
	public void setDimension(int d){
		this.dimension = d;
	}
	
	private boolean estaElNumero(int value, int m[][]){
		boolean res = false;
		int y=0;
		int x=0;

		while(!res && y < numCasillas){
			while(!res && x < numCasillas){
				if(value == m[x][y])
					res = true;
				else
					res = false;
				x++;
			}
			x=0;
			y++;
		}
		
		return res;
	}
	
	public void suffle(int level){
		
		Random rand = new Random();
		// The exponent uses integer division; with 3 tiles per side, level 1 gives 3*3^1 = 9 and
		// level 3 gives 3*5^2 = 75, and the loop makes one more successful move than that.
		int maxMovimientos = (int)(numCasillas*Math.pow((level+2), (level+1)/2));
		int xn1 = 0,
			yn1 = 0,
			xn2 = 0,
			yn2 = 0;
		int x = (int)(Math.random()*numCasillas);
		int y = (int)(Math.random()*numCasillas);
		// i advances only on moves that succeed, so random cells not beside the empty square are
		// retried; xn1, yn1 track where the empty square now is.
		for(int i=0; i<maxMovimientos+1;){
			// avoid undoing the move made two steps before
			if(!(x == xn2 && y == yn2)){
				if(move(x,y)){
					xn2 = xn1;
					yn2 = yn1;
					xn1 = x;
					yn1 = y;
					i++;
				}
			}
			x = (int)(Math.random()*numCasillas);
			y = (int)(Math.random()*numCasillas);
		}
	}
	
	public int getCasillaByPX(int pixel){
		int tamanyoM = (int)(dimension*(1f-PROPORCION_CASILLAS)/2);
		int tamanyoC = (int)(dimension*PROPORCION_CASILLAS / numCasillas);
		// Integer division truncates toward zero, so with a 50px margin and 100px tiles, pixel 260
		// maps to cell 2 and pixel 30 still maps to 0.
		return (pixel - tamanyoM) / tamanyoC;
	}
	
	public boolean move(int x, int y){
		boolean res = false;
		int xn1 = 0,
			xn2 = 0,
			yn1 = 0,
			yn2 = 0;
		boolean cambio = false;
		// The four neighbours are checked left, right, up, down; both arrays are swapped together
		// so each number stays with its image.
		if(x < numCasillas && y < numCasillas){	
			if((((x-1) >= 0 && intPuzzle[(x-1)][y] == 1))){
				cambio = true;
				xn1 = x;
				xn2 = x-1;
				yn1 = y;
				yn2 = y;
			} else if(((x+1) < numCasillas && intPuzzle[(x+1)][y] == 1)){
				cambio = true;
				xn1 = x;
				xn2 = x+1;
				yn1 = y;
				yn2 = y;
			} else if((((y-1) >= 0) && intPuzzle[x][(y-1)] == 1)){
				cambio = true;
				xn1 = x;
				xn2 = x;
				yn1 = y-1;
				yn2 = y;
			} else if(((y+1) < numCasillas && intPuzzle[x][(y+1)] == 1)){
				cambio = true;
				xn1 = x;
				xn2 = x;
				yn1 = y+1;
				yn2 = y;
			}
			if(cambio){
				int intTemp = intPuzzle[xn1][yn1];
				intPuzzle[xn1][yn1] = intPuzzle[xn2][yn2];
				intPuzzle[xn2][yn2] = intTemp;
				Drawable temp = puzzle[xn1][yn1];
				puzzle[xn1][yn1] = puzzle[xn2][yn2];
				puzzle[xn2][yn2] = temp;
				res = true;
			}
		}
		return res;
	} 
	
	
 
/**
 * Scans row by row, as construir numbered the tiles, stopping at the first mismatch; the result is
 * cached for getCorrecto.
 */
public boolean comprobar(){
	boolean res = true;
	int y = 0;
	int x = 0;
	int num = 0;
	
	while(res && y < numCasillas){
		while(res && x < numCasillas){

			num++;
			if(intPuzzle[x][y] == num)
				res = true;
			else
				res = false;
			
			x++;
		}
		x=0;
		y++;
	}
	correcto = res;
	return correcto;
}

@Override
public boolean onTouchEvent(MotionEvent event) {
	return super.onTouchEvent(event);
}


private void toastMessage(CharSequence msg){
	Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
}
	
public boolean getCorrecto(){
	return correcto;
}


public double getProporcion() {
	return PROPORCION_CASILLAS;
}
	
/**
 * onDraw dereferences these drawables, so the view must not be drawn again until construir
 * rebuilds them; System.gc is only a request.
 */
public void cleanMemory(){
	int y = 0;
	int x = 0;

	while(y < numCasillas){
		while(x < numCasillas){
			puzzle[x][y] = null;
			x++;
		}
		x=0;
		y++;
	}
	
	System.gc();
}

private void freeBitmap(Bitmap b){
	if(b != null)
		b.recycle();
}

}
