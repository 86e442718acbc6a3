/*
 * Lets a canvas hand out its game view and be told when a game ends.
 */
package normevio.ui;

public interface GameContainer {
	public GameView getGameView();
	public void onGameOver(boolean didWin);
}
