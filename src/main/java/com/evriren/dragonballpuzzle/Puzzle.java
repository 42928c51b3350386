package com.evriren.dragonballpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * The launcher: shows the splash over a shuffled board, slides the tapped tile, and opens the share
 * screen once the puzzle is solved.
 */
public class Puzzle extends Activity {

	private VistaTablero tablero;
	private int dimension;
	private int level;
	private int movs;
	private long start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Splash.class));
		level = getIntent().getIntExtra("puzzleLevel", 1);
		dimension = getResources().getDisplayMetrics().widthPixels;
		tablero = new VistaTablero(this, getResources().getDrawable(R.drawable.pic_0), dimension, 3);
		tablero.suffle(level);
		tablero.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mover((int) event.getX(), (int) event.getY());
				}
				return true;
			}
		});
		setContentView(tablero);
		start = SystemClock.elapsedRealtime();
	}

	/**
	 * getCasillaByPX takes the side margin off every pixel, while onDraw draws the rows from the top
	 * with no margin, so y gets the margin added first.
	 */
	private void mover(int x, int y) {
		int margen = (int) (dimension * (1 - tablero.getProporcion()) / 2);
		if (tablero.move(tablero.getCasillaByPX(x), tablero.getCasillaByPX(y + margen))) {
			movs++;
			if (tablero.comprobar()) {
				Intent share = new Intent(this, ShareOnFacebook.class);
				share.putExtra("facebookMessage", "I solved the picture puzzle!");
				share.putExtra("puzzleTime", String.valueOf((SystemClock.elapsedRealtime() - start) / 1000));
				share.putExtra("puzzleMovs", String.valueOf(movs));
				share.putExtra("puzzleLevel", String.valueOf(level));
				startActivity(share);
			}
		}
	}

	@Override
	protected void onDestroy() {
		tablero.cleanMemory();
		super.onDestroy();
	}
}
