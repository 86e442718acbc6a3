/*
 * Callbacks through which the engine reports a level's progress, plus queries for whether the
 * level is cleared or out of moves.
 */
package normevio.logic;

public interface GameEvents {
	void reset();

	void setBoardSize(int boardSize);

	void setSheepCount(int sheepCount);

	void setTargetScore(int target);

	void beginMove();

	void beginCapture();

	void onRegionCaptured(int[] counts);

	void setWallCells(int wallCells);

	void setTurn(int turn);

	void setMovesLeft(int movesLeft);

	void endMove();

	boolean isCleared();

	boolean isOutOfMoves();
}
