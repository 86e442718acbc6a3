/*
 * Each test launches the game in the headless host, waits for a new GameMIDlet to become current
 * and for its first screen to show, then works through the MIDlet's own calls. start() resumes
 * play, waits for the canvas and reads the view's private engine by reflection so tests can
 * inspect it. Keys go through the canvas's handler with real codes, and ticks are called directly,
 * so turns advance on the test thread as well as on the clock's. state() copies the engine into
 * one shared Board, and each later call overwrites what an earlier one returned.
 */
package normevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import normevio.logic.Board;
import normevio.logic.SheepEngine;
import normevio.ui.GameCanvas;
import normevio.ui.GameView;
import normevio.ui.StartScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host and drives it through the
 * start screen's calls, the canvas's keys and single clock ticks.
 */
public class GameMIDletTest {
	/**
	 * Soft key codes as the full-screen canvas receives them: the left key continues or starts a
	 * level, and the right key pauses, or on a paused game returns to the start screen.
	 */
	private static final int LEFT_SOFT = -6;
	private static final int RIGHT_SOFT = -7;

	private GameMIDlet midlet;
	private GameCanvas canvas;
	private GameView view;
	private SheepEngine game;
	/**
	 * Sized like the game's board and reused by every state() call, so read its fields before the
	 * next call.
	 */
	private final Board board = new Board(17, 21);
	/**
	 * Unseeded, so each run presses a different key sequence.
	 */
	private final Random random = new Random();

	@Before
	public void launch() throws Exception {
		// Remembering the MIDlet from the previous test keeps the loop from accepting it as the
		// new one; the wait is at most 200 × 25 ms = 5 s.
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--usesystemclassloader", "normevio.GameMIDlet" });
		for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == before
				|| !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet)); i++)
			Thread.sleep(25);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// With null as the old screen, this waits until any screen is current.
		waitForScreen(null);
	}

	@After
	public void close() {
		// Pausing ends the clock's thread, so it does not keep ticking into the next test.
		if (view != null)
			view.pause();
	}

	private Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	// the host switches screens on its own thread
	private Displayable waitForScreen(Displayable old) throws InterruptedException {
		// Waits at most about 2 s and then returns whatever is current, so a screen that never
		// changed makes the caller's cast or instanceof check fail.
		for (int i = 0; i < 200 && current() == old; i++)
			Thread.sleep(10);
		return current();
	}

	private void start() throws Exception {
		Displayable old = current();
		midlet.resumeGame();
		canvas = (GameCanvas) waitForScreen(old);
		view = canvas.getGameView();
		// The field name must match GameView's private field, or getDeclaredField throws and every
		// test that calls start() fails.
		Field f = GameView.class.getDeclaredField("game");
		f.setAccessible(true);
		game = (SheepEngine) f.get(view);
	}

	private void press(int gameAction) {
		// Translates the game action into the canvas's key code, so it passes through the same
		// pause filtering as a real key press.
		canvas.handleKeyAction(canvas.getKeyCode(gameAction), false);
	}

	private Board state() {
		game.exportState(board);
		return board;
	}

	// plays with the clock running, adding single ticks, until the level ends;
	// a level that ends the other way is followed by the left soft key's level
	private void playUntilOver(boolean toWin) {
		// Capped at 400000 rounds; the left soft key continues whenever the clock has stopped,
		// whether from a pause or from a level that ended the other way.
		for (int i = 0; i < 400000 && !(toWin ? view.isWon() : view.isLost()); i++) {
			if (!view.isTimerRunning())
				canvas.handleKeyAction(LEFT_SOFT, false);
			press(new int[] { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE }[random.nextInt(5)]);
			view.tick();
		}
	}

	@Test
	public void launchShowsStartScreen() {
		assertTrue(current() instanceof StartScreen);
	}

	@Test
	public void startShowsBoardAndRunsClock() throws Exception {
		start();
		assertTrue(view.isTimerRunning());
		assertEquals(midlet.getRules().startCount, game.getSheepCount());
		// Waits up to 100 × 20 ms for the clock thread alone to advance a turn.
		for (int i = 0; i < 100 && state().turn == 0; i++)
			Thread.sleep(20);
		assertTrue(state().turn > 0);
	}

	@Test
	public void exitEndsMidlet() throws Exception {
		midlet.quit();
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(10);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void pauseAndContinue() throws Exception {
		start();
		canvas.handleKeyAction(RIGHT_SOFT, false);
		assertFalse(view.isTimerRunning());
		assertTrue(view.isPaused());
		canvas.handleKeyAction(LEFT_SOFT, false);
		assertTrue(view.isTimerRunning());
		midlet.pauseApp();
		assertFalse(view.isTimerRunning());
		// Baseline taken with the clock stopped; five resume and pause cycles each start and end a
		// clock thread, and the count must fall back to it within about 1 s.
		int threads = Thread.activeCount();
		for (int i = 0; i < 5; i++) { // each pause ends its clock's thread
			canvas.handleKeyAction(LEFT_SOFT, false);
			canvas.handleKeyAction(RIGHT_SOFT, false);
		}
		for (int i = 0; i < 100 && Thread.activeCount() > threads; i++)
			Thread.sleep(10);
		assertTrue(Thread.activeCount() <= threads);
	}

	@Test
	public void cancelGameThenStartResumesIt() throws Exception {
		start();
		canvas.handleKeyAction(RIGHT_SOFT, false);
		// These ticks run while the game is paused, and the turn read afterwards is the floor for
		// the resumed game.
		for (int i = 0; i < 50; i++)
			view.tick();
		int turn = state().turn;
		canvas.handleKeyAction(RIGHT_SOFT, false);
		assertTrue(waitForScreen(canvas) instanceof StartScreen);
		start();
		assertTrue(view.isTimerRunning());
		assertTrue(state().turn >= turn);
	}

	@Test
	public void arrowsMoveCursorAndPickStroke() throws Exception {
		start();
		// Thirty presses exceed the 17 columns, so the cursor must stop at column 0.
		for (int i = 0; i < 30; i++)
			press(Canvas.LEFT);
		assertEquals(0, state().cursorX);
		press(Canvas.RIGHT);
		assertEquals(1, state().cursorX);
		// A vertical key selects side 1, a horizontal key selects side 0, and GAME_A switches from
		// 0 to 1.
		press(Canvas.DOWN);
		press(Canvas.UP);
		assertEquals(1, state().side);
		press(Canvas.RIGHT);
		press(Canvas.LEFT);
		assertEquals(0, state().side);
		press(Canvas.GAME_A);
		assertEquals(1, state().side);
		canvas.handleKeyAction(RIGHT_SOFT, false);
		int moves = state().moves;
		press(Canvas.FIRE); // paused: keys other than the soft keys are ignored
		view.tick();
		view.tick();
		// Cells 1 and 2 mark a stroke in progress; none shows, so FIRE was ignored.
		assertEquals(0, countCells(1) + countCells(2));
		canvas.handleKeyAction(LEFT_SOFT, false);
		press(Canvas.FIRE);
		canvas.handleKeyAction(RIGHT_SOFT, false);
		view.tick();
		view.tick();
		// Either the stroke is still on the board, or a sheep has already erased it and used up a
		// move.
		assertTrue(countCells(1) + countCells(2) > 0 || state().moves < moves);
	}

	private int countCells(int value) {
		int n = 0;
		byte[] cells = state().cells;
		for (int i = 0; i < cells.length; i++)
			if (cells[i] == value)
				n++;
		return n;
	}

	@Test
	public void wonLevelGoesOnWithMoreSheep() throws Exception {
		start();
		playUntilOver(true);
		assertTrue(view.isWon());
		assertFalse(view.isTimerRunning());
		int count = game.getSheepCount();
		canvas.handleKeyAction(LEFT_SOFT, false);
		// A won level keeps the sheep and adds the rules' countStep.
		assertEquals(count + midlet.getRules().countStep, game.getSheepCount());
		assertTrue(view.isTimerRunning());
	}

	@Test
	public void lostLevelStartsAgainFromStartCount() throws Exception {
		start();
		view.restart();
		playUntilOver(false);
		assertTrue(view.isLost());
		assertFalse(view.isTimerRunning());
		canvas.handleKeyAction(LEFT_SOFT, false);
		assertEquals(midlet.getRules().startCount, game.getSheepCount());
		assertTrue(view.isTimerRunning());
	}

	@Test
	public void exitAfterLossThenStartBeginsNewGame() throws Exception {
		start();
		playUntilOver(false);
		canvas.handleKeyAction(RIGHT_SOFT, false);
		assertTrue(waitForScreen(canvas) instanceof StartScreen);
		start();
		assertTrue(game.isRunning());
		// A new game starts with moves equal to the rules' startCount.
		assertEquals(midlet.getRules().startCount, state().moves);
		assertTrue(view.isTimerRunning());
	}
}
