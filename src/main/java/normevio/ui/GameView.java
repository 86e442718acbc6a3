package normevio.ui;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import normevio.GameMIDlet;
import normevio.logic.Board;
import normevio.logic.SheepEngine;

/**
* Hides the details of running the game, the timer, and dispatching the
* drawing. Canvas simply passes events to this object.
*
*/
public class GameView {
	private final GameMIDlet midlet;
	
	/** The offscreen buffer image that is drawn by the canvas **/
	private final Image buffer;
	/** The lcdui Graphics object for the {@link buffer} **/
	private Graphics bufferGraphics;
	/** The game state object with the game logic **/
	private SheepEngine game;
	/** The object that draws the state to bufferImage **/
	private BoardRenderer renderer;
	/** The object that wraps the game logic to provide a timer **/
	private TickTask timerTask;
	/** The timer object that controls the game clock **/
	private Timer timer;
	/** The object that represents the cursor **/
	private Cursor cursor;
	/** The object that represents the game state **/
	private Board state;
	
	private int width;
	private int height;
	
	/** The number of columns in the board **/
	int cols;
	/** The number of rows in the board **/
	int rows;
	/** The number of ms between clock ticks **/
	int tickInterval;
	
	private Canvas canvas;

	/**
	 * The renderer is built first because its cols and rows size the cursor, engine and board.
	 */
	public GameView(Canvas canvas, GameMIDlet midlet) {
		this.canvas = canvas;
		this.midlet = midlet;
		this.tickInterval = midlet.getSettings().tickInterval;
		width = canvas.getWidth();
		height = canvas.getHeight();
		
		try {
			renderer = new BoardRenderer(width, height, midlet.getSettings());
		} catch (Exception e) {
			throw new Error("Failed to initalize Renderer"+e.getMessage());
		}
		cols = renderer.getCols();
		rows = renderer.getRows();
		cursor = new Cursor(cols, rows);
		
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
		
		game = new SheepEngine(cols, rows,
							midlet.getEvents(),
							midlet.getRules()
							);
		state = new Board(cols, rows);
		
		// Starts paused, so the first paint shows the message box.
		reset();
		this.pause(); // mark the game as paused
	}
	
	public void reset() {
		game.initLevel();
		this.cursor.reset(this.game);
		renderer.reset();
		this.render();
	}
	
	// a game that has ended (won or lost) is replaced by a new one
	public void prepare() {
		if (!game.isRunning())
			reset();
	}
	
	/**
	 * Adds a sheep instead of calling initLevel.
	 */
	public void restart() {
		game.addSheep();
		this.cursor.reset(this.game);
		renderer.reset();
		this.render();
	}
	
	public void exitGame() {
		midlet.showStartScreen();
	}
	
	public boolean isTimerRunning() {
		return timerTask != null;
	}
	
	/**
	 * True while the game is neither won nor lost. Callers pair it with isTimerRunning to mean
	 * paused.
	 */
	public boolean isPaused() {
		return game.isRunning();
	}
	public boolean isLost() {
		return game.isOutOfMoves();
	}
	public boolean isWon() {
		return game.isLevelWon();
	}
	
	private void render() {
		game.exportState(this.state);
		this.renderer.render(this.bufferGraphics, this.state);
	}
	
	// Called by TickTask on every clock tick
	public void tick() {
		// Runs on the Timer thread. Rendering locks buffer, as paint does, so a half-drawn buffer
		// is never shown.
		game.takeTurn();
		synchronized(buffer) {
			// update the game state, and render it to the offscreen buffer
			this.render();
		}
		this.cursor.tickIdle();
		
		// if the player won or lost clear the timer, so the user can adjust
		if (!game.isRunning()) {
			clearTimer();
			((GameContainer)this.canvas).onGameOver(game.isLevelWon());
		}
		
		// request that the canvas draw the offcreen buffer
		canvas.repaint();
	}	
	
	// draw a two-line message box in the center of the screen
	private void drawMessage(Graphics g, String msg, String msg2) {
		// put the string on the screen
		Font f = Font.getDefaultFont();
		g.setFont(f);

		int w = f.stringWidth(msg);
		int w2 = f.stringWidth(msg2);
		if (w2 > w) {
			w = w2;
		}
		int lineHeight = f.getHeight();
		int h = lineHeight * 2;
		w += 4;
		h += 4;
		int nx = (width-w)/2;
		int ny = (this.height-h)/2;

		// draw a box
		g.setColor(64, 64, 64);
		g.fillRect(nx, ny, w, h);

		// draw the text
		g.setColor(255, 255, 255);
		g.drawString(msg, this.width / 2, ny+2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(msg2, this.width / 2, ny+2+lineHeight, Graphics.TOP | Graphics.HCENTER);
	}

	private String getStatusText() {
		// Update the status line
		if (game.isRunning()) {
			return "Paused";
		} else if (game.isLevelWon()) {
			return "You Won!";
		} else if (game.isOutOfMoves()) {
			return "You Lost!";
		} else {
			return "XXX";
		}
	}

	public void paint(Graphics g) {
		synchronized(buffer) {
		g.drawImage(this.buffer, 0, 0, Graphics.LEFT | Graphics.TOP );
	
		
		if (!isTimerRunning()) { // timer is paused
			String status = this.getStatusText();
						
			String msg2 = "Sheep Count: "+game.getSheepCount();
		
			drawMessage(g, status, msg2);
		}
		}
		
		
	}
	
	
	// handle a keypress by updating the cursor location on the screen
	public void moveCursor(int keyCode, int gameCode, boolean repeated) {
		this.cursor.handleKey(game, keyCode, gameCode);
	}
	
	/**
	* Pause the game.
	*/
	public void pause() {
		// Only stops the clock; game state is left unchanged.
		stopTimer();

		canvas.repaint();
	}

	/**
	* Resume the game.
	* The timer is only started if the game is still running.
	*/
	public void resume() {
		if(game.isRunning())
			startTimer();
		
		canvas.repaint();
	}
	
	// set a timer task to handle the game clock ticking
	private void startTimer() {
		// only start a timer if none is running
	
		if (!isTimerRunning()) {
				
				
				this.timerTask = new TickTask(this);
				this.timer = new Timer();
		
				// Fires at once, then every tickInterval ms. A new Timer is created each time
				// because a cancelled Timer cannot schedule again.
				this.timer.scheduleAtFixedRate(
					this.timerTask, 0, this.tickInterval);
		}
	}
	
	// clear any timers that are running
	private void clearTimer() {
		// Safe to call from tick on the timer thread, because cancel inside a running task lets
		// that run finish.
		if (isTimerRunning()) {
			timerTask.stop();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}

	// pause
	private void stopTimer() {
		if (isTimerRunning()) {
			timerTask.stop();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}
}
