package normevio.ui;

import java.util.TimerTask;

/**
 * Simple class to encapsulate a game clock tick
 */
class TickTask extends TimerTask {
	
	private GameView board;
	private boolean running;
	
	public TickTask(GameView board)
	{
		this.board = board;
	}
	
	// When the timer reaches the time, this is called
	public void run() {
			this.running = true;
			
			this.board.tick();
			
			this.running = false;

	}
	
	public void stop()
	{
		this.cancel();
		this.board = null;
	}
}
