/*
 * Drives the Puzzle activity under Robolectric and checks the board it shows. start builds the
 * activity and takes the VistaTablero from the content view, tile and margin rebuild the cell
 * geometry, and tap turns a column and row into the pixel where that cell is drawn. nextStarted
 * pops started intents in order, so a test must drain the Splash intent before it reads a later
 * one. Reflection reads private board fields to check the shuffle and the cleanup.
 */
package com.evriren.dragonballpuzzle;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	private ActivityController<Puzzle> controller;
	private Puzzle puzzle;
	private VistaTablero board;
	private int dimension;

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(Puzzle.class, intent).setup();
		puzzle = controller.get();
		board = (VistaTablero) ((ViewGroup) puzzle.findViewById(android.R.id.content)).getChildAt(0);
		dimension = puzzle.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Always looks the field up on VistaTablero, whatever the owner.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = VistaTablero.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Assumes a proportion of 0.8 and three columns; at width 480, 480 * 0.8f / 3 gives 128.
	 */
	private int tile() {
		return (int) (dimension * 0.8f / 3);
	}

	/**
	 * Must truncate the same way as the margin in Puzzle.mover, or taps land one pixel off.
	 */
	private int margin() {
		return (int) (dimension * (1f - 0.8f) / 2);
	}

	/** Touches down at a point of the board, as a finger does. */
	private void touch(int x, int y) {
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Taps the middle of a cell where onDraw draws it. */
	private void tap(int column, int row) {
		// Only x gets the margin, because rows are drawn from the top; mover adds the margin back
		// to y. At width 480, tap(0, 1) touches y = 128 + 64 = 192.
		touch(margin() + column * tile() + tile() / 2, row * tile() + tile() / 2);
	}

	private Intent nextStarted() {
		return shadowOf(puzzle).getNextStartedActivity();
	}

	@Test
	public void startShowsTheSplashOverAShuffledBoard() throws Exception {
		start(new Intent());
		assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());
		// Sorting the flattened grid checks for a permutation of 1 to 9, whatever order the
		// shuffle left.
		int[] numbers = Arrays.stream((int[][]) field(board, "intPuzzle")).flatMapToInt(Arrays::stream).sorted().toArray();
		assertTrue(Arrays.equals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, numbers));
		assertFalse(board.comprobar());
	}

	@Test
	public void aTapBesideTheBlankSlidesTheTileAndCountsAMove() {
		start(new Intent());
		nextStarted();
		// The test expects construir to leave the board solved with the blank at column 0, row 0.
		board.construir(puzzle);
		tap(2, 2);
		assertTrue(board.comprobar());
		tap(0, 1);
		assertFalse(board.comprobar());
		// A y of 3 * tile + 5 maps to row 3, off the board, so no move is made. With tap(2, 2)
		// also not adjacent to the blank, only two of the four touches count and the share intent
		// carries "2".
		touch(margin() + tile() / 2, 3 * tile() + 5);
		tap(0, 0);
		assertEquals("2", nextStarted().getStringExtra("puzzleMovs"));
	}

	@Test
	public void solvingOpensTheShareScreenWithTheResult() {
		start(new Intent().putExtra("puzzleLevel", 2));
		nextStarted();
		board.construir(puzzle);
		// Moving through the board directly skips mover, so this move is not counted and only the
		// solving tap makes the count "1".
		board.move(0, 1);
		// Idling the paused main looper also advances SystemClock, so the elapsed time divided by
		// 1000 is 5.
		ShadowLooper.idleMainLooper(5, SECONDS);
		tap(0, 0);
		Intent share = nextStarted();
		assertEquals(ShareOnFacebook.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("facebookMessage") != null);
		assertEquals("5", share.getStringExtra("puzzleTime"));
		assertEquals("1", share.getStringExtra("puzzleMovs"));
		assertEquals("2", share.getStringExtra("puzzleLevel"));
	}

	@Test
	public void boardRules() {
		start(new Intent());
		board.construir(puzzle);
		assertFalse(board.move(1, 1));
		assertFalse(board.move(2, 0));
		assertFalse(board.move(0, 0));
		assertTrue(board.move(0, 1));
		assertFalse(board.comprobar());
		assertTrue(board.move(0, 0));
		assertTrue(board.comprobar());

		VistaTablero four = new VistaTablero(puzzle, puzzle.getResources().getDrawable(R.drawable.pic_0), 500, 4);
		// On 500 pixels with four columns, 20 lies inside the left margin and is expected to give
		// column 0 rather than a negative index.
		assertEquals(2, four.getCasillaByPX(260));
		assertEquals(0, four.getCasillaByPX(20));
	}

	private Bitmap draw() {
		Bitmap drawn = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(drawn));
		return drawn;
	}

	private static boolean anyBlue(Bitmap drawn) {
		for (int y = 0; y < drawn.getHeight(); y++) {
			for (int x = 0; x < drawn.getWidth(); x++) {
				if (Color.blue(drawn.getPixel(x, y)) > 100) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void boardSettingsRedrawTheTilesAndDestroyDropsThem() throws Exception {
		start(new Intent());
		board.construir(puzzle);
		Bitmap drawn = draw();
		int middle = tile() / 2;
		int second = margin() + tile() + middle;
		// Cell (0, 0) is the blank after construir, so nothing is drawn there.
		assertEquals(Color.TRANSPARENT, drawn.getPixel(margin() + middle, middle));
		assertEquals(0xFFD32F2F, drawn.getPixel(second, middle));
		assertFalse(anyBlue(drawn));

		board.setTextColor(Color.BLUE);
		assertTrue(anyBlue(draw()));

		Bitmap yellow = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		yellow.eraseColor(Color.YELLOW);
		board.setPicture(new BitmapDrawable(puzzle.getResources(), yellow));
		// tile and margin now follow the halved width, while second keeps the old one; the point
		// (second, 2 * middle) then lies outside the smaller board.
		dimension /= 2;
		board.setDimension(dimension);
		drawn = draw();
		assertEquals(Color.YELLOW, drawn.getPixel(margin() + tile() + tile() / 2, tile() / 2));
		assertEquals(Color.TRANSPARENT, drawn.getPixel(second, 2 * middle));

		// Destroying runs onDestroy, which calls cleanMemory; the test expects every tile in the
		// puzzle grid to be null afterwards.
		controller.destroy();
		for (Object[] column : (Object[][]) field(board, "puzzle")) {
			assertTrue(Arrays.stream(column).allMatch(tile -> tile == null));
		}
	}
}
