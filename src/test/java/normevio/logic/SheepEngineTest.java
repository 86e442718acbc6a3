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
		int[] xs = (int[]) board.xs.clone();
		int moved = 0;
		for (int t = 0; t < 500; t++) {
			engine.takeTurn();
			engine.exportState(board);
			for (int i = 0; i < engine.getSheepCount(); i++) {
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
			int x = n % COLS, y = n % ROWS;
			engine.setCursor(x, y);
			engine.setSide(n % 2);
			engine.beginStroke();
			int moves = engine.getMovesLeft();
			for (int t = 0; t < 2 * (COLS + ROWS) && (t < 2 || strokeShows()); t++)
				engine.takeTurn();
			assertFalse(strokeShows());
			int lost = moves - engine.getMovesLeft();
			assertTrue(lost >= 0 && lost <= 2);
			if (lost > 0)
				erased = true;
			if (lost < 2) {
				// a built end leaves the start cell walled, in a line to the border
				assertEquals(4, board.cells[x + y * COLS]);
				boolean toBorder = true;
				for (int i = 0; i < (n % 2 == 0 ? x : y); i++)
					toBorder &= board.cells[(n % 2 == 0 ? i + y * COLS : x + i * COLS)] == 4;
				boolean otherWay = true;
				for (int i = (n % 2 == 0 ? x : y) + 1; i < (n % 2 == 0 ? COLS : ROWS); i++)
					otherWay &= board.cells[(n % 2 == 0 ? i + y * COLS : x + i * COLS)] == 4;
				assertTrue(toBorder || otherWay);
				built = true;
			}
		}
		assertTrue(erased && built);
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
		assertEquals(rules.startCount + rules.countStep, board.moves);
		assertTrue(board.target > target);
	}
}
