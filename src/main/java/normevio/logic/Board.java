package normevio.logic;

public class Board {
	private int width; // board size without border
	private int height;
	private int capacity; // allocated slots in xs/ys/kinds

	public int[] xs; // sheep positions on the doubled grid, border removed
	public int[] ys;
	public int[] kinds; // sheep kind, 0 or 1
	public byte[] cells; // row-major, width*height, interior only

	/**
	 * Reads -2 after a level start until a cursor is set.
	 */
	public int cursorX; // board-origin cursor
	public int cursorY;
	public int side; // stroke axis: 0 = horizontal, 1 = vertical
	public boolean inBounds; // false when the cursor is on the perimeter or out

	public int moves; // moves the player has left
	public int turn; // simulation ticks elapsed
	public int target; // score to reach

	public Board(int width, int height) {
		this.width = width;
		this.height = height;
		this.cells = new byte[width * height];
		// xs/ys/kinds are allocated by ensureCapacity
	}

	/**
	 * Capacity is set even when it shrinks, but the arrays keep their length: growing to 8 then
	 * asking for 6 leaves 8 slots and reports 6.
	 */
	public void ensureCapacity(int capacity) {
		// the arrays are only reallocated when more slots are needed
		if (capacity > this.capacity) {
			this.xs = new int[capacity];
			this.ys = new int[capacity];
			this.kinds = new int[capacity];
		}
		this.capacity = capacity;
	}
	
	public int getCapacity(){
		return capacity;
	}

}
