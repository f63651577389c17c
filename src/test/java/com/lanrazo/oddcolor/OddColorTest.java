/*
 * Tests the main and game screens of the odd-tile game through Robolectric, driving them only as a
 * player could: stored preferences go in, and button clicks, key presses and touches on the board
 * go in as events. The tests read the board by drawing it into a bitmap and finding the one tile
 * that is not fully opaque. Dialogs are read from ShadowAlertDialog, and the countdown is checked
 * by waiting real time before draining the main looper. Every game made through startGame is kept
 * in games so that stopClocks can end it after each test.
 */
package com.lanrazo.oddcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Native graphics mode makes board.draw put real pixels into the bitmap; look and runs read alpha
 * values and would find nothing without it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OddColorTest {

	/**
	 * Holds only games started through startGame; the game built directly in
	 * closedGameScreenDoesNotEndTheGameLater is destroyed there instead.
	 */
	private final List<GameScreenActivity> games = new ArrayList<>();

	@After
	public void stopClocks() {
		for (GameScreenActivity game : games) {
			// Presses back on each game so that no countdown outlives its test and fires into a
			// later one.
			game.onBackPressed();
		}
	}

	// J1
	@Test
	public void mainScreenShowsSavedBestScore() {
		// Stored with a synchronous commit before setup, because the screen is expected to show
		// the value as soon as it is set up.
		scores().edit().putInt("highScore", 7).commit();
		MainScreenActivity main = Robolectric.setupActivity(MainScreenActivity.class);
		assertEquals("7", text(main.findViewById(R.id.fullscreen_Score)));
	}

	// J2
	@Test
	public void startButtonOpensGameAndClosesMainScreen() {
		MainScreenActivity main = Robolectric.setupActivity(MainScreenActivity.class);
		ArrayList<View> found = new ArrayList<>();
		// Finds the start button by its text resource rather than by id; get(0) fails if no view
		// carries that text.
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.start),
				View.FIND_VIEWS_WITH_TEXT);
		((Button) found.get(0)).performClick();
		assertEquals(GameScreenActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	// J3
	@Test
	public void backOnMainScreenEndsTheApp() {
		MainScreenActivity main = Robolectric.setupActivity(MainScreenActivity.class);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// J4
	@Test
	public void gameScreenOpensWithBannerScoresAndTwoByTwoBoard() {
		scores().edit().putInt("highScore", 4).commit();
		GameScreenActivity game = startGame();
		assertTrue(((LinearLayout) game.findViewById(R.id.adsView)).getChildAt(0) instanceof AdView);
		assertEquals("4", text(game.findViewById(R.id.txtBestScore)));
		// The clock starts at 3, which is why the timeout tests wait 3000 ms.
		assertEquals("3", text(game.findViewById(R.id.lblTime)));
		assertEquals("0", text(game.findViewById(R.id.txtScore)));
		// Element 0 of look is the number of tile columns found in the board's top pixel row.
		assertEquals(2, look(game)[0]);
	}

	// J4 in landscape, where the board area is wider than it is tall.
	@Test
	@Config(qualifiers = "land")
	public void wholeBoardShowsWhenShorterThanWide() {
		// The land qualifier makes the board area wider than tall; two columns must still be found
		// in the drawn pixels.
		assertEquals(2, look(startGame())[0]);
	}

	// J5
	@Test
	public void touchingOddTileGivesWiderBoardHigherOpacityAndPoint() {
		GameScreenActivity game = startGame();
		int[] first = look(game);
		touch(game, first[1], first[2]);
		int[] next = look(game);
		assertEquals(3, next[0]);
		// The alpha of the odd tile rises by 20 per board, from 95 on the first.
		assertEquals(first[5] + 20, next[5]);
		assertEquals("1", text(game.findViewById(R.id.txtScore)));
		assertEquals("3", text(game.findViewById(R.id.lblTime)));
	}

	// J6
	@Test
	public void touchingWrongTileEndsGameAndSavesBeatenBest() {
		GameScreenActivity game = startGame();
		// Scoring one point first means the loss beats the stored default of 0 and must be saved.
		win(game);
		loseOnWrongTile(game);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong Tile", shadowOf(dialog).getTitle());
		assertEquals("Your Score 1", shadowOf(dialog).getMessage());
		assertEquals("Restart", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("Home", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(1, scores().getInt("highScore", 0));
	}

	// J7
	@Test
	public void runningOutOfTimeEndsGame() throws InterruptedException {
		startGame();
		// The wait is in real time, and idle then runs whatever reached the main looper in the
		// meantime; idle alone does not move the clock forward.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Timeout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void closedGameScreenDoesNotEndTheGameLater() throws InterruptedException {
		Robolectric.buildActivity(GameScreenActivity.class).setup().pause().stop().destroy();
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		// Null means no dialog was shown at all during this test, so the destroyed screen's clock
		// never reported a timeout.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// J8: the ad path is taken 2 times in 7, so forty restarts go through both paths.
	@Test
	public void restartStartsNewGameWithRefreshedBest() {
		GameScreenActivity game = startGame();
		win(game);
		// With ads on 2 runs in 7, forty restarts all miss the ad path with odds of (5/7)^40,
		// about 1.4 in a million.
		for (int i = 0; i < 40; i++) {
			loseOnWrongTile(game);
			click(AlertDialog.BUTTON_NEGATIVE);
			assertEquals(2, look(game)[0]);
			assertEquals("0", text(game.findViewById(R.id.txtScore)));
			assertEquals("3", text(game.findViewById(R.id.lblTime)));
			// The best score stays 1 from the first win, because each later loss scores 0 and must
			// not lower it.
			assertEquals("1", text(game.findViewById(R.id.txtBestScore)));
		}
	}

	// J9
	@Test
	public void homeShowsMainScreenWithNewBest() {
		GameScreenActivity game = startGame();
		win(game);
		loseOnWrongTile(game);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertEquals("1", text(mainScreenStartedBy(game).findViewById(R.id.fullscreen_Score)));
	}

	// J10
	@Test
	public void backKeyDuringGameStopsClockAndGoesHome() throws InterruptedException {
		GameScreenActivity game = startGame();
		// The back key goes through onKeyDown here, not onBackPressed as in stopClocks.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		mainScreenStartedBy(game);
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bestScoreIsKeptWhenNotBeaten() {
		scores().edit().putInt("highScore", 5).commit();
		GameScreenActivity game = startGame();
		win(game);
		loseOnWrongTile(game);
		// A score of 1 is below the stored 5, so the stored value must not change.
		assertEquals(5, scores().getInt("highScore", 0));
	}

	@Test
	public void gridStopsAtElevenAndOpacityAtItsMaximum() {
		GameScreenActivity game = startGame();
		// Over 14 boards, the size reaches its cap of 11 at board 9 and alpha reaches 215 at board
		// 6 (95 + 20 × 6), so several boards check each cap holds.
		for (int board = 0; board < 14; board++) {
			int[] seen = look(game);
			assertEquals(Math.min(2 + board, 11), seen[0]);
			assertEquals(Math.min(95 + 20 * board, 215), seen[5]);
			touch(game, seen[1], seen[2]);
		}
	}

	@Test
	public void oddTileLandsOnEveryTile() {
		GameScreenActivity game = startGame();
		for (int size = 2; size <= 3; size++) {
			Set<String> places = new HashSet<>();
			int[] seen = null;
			// Repeated looks with no touch must between them find the odd tile on all size × size
			// tiles; with 9 tiles, the chance of missing one in 300 draws is below 9 × (8/9)^300.
			for (int i = 0; i < 300; i++) {
				seen = look(game);
				places.add(seen[1] + "," + seen[2]);
			}
			assertEquals(size * size, places.size());
			touch(game, seen[1], seen[2]);
		}
	}

	@Test
	public void touchCountsOnOddTileEdgeButNotJustOutsideIt() {
		GameScreenActivity game = startGame();
		int[] seen = look(game);
		// Touches the odd tile's last drawn pixel, bottom right, which must still count as a hit.
		touch(game, seen[3], seen[4]);
		assertEquals("1", text(game.findViewById(R.id.txtScore)));
		seen = look(game);
		// Two pixels past the odd tile's last drawn column must count as a miss and end the game.
		touch(game, seen[3] + 2, seen[4]);
		assertEquals("Wrong Tile", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private GameScreenActivity startGame() {
		// setupActivity runs the lifecycle through resume and makes the views visible, so the
		// board has been measured and laid out before look reads its size.
		GameScreenActivity game = Robolectric.setupActivity(GameScreenActivity.class);
		games.add(game);
		return game;
	}

	private MainScreenActivity mainScreenStartedBy(GameScreenActivity game) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(MainScreenActivity.class.getName(), intent.getComponent().getClassName());
		// The main screen is built from the exact intent the game sent, so any extras it carries
		// reach it.
		return Robolectric.buildActivity(MainScreenActivity.class, intent).setup().get();
	}

	/**
	 * Draws the board as the player sees it and returns {tiles a row, middle x and y of the
	 * odd tile, its last drawn x and y, its alpha, middle x and y of another tile}.
	 */
	private static int[] look(GameScreenActivity game) {
		// Runs pending main-thread work first, such as a new board after a touch, so the drawing
		// reflects the current state.
		shadowOf(Looper.getMainLooper()).idle();
		View board = ((FrameLayout) game.findViewById(R.id.boardView)).getChildAt(0);
		// createBitmap throws if the board has zero width or height, so this needs a laid-out
		// board.
		Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bitmap));
		List<int[]> columns = runs(bitmap, true);
		// Stays all zeros apart from the count if no tile is found with alpha below 255.
		int[] seen = {columns.size(), 0, 0, 0, 0, 0, 0, 0};
		for (int[] row : runs(bitmap, false)) {
			for (int[] column : columns) {
				int x = (column[0] + column[1]) / 2;
				int y = (row[0] + row[1]) / 2;
				int alpha = Color.alpha(bitmap.getPixel(x, y));
				// The odd tile is taken to be the only tile whose centre pixel is not fully
				// opaque; if there were several, the last in row-major order would win.
				if (alpha != 255) {
					// A new array replaces seen but carries over elements 6 and 7, so an opaque
					// tile found before the odd one is kept.
					seen = new int[] {columns.size(), x, y, column[1], row[1], alpha, seen[6], seen[7]};
				} else {
					// Records the last opaque tile found, which loseOnWrongTile then touches.
					seen[6] = x;
					seen[7] = y;
				}
			}
		}
		return seen;
	}

	/** The drawn stretches, {first, last}, along the board's top row or left column. */
	private static List<int[]> runs(Bitmap bitmap, boolean across) {
		List<int[]> runs = new ArrayList<>();
		int length = across ? bitmap.getWidth() : bitmap.getHeight();
		for (int i = 0; i < length; i++) {
			// A pixel counts as drawn when its alpha is not 0; transparent gaps between tiles
			// split the runs.
			boolean drawn = Color.alpha(across ? bitmap.getPixel(i, 0) : bitmap.getPixel(0, i)) != 0;
			// A new run starts unless the last run ended at i - 1; drawn pixels at 0–3 and 6–9
			// give the runs {0,3} and {6,9}.
			if (drawn && (runs.isEmpty() || runs.get(runs.size() - 1)[1] != i - 1)) {
				runs.add(new int[] {i, i});
			} else if (drawn) {
				runs.get(runs.size() - 1)[1] = i;
			}
		}
		return runs;
	}

	private static void touch(GameScreenActivity game, float x, float y) {
		View board = ((FrameLayout) game.findViewById(R.id.boardView)).getChildAt(0);
		// Only ACTION_DOWN is sent, with times and meta state of 0 and no ACTION_UP, so the board
		// must act on the press itself.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static void win(GameScreenActivity game) {
		int[] seen = look(game);
		touch(game, seen[1], seen[2]);
	}

	private static void loseOnWrongTile(GameScreenActivity game) {
		int[] seen = look(game);
		touch(game, seen[6], seen[7]);
	}

	private static void click(int button) {
		// After the click, the main looper is drained so that the restart, or the start of the
		// home screen, has run before the test checks anything.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static SharedPreferences scores() {
		// The file name and the highScore key must match what the app reads and writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("OddColorScore", Context.MODE_PRIVATE);
	}
}
