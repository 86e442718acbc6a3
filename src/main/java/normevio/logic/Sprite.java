package normevio.logic;

class Sprite {
	/**
	 * Each cell spans two doubled units, so gridX 7 lies in cellX 3.
	 */
	public int gridX; // doubled-grid x
	public int gridY; // doubled-grid y
	public int cellX; // board cell, gridX / 2
	public int cellY;

	public int dx; // direction: 1 or -1, flipped on bounce
	public int dy;

	public boolean blocked;
	public int kind; // sheep kind, 0 or 1

	private final SheepEngine owner;

	Sprite(SheepEngine owner) {
		this.owner = owner;
	}

	public void advance() { // step by dx/dy and refresh the cell
		gridX += dx;
		gridY += dy;
		updateCell();

	}

	public void updateCell() { // doubled grid -> cell
		cellX = gridX / 2;
		cellY = gridY / 2;
	}

	public int indexFor(int stride) { // cell -> grid index
		return cellX + cellY * stride;
	}

}
