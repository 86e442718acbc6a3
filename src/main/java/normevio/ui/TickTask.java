package normevio.ui;

import java.util.TimerTask;

/**
 * Simple class to encapsulate a game clock tick
 */
class TickTask extends TimerTask {
	
	private GameView gameView;
	private boolean running;
	
	public TickTask(GameView gameView)
	{
		this.gameView = gameView;
	}
	
	// When the timer reaches the time, this is called
	public void run() {
			this.running = true;
			
			this.gameView.tick();
			
			this.running = false;

	}
	
	/**
	 * cancel stops future runs. A run already executing has read gameView before it is cleared.
	 */
	public void stop()
	{
		this.cancel();
		this.gameView = null;
	}
}
