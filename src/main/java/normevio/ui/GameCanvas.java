package normevio.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import normevio.GameMIDlet;

/**
 * A canvas with full access to all of the device's keys for playing the game.
 *
 */
public class GameCanvas extends FullCanvas implements CommandListener, GameContainer {
	private GameView gameView;
	

	/**
	 * Constructs a new canvas
	 * @param midlet the container midlet
	 */
	public GameCanvas(GameMIDlet midlet) {
		this.gameView = new GameView(this, midlet);
	}
	
	public GameView getGameView() {
		return this.gameView;
	}

	/** {@inheritDoc} */
	public void commandAction(Command command, Displayable displayable) {}
	
	/**
	 * isPaused() means the game is still running, so this label shows only while the timer is
	 * stopped mid-game.
	 */
	private String getRightLabel() {
	
		if (gameView.isPaused())
			return "Cancel Game";
		else if(gameView.isWon() || gameView.isLost())
			return "Exit";
		else
			return "";
	}
	
	private String getLeftLabel() {
	
		if (gameView.isPaused()) 
			return "Continue";
		else if(gameView.isWon())
			return "Next Level";
		else if(gameView.isLost())
			return "New Game";
		else
			return "";
	}
	
	/**
	 * The empty body ignores game over; labels come from the game state when painting.
	 */
	public void onGameOver(boolean won) {
	
		
	}

	/**
	 * Draws the labels and shadows for the soft keys.
	 * @param graphics the graphics object
	 */
	private void drawSoftKeys(Graphics graphics) {

		graphics.setColor(255, 255, 255);
		
		String leftLabel = getLeftLabel();
		
		String rightLabel = getRightLabel();
		
		// Draw the labels in white, offset by one pixel, as the shadow
		graphics.drawString(leftLabel,
			1,
			this.getHeight(),
			Graphics.BOTTOM | Graphics.LEFT
		);
		graphics.drawString(rightLabel,
			this.getWidth(),
			this.getHeight(),
			Graphics.BOTTOM | Graphics.RIGHT
		);

		// draw the labels in black on top
		graphics.setColor(0, 0, 0);
		graphics.drawString(leftLabel,
			0,
			this.getHeight() - 1,
			Graphics.BOTTOM | Graphics.LEFT
		);
		graphics.drawString(rightLabel,
			this.getWidth() - 1,
			this.getHeight() - 1,
			Graphics.BOTTOM | Graphics.RIGHT
		);
				
	}


	// paint the game state
	protected void paint(Graphics graphics) {
		
		gameView.paint(graphics);
		
		// Soft key labels appear only while the timer is stopped, together with the message box.
		if (!gameView.isTimerRunning()) // timer is paused
			drawSoftKeys(graphics);
	}

	// handle a keypress
	protected void keyPressed(int keyCode) {
		handleKeyAction(keyCode, false);
	}

	protected void keyRepeated(int keyCode) {
		handleKeyAction(keyCode, true);
	}
	
	// handle a keypress
	public void handleKeyAction(int keyCode, boolean repeated) {
		
		// While the timer runs, the right soft key pauses and the left soft key does nothing.
		if(gameView.isTimerRunning()) {
			switch (keyCode) {
				case -7: // right soft key
				
					gameView.pause();
					break;
				case -6: // left soft key
						break;

				default: {
					int gameCode = getGameAction(keyCode);
					
					// handle cursor movement
					gameView.moveCursor(keyCode, gameCode, repeated);
				}
			}
		} else { // the game is paused, or completed
			// the game is over
			if (!gameView.isPaused()) {
				switch (keyCode) {
					case -6: // left soft key
						if (gameView.isWon())
							gameView.restart();
						else
							gameView.reset();
							
						gameView.resume();
						break;

					default:
						break;
				}
			} else { // the game is paused
				switch (keyCode) {
					case -6: // left soft key
						gameView.resume();
						break;
					default:
						break;
				}
			}
			// The right soft key exits whenever the timer is stopped, whether paused or ended.
			switch (keyCode) {
				case -7: // right soft key
					// ignore key repeats so a held key does not exit
					if (!repeated)
						gameView.exitGame();
					break;
				default:
					break;
			}
		}
	}

	// called when the canvas is being shown
	protected void showNotify() {
		// nothing for now
	}

	// pause the game when the canvas is being hidden.
	protected void hideNotify() {
		// Stops the clock while the canvas is hidden. The player resumes with the left soft key.
		gameView.pause();
	}
}
