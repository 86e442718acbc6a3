package normevio.logic;

public class GameState implements GameEvents {

	/**
	 * outOfMoves latches until reset; playing is set again by every beginMove, so reset need not
	 * clear it.
	 */
	private boolean playing, settled, outOfMoves;

	public void reset() {
		settled = false;
		outOfMoves = false;
	}

	public void setBoardSize(int boardSize) {
	}

	public void setSheepCount(int sheepCount) {
	}

	public void setTargetScore(int target) {
	}

	/**
	 * Each tick starts unsorted, so a tick without a capture never counts as cleared.
	 */
	public void beginMove() {
		playing = true;
	}

	public void beginCapture() {
		playing = false;
	}

	public void onRegionCaptured(int[] counts) {
		// a region holding both kinds of sheep is not sorted yet
		if (counts[0] != 0 && counts[1] != 0)
			playing = true;
	}

	public void setWallCells(int wallCells) {
	}

	public void setTurn(int turn) {
	}

	public void setMovesLeft(int movesLeft) {
		if (movesLeft <= 0)
			outOfMoves = true;
	}

	public void endMove() {
		// cleared when this move ran a capture and no region mixed both kinds
		settled = !playing;
	}

	public boolean isCleared() {
		return settled;
	}

	public boolean isOutOfMoves() {
		return outOfMoves;
	}

}
