/*
 * Drives SheepEngine and GameState directly, without the emulator, on a 17 × 21 board. After each
 * step the engine's state is copied into a Board, and the assertions read that copy. In it, sheep
 * positions use half-cell units, 0 to 2 × (COLS − 1), and cell values 1 and 2 mark a stroke in
 * progress while 4 marks a wall. JUnit builds a fresh engine for each test.
 */
package normevio.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import normevio.GameFactory;

import org.junit.Test;

public class SheepEngineTest {
	private static final int COLS = 17;
	private static final int ROWS = 21;

	private final LevelRules rules = GameFactory.createRules();
	private final SheepEngine engine = new SheepEngine(COLS, ROWS, new GameState(), rules);
	private final Board board = new Board(COLS, ROWS);

	@Test
	public void ticksMoveSheepOnTheBoard() {
		engine.exportState(board);
		// Cloned so later snapshots are compared against a copy that is separate from the board's
		// own arrays.
		int[] xs = (int[]) board.xs.clone();
		int moved = 0;
		for (int t = 0; t < 500; t++) {
			engine.takeTurn();
			engine.exportState(board);
			for (int i = 0; i < engine.getSheepCount(); i++) {
				// A sheep moves at most one half-step in x per turn and stays within 0..32 for 17
				// columns.
				assertTrue(Math.abs(board.xs[i] - xs[i]) <= 1);
				assertTrue(board.xs[i] >= 0 && board.xs[i] <= 2 * (COLS - 1));
				assertTrue(board.ys[i] >= 0 && board.ys[i] <= 2 * (ROWS - 1));
				if (board.xs[i] != xs[i])
					moved++;
				xs[i] = board.xs[i];
			}
		}
		assertTrue(moved > 0);
		assertEquals(500, board.turn);
	}

	@Test
	public void strokeEndsErasedOrAsWall() {
		boolean erased = false, built = false;
		for (int n = 0; n < 200 && !(erased && built); n++) {
			engine.initLevel();
			int x = 1 + n % (COLS - 2), y = 1 + n % (ROWS - 2); // off the border
			// Side 0 draws along x, side 1 along y; for example, n = 20 gives x = 6, y = 2 and a
			// horizontal stroke.
			int side = n % 2, dx = 1 - side, dy = side;
			engine.setCursor(x, y);
			engine.setSide(side);
			engine.beginStroke();
			int moves = engine.getMovesLeft();
			// Runs at least two turns, then until no stroke cell remains, capped at 2 × (17 + 21)
			// = 76 turns.
			for (int t = 0; t < 2 * (COLS + ROWS) && (t < 2 || strokeShows()); t++)
				engine.takeTurn();
			assertFalse(strokeShows());
			int lost = moves - engine.getMovesLeft();
			// Each of the stroke's two ends costs at most one move when erased.
			assertTrue(lost >= 0 && lost <= 2);
			erased |= lost > 0;
			if (lost < 2) {
				// a built end leaves a line of wall from the start cell to the border
				assertTrue(isWall(x, y));
				boolean back = true, forward = true;
				for (int cx = x - dx, cy = y - dy; cx >= 0 && cy >= 0; cx -= dx, cy -= dy)
					back &= isWall(cx, cy);
				for (int cx = x + dx, cy = y + dy; cx < COLS && cy < ROWS; cx += dx, cy += dy)
					forward &= isWall(cx, cy);
				// At least one direction, the built end's, must be wall all the way to the border.
				assertTrue(back || forward);
				built = true;
			}
		}
		assertTrue(erased && built);
	}

	@Test
	public void captureFloodsEveryRegionOfAWideBoard() { // a landscape screen's board
		int cols = 78, rows = 33;
		SheepEngine wide = new SheepEngine(cols, rows, new GameState(), rules);
		Board cells = new Board(cols, rows);
		int built = 0;
		for (int n = 0; n < 40; n++) {
			wide.initLevel();
			// Each pass moves the vertical stroke one column further right, from column 19 to
			// column 58, at the middle row.
			wide.setCursor(cols / 4 + n, rows / 2);
			wide.setSide(1);
			wide.beginStroke();
			for (int t = 0; t < 2 * rows; t++)
				wide.takeTurn();
			if (wide.getMovesLeft() < rules.startCount)
				continue; // a sheep erased an end
			built++;
			wide.exportState(cells);
			// the stroke splits the board: each column is all wall or all open
			for (int x = 0; x < cols; x++)
				for (int y = 1; y < rows; y++)
					assertEquals(cells.cells[x], cells.cells[x + y * cols]);
		}
		assertTrue(built > 0);
	}

	private boolean isWall(int x, int y) {
		// Value 4 is wall in the exported cells.
		return board.cells[x + y * COLS] == 4;
	}

	private boolean strokeShows() {
		engine.exportState(board);
		for (int i = 0; i < board.cells.length; i++)
			if (board.cells[i] == 1 || board.cells[i] == 2)
				return true;
		return false;
	}

	@Test
	public void levelIsClearedOnlyByACaptureWithNoMixedRegion() {
		GameState state = new GameState();
		// A region whose two counts are both nonzero, such as {1, 1}, counts as mixed; {2, 0} and
		// {0, 2} do not.
		state.beginMove();
		state.beginCapture();
		state.onRegionCaptured(new int[] { 2, 0 });
		state.onRegionCaptured(new int[] { 0, 2 });
		state.endMove();
		assertTrue(state.isCleared());

		state.reset();
		state.beginMove();
		state.beginCapture();
		state.onRegionCaptured(new int[] { 2, 0 });
		state.onRegionCaptured(new int[] { 1, 1 });
		state.endMove();
		assertFalse(state.isCleared());

		// A move with no capture never clears the level.
		state.beginMove();
		state.endMove();
		assertFalse(state.isCleared());

		state.setMovesLeft(1);
		assertFalse(state.isOutOfMoves());
		state.setMovesLeft(0);
		assertTrue(state.isOutOfMoves());
	}

	@Test
	public void nextLevelAddsSheepMovesAndTarget() {
		engine.exportState(board);
		int target = board.target;
		assertEquals(rules.startCount, engine.getSheepCount());
		engine.addSheep();
		engine.exportState(board);
		assertEquals(rules.startCount + rules.countStep, engine.getSheepCount());
		// After a level is added, the move count equals the new sheep count.
		assertEquals(rules.startCount + rules.countStep, board.moves);
		assertTrue(board.target > target);
	}
}
