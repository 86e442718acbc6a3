package normevio.logic;

import java.util.Calendar;

/**
 * Sheep move in half-cell steps on a doubled grid; strokes that reach a wall become walls and
 * capture sheep-free regions.
 */
public class SheepEngine {
	private byte[] grid; // cell values: 0 empty, 1/2 stroke ends, 4 wall, 5 sheep
	private int gridWidth; // grid dimensions including border (level size + 2)
	private int gridHeight;
	private int stride; // row length used to index the grid

	private int turnCount; // simulation ticks elapsed
	private int movesLeft; // remaining moves, starts at the sheep count
	private boolean running; // true from level start until the level is won or out of moves

	private int target;

	private int side; // axis of the next stroke: 0 = horizontal, 1 = vertical

	private GameEvents events;
	private LevelRules rules;

	private int cursorX; // grid coordinates (board + 1)
	private int cursorY;

	private int startX;
	private int startY;

	private boolean dragging;
	private int[] strokeEnd = new int[2];

	private int startSide;

	private Sprite[] sheeps;
	private int sheepCount;

	private int[] queue;
	private int queueSize;

	public SheepEngine(int width, int height, GameEvents events, LevelRules rules) {
		/* board dims at +2 (border) */
		this.gridWidth = width + 2;
		this.gridHeight = height + 2;
		this.stride = width + 2;
		this.rules = rules;
		this.events = events;
		this.queue = new int[2 * gridWidth * gridHeight]; // two entries per cell at most
		initLevel();
	}

	public synchronized void initLevel() {

		this.sheepCount = rules.startCount;
		startNewLevel();
	}

	public synchronized void addSheep() { // next level: more sheep
		sheepCount += rules.countStep;
		startNewLevel();
	}

	public synchronized void takeTurn() { // one simulation tick

		// With GameState, the tick is cleared only if resolveStrokes ran a capture with no region
		// mixing both kinds.
		events.beginMove();

		boolean even = turnCount % 2 == 0;

		settleSheep(even); // even turns bounce off walls too, odd turns only off sheep
		if (even) {
			// blocked is only recomputed on even turns, so a sheep flagged here also stands still
			// on the next odd turn.
			flagBlocked();
		}
		advanceSheep(); // blocked sheep stand still
		if (!even) {
			bounceSheep(); // undo overlaps the advance just made
			advanceStroke(); // a started stroke grows one cell each way
		}
		resolveStrokes(); // sheep cut strokes; strokes reaching a wall close
		markStrokeCells();
		turnCount++;
		events.setTurn(turnCount);
		events.setMovesLeft(movesLeft);
		events.endMove();
		if (isOutOfMoves() || isLevelWon()) {
			running = false;
		}

	}

	public synchronized void exportState(Board board) {
		// The sheep count grows every level, so the board arrays must be grown before copying.
		board.ensureCapacity(this.sheepCount); // grow only if needed

		copyPositions(board.xs, board.ys, board.kinds);
		copyCells(board.cells);

		board.cursorX = this.getCursorX(); // board-origin coordinates
		board.cursorY = this.getCursorY();
		board.side = this.side;
		board.inBounds = this.isInsideBoard();
		board.moves = this.getMovesLeft();
		board.target = this.target;
		board.turn = this.turnCount;

	}

	public synchronized void toggleSide() {
		side = 1 - side;
	}

	public synchronized void setSide(int side) {
		this.side = side;
	}

	public synchronized void setCursor(int cursorX, int cursorY) {
		this.cursorX = cursorX + 1;
		this.cursorY = cursorY + 1;
	}

	public synchronized int getCursorX() {
		return cursorX - 1;
	}

	public synchronized int getCursorY() {
		return cursorY - 1;
	}

	public synchronized void beginStroke() {
		/* the cursor must be inside board */
		if (!isInsideBoard()) {
			return;
		}
		if (grid[cursorX + cursorY * stride] == 4) { // no stroke starts on a wall
			return;
		}
		if (strokeEnd[0] >= 0 || strokeEnd[1] >= 0) { // a stroke is already under way
			return;
		}
		startX = cursorX;
		startY = cursorY;
		// The axis is captured now, so toggling side later does not bend this stroke.
		startSide = side;
		dragging = true; // the stroke starts on the next odd turn
	}

	public synchronized int getSheepCount() {
		return sheepCount;
	}

	public synchronized int getMovesLeft() {
		return movesLeft;
	}

	public synchronized boolean isLevelWon() {
		return events.isCleared() && !isOutOfMoves();
	}

	public synchronized boolean isOutOfMoves() {
		return events.isOutOfMoves();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/*
	 * private helpers, called with the lock held
	 */
	private void startNewLevel() {
		// The latches clear first, the grid is rebuilt before sheep are placed on it, and moves
		// and target depend on the new count.
		events.reset();
		buildBorder();
		resetStroke();
		spawnSheep(sheepCount);
		resetCursor();
		turnCount = 0;
		// Level 1 allows 4 cuts; the fourth brings moves to zero and ends the level.
		movesLeft = sheepCount;
		running = true;
		target = rules.scoreFor(sheepCount);
		events.setTargetScore(target);
		events.setSheepCount(sheepCount);
		events.setBoardSize((gridWidth - 2) * (gridHeight - 2));
	}

	private void buildBorder() { // allocate the grid, seal the perimeter
		grid = new byte[gridWidth * gridHeight];
		for (int x = 0; x < gridWidth; x++) {
			grid[x] = 4; // top
			grid[x + (gridHeight - 1) * stride] = 4; // bottom
		}
		for (int y = 0; y < gridHeight; y++) {
			grid[y * gridWidth] = 4; // left
			grid[(gridWidth - 1) + y * stride] = 4; // right
		}
	}

	private boolean isBlocked(int x, int y, boolean includeWalls) {
		byte c = grid[x + y * stride];
		// Stroke cells (1 and 2) never block, so sheep run into strokes and cut them.
		return includeWalls ? (c == 4 || c == 5) : (c == 5);
	}

	private void resetCursor() {
		// -1 lies outside the border, so no stroke can start until setCursor is called.
		cursorX = -1;
		cursorY = -1;
		side = 0;
	}

	private boolean isInsideBoard() {
		return cursorX > 0 && cursorX < gridWidth - 1 && cursorY > 0 && cursorY < gridHeight - 1;
	}

	private void copyPositions(int[] xs, int[] ys, int[] kinds) {
		for (int i = 0; i < this.sheepCount; i++) {
			xs[i] = this.sheeps[i].gridX - 2; // doubled grid minus the border
			ys[i] = this.sheeps[i].gridY - 2;
			kinds[i] = this.sheeps[i].kind;
		}
	}

	private void copyCells(byte[] cells) {
		for (int x = 0; x < gridWidth - 2; x++)
			for (int y = 0; y < gridHeight - 2; y++) {
				byte cell = grid[(x + 1) + (y + 1) * stride];
				if (cell == 5) {
					cell = 0; // sheep are exported separately
				}
				cells[x + y * (stride - 2)] = cell;
			}
	}

	/*
	 * No stroke in progress.
	 */
	private void resetStroke() {
		dragging = false;
		strokeEnd[0] = -1;
		strokeEnd[1] = -1;
	}

	/*
	 * Grid index of the cell at that distance from the stroke start, forward for
	 * end 0 and backward for end 1.
	 */
	private int cellAlong(int end, int distance) {
		int x = startX;
		int y = startY;
		if (startSide == 0) { // horizontal stroke
			// Example: a horizontal stroke from (5, 3) with stride 12 gives cellAlong(1, 2) = (3,
			// 3), index 39.
			x = x + (distance * (1 - (2 * end)));
		} else { // vertical stroke
			y = y + (distance * (1 - (2 * end)));
		}
		return x + stride * y;
	}

	private void advanceStroke() {
		// A new stroke appears with both ends on the start cell; after that each live end grows
		// one cell per call.
		if (strokeEnd[0] < 0 && strokeEnd[1] < 0 && dragging) {
			strokeEnd[0] = 0;
			strokeEnd[1] = 0;
		} else
			for (int i = 0; i < 2; i++)
				if (strokeEnd[i] >= 0)
					strokeEnd[i]++;
		dragging = false;
	}

	/*
	 * A sheep cut this end of the stroke: erase its cells and lose a move.
	 */
	private void eraseStroke(int end) {
		// Distance 0 is the start cell shared by both ends, so erasing one end also clears it.
		for (int a = 0; a <= strokeEnd[end]; a++)
			if (grid[cellAlong(end, a)] != 4 && grid[cellAlong(end, a)] != 5)
				grid[cellAlong(end, a)] = 0;
		strokeEnd[end] = -1;
		movesLeft--;
	}

	private void fillStroke(int end) {

		for (int a = 0; a <= strokeEnd[end]; a++) {
			grid[cellAlong(end, a)] = 4;
		}
		strokeEnd[end] = -1;
	}

	private void settleSheep(boolean walls) { // up to 3 bounce rounds
		// Repeats while any sheep bounced, since a flipped direction can be blocked too; moveSheep
		// runs before the bound check, so up to four rounds run.
		for (int rounds = 0; moveSheep(walls) && rounds < 3; rounds++)
			;
	}

	private boolean moveSheep(boolean walls) { // one bounce round
		boolean any = false;
		for (int i = 0; i < sheepCount; i++) {

			Sprite s = sheeps[i];
			boolean hit = false;
			if (isBlocked(s.cellX + s.dx, s.cellY, walls)) {
				s.dx = -s.dx; // bounce x
				hit = true;
			}
			if (isBlocked(s.cellX, s.cellY + s.dy, walls)) { // bounce y
				s.dy = -s.dy;
				hit = true;
			}
			if (isBlocked(s.cellX + s.dx, s.cellY + s.dy, walls)) { // bounce corner
				s.dx = -s.dx;
				s.dy = -s.dy;
				hit = true;
			}
			any |= hit;
		}
		return any;
	}

	private void flagBlocked() {
		for (int i = 0; i < sheepCount; i++) {
			Sprite s = sheeps[i];
			s.blocked = isBlocked(s.cellX + s.dx, s.cellY, true) || isBlocked(s.cellX, s.cellY + s.dy, true)
					|| isBlocked(s.cellX + s.dx, s.cellY + s.dy, true);
		}
	}

	private void clearSheepCells() {
		for (int i = 0; i < sheepCount; i++) {
			grid[sheeps[i].indexFor(stride)] = 0;
		}
	}

	private void advanceSheep() {
		for (int i = 0; i < sheepCount; i++) {

			grid[sheeps[i].indexFor(stride)] = 0; // lift the sheep off its old cell

			if (!sheeps[i].blocked) {
				sheeps[i].advance();
			}
			grid[sheeps[i].indexFor(stride)] = 5;
		}
	}

	private void bounceSheep() { // step back sheep that landed on another sheep
		// All sheep cells are cleared first; a cell already 5 when a sheep reaches it was
		// re-marked by an earlier sheep in this loop.
		clearSheepCells();
		for (int i = 0; i < sheepCount; i++) {
			Sprite s = sheeps[i];
			int idx = s.indexFor(stride);

			if (grid[idx] == 5) {
				// Below 4 means the cell behind is neither wall nor sheep; the sheep steps back
				// one whole cell (2 doubled units) and reverses.
				if (grid[idx - s.dx] < 4) {
					s.gridX -= 2 * s.dx;
					s.dx = -s.dx;
				}
				if (grid[idx - stride * s.dy] < 4) {
					s.gridY -= 2 * s.dy;
					s.dy = -s.dy;
				}
				if (grid[idx - s.dx - stride * s.dy] < 4) {
					s.gridX -= 2 * s.dx;
					s.dx = -s.dx; // flip the other axis too for a corner
					s.gridY -= 2 * s.dy;
					s.dy = -s.dy;
				}
				// keep the sheep inside the grid
				if (s.gridX < 1) {
					s.gridX += 2;
				}
				if (s.gridY < 1) {
					s.gridY += 2;
				}

				if (s.gridX >= 2 * (gridWidth - 1)) {
					s.gridX -= 2;
				}
				if (s.gridY >= 2 * (gridHeight - 1)) {
					s.gridY -= 2;
				}
				s.updateCell();
			}
			grid[s.indexFor(stride)] = 5;
		}
	}

	// scan the row left and right of a cell, queue the rows above and below
	private void floodRegion(int currentCell, int[] counts) {

		for (int axis = 0; axis < 2; axis++) {
			int direction = 1 - 2 * axis; // 0 = right, 1 = left
			int idx = currentCell - axis;

			// 16 marks a visited cell; the border walls make both scans stop.
			while ((grid[idx] & 16) == 0) {
				if (grid[idx] == 4) {
					break; // hit a wall
				}

				if (queueSize >= queue.length - 1) {
					break;
				}
				
				grid[idx] |= 16; // visited
				if ((grid[idx] & 15) == 5) {
					// After marking, a sheep cell holds 21 for kind 0 or 53 for kind 1, and
					// dividing by 32 gives the kind.
					counts[grid[idx] / 32]++; // bit 5 holds the sheep kind
				}

				queue[queueSize++] = idx + stride; // row below
				queue[queueSize++] = idx - stride; // row above
				idx = idx + direction;
			}
		}

		int keep = 0;
		for (int j = 0; j < queueSize; j++) { // compact: unvisited open cells to the front
			if ((grid[queue[j]] & 16) == 0 && grid[queue[j]] != 4) {
				queue[keep++] = queue[j];
			}
		}
		queueSize = keep;
	}

	private void floodAll(int[] counts) {
		while (queueSize > 0) {
			queueSize--; // pop
			floodRegion(queue[queueSize], counts);
		}
	}

	// regions without sheep become walls
	private void captureRegions() {
		queueSize = 0;
		for (int i = 0; i < sheepCount; i++) {
			/* stamp the sheep kind into bit 5 of its cell */
			int idx = sheeps[i].cellX + sheeps[i].cellY * stride;
			grid[idx] |= 32 * sheeps[i].kind;
		}

		int[] counts = new int[2]; // sheep of each kind in the region

		events.beginCapture();
		for (int i = 0; i < sheepCount; i++) {
			int idx = sheeps[i].cellX + sheeps[i].cellY * stride;

			// A sheep in a region already flooded by an earlier sheep yields counts {0, 0}, which
			// never counts as mixed.
			queue[queueSize++] = idx;

			counts[0] = 0;
			counts[1] = 0;
			floodAll(counts);

			events.onRegionCaptured(counts);

		}
		/*
		 * unvisited interior cells become walls; clear the marks and count the walls
		 */
		int wallCells = 0;
		for (int x = 1; x < gridWidth - 1; x++) {
			for (int y = 1; y < gridHeight - 1; y++) {
				int idx = x + y * stride;
				if ((grid[idx] & 16) == 0)
					grid[idx] = 4; // unvisited = captured
				grid[idx] &= 15; // drop the visited mark and the kind stamp
				if (grid[idx] == 4)
					wallCells++;
			}
		}
		events.setWallCells(wallCells);
	}

	private void markStrokeCells() { // stroke ends show as 1 and 2
		for (int end = 0; end < 2; end++) {
			if (strokeEnd[end] >= 0) {
				// Earlier tip cells keep their mark, so the drawn line stays as 1s and 2s; the
				// start cell ends up 2.
				grid[cellAlong(end, strokeEnd[end])] = (byte) (1 + end);
			}
		}
	}

	/*
	 * A sheep touching a stroke end erases it; an end that reaches a wall is
	 * filled and closes regions.
	 */
	private void resolveStrokes() {
		boolean s0 = false, s1 = false;
		for (int i = 0; i < sheepCount; i++) {
			Sprite s = sheeps[i];
			int across = 0, along = 0;
			if (startSide == 0) {
				across = s.gridY - startY * 2;
				along = s.gridX - startX * 2;
			} else {
				across = s.gridX - startX * 2;
				along = s.gridY - startY * 2;
			}
			// Within one doubled unit of the stroke's line; for end 0 with strokeEnd[0] = 3, along
			// 0 to 7 covers cells 0 to 3.
			if (across < 2 && across > -2) {
				if (strokeEnd[0] >= 0 && along >= 0 && along < strokeEnd[0] * 2 + 2) {
					s0 = true;
				}
				if (strokeEnd[1] >= 0 && along <= 0 && along > -strokeEnd[1] * 2 - 2) {
					s1 = true;
				}
			}
		}
		if (s0)
			eraseStroke(0);
		if (s1)
			eraseStroke(1);
		// Passes run end 0, end 1, end 0: the capture after filling end 1 can turn the cell past
		// end 0 into a wall.
		for (int r = 0; r < 3; r++) {
			int d = r % 2;
			if (strokeEnd[d] >= 0 && grid[cellAlong(d, strokeEnd[d] + 1)] == 4) {
				fillStroke(d);
				captureRegions();
			}
		}
	}

	private void spawnSheep(int count) {
		this.sheepCount = count;
		this.sheeps = new Sprite[count];

		// pseudo-random start positions seeded from the clock
		long seed = Calendar.getInstance().getTime().hashCode();
		for (int i = 0; i < count; i++) {

			Sprite sp = new Sprite(this);
			sheeps[i] = sp;

			int offset = (int) (seed % 600L);

			// Retries with the next offset until the cell holds no sheep; the fresh grid holds
			// only the border and earlier sheep.
			do {
				int value = (int) seed % 3392 + offset;

				if (value < 0)
					value = -value;

				sp.gridX = value / 49 % (gridWidth - 2) * 2 + 2;
				sp.gridY = value % (gridHeight - 2) * 2 + 2;
				
				sp.updateCell();
				offset++;
			} while (grid[sp.cellX + (sp.cellY * stride)] == 5);
			grid[sp.cellX + (sp.cellY * stride)] = 5;
			// Kinds alternate; sheep 0 gets dx -1, dy -1, sheep 1 gets dx 1, dy 1, sheep 3 gets dx
			// 1, dy -1.
			sp.kind = i % 2;
			sp.dx = 1;
			if ((i % 2) == 0)
				sp.dx = -1;
			sp.dy = 1;
			if ((i % 3) == 0)
				sp.dy = -1;

			seed = (seed * 1231231L + i * 17) % 45454234521234L >> 8;
		}
	}

}
