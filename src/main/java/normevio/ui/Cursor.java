/*
 * Keeps a cursor cell on a grid of width columns by height rows, moves it from game-action keys
 * and passes each new position to a SheepEngine. Pressing the opposite direction right after a
 * move picks a side: UP after DOWN or DOWN after UP sets side 1, and LEFT after RIGHT or RIGHT
 * after LEFT sets side 0. This only works while fewer than five tickIdle calls have come since the
 * last key.
 */
package normevio.ui;

import javax.microedition.lcdui.Canvas;

import normevio.logic.SheepEngine;

public class Cursor {
	private int width;
	private int height;
	private int cursorX;
	private int cursorY;
	private int lastKey;
	private int idleTicks;
	
	public Cursor(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void reset(SheepEngine game)
	{
		this.cursorX = width / 2;
		this.cursorY = height / 2;
		this.lastKey = Canvas.KEY_NUM0;
		this.idleTicks = 0;
		
		// The game may be null here, so the cursor can be centred with no engine; handleKey always
		// calls the game.
		if (game != null)
			game.setCursor(this.cursorX, this.cursorY);
	}
	
	public void tickIdle()
	{
		this.idleTicks++;
	}
	
	// handle a keypress by updating the cursor location on the screen
	public boolean handleKey(SheepEngine game, int keyCode, int gameCode) {
						
		boolean changed = false;
		
		
		// forget the last key after a few idle ticks
		if (idleTicks > 4)
			this.lastKey = 0;
		
		switch (keyCode) {
			default: {
									
				switch (gameCode) {
					// MOVE UP
					case Canvas.UP:
						this.cursorY--;
						if (this.lastKey == Canvas.DOWN)
							game.setSide(1);
						changed = true;
						break;
					// MOVE LEFT
					case Canvas.LEFT:
						this.cursorX--;
						if (this.lastKey == Canvas.RIGHT)
							game.setSide(0);
						changed = true;
						break;
					// MOVE RIGHT
					case Canvas.RIGHT:
						this.cursorX++;
						if (this.lastKey == Canvas.LEFT)
							game.setSide(0);
						changed = true;
						break;
					// MOVE DOWN
					case Canvas.DOWN:
						this.cursorY++;
						if (this.lastKey == Canvas.UP)
							game.setSide(1);
						changed = true;
						break;
					case Canvas.FIRE:
						game.beginStroke();
						changed = true;
						break;
					case Canvas.GAME_A:
					case Canvas.GAME_B:
						game.toggleSide();
						changed = true;
						break;
					default:
						break;
				}
				
				// Clamping runs after the move, so the cursor stays within 0..width-1 and
				// 0..height-1; at column 0, LEFT gives -1, which is set back to 0.
				if (this.cursorX < 0) this.cursorX = 0;
				if (this.cursorY < 0) this.cursorY = 0;
				if (this.cursorX >= this.width) this.cursorX = this.width - 1;
				if (this.cursorY >= this.height) this.cursorY = this.height - 1;
				
				// Update the game with the new cursor location
				game.setCursor(this.cursorX, this.cursorY);
				
				this.lastKey = gameCode;
				this.idleTicks = 0;
				return changed;
			}
		}
	}
}
