package normevio.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import normevio.logic.Board;

/**
 * Class that draws a board onto a graphics object. Also draws the "border",
 * which includes cursor, sheep,  lives, and turns left.
 * 
 * Only cells that changed since the last draw are redrawn.
 */
class BoardRenderer {
	//  Graphics members
	private Image ballImages[][];
	private Image backgroundImages[];
	private Image wallImages[];
	private Image wallImage;
	private Image cursorImages[];
	private Image lifeImage;
	/** The cell values last drawn, -1 forces a redraw */
	private byte drawnCells[];
	private int sheepX[];
	private int sheepY[];
	private int sheepCount;
	// Scaling members
	private int width;
	private int height;
	private int cols;
	private int rows;
	private int boardPixelWidth;
	private int boardPixelHeight;
	private int offsetX;
	private int offsetY;
	private int lastLives;
	private boolean fullRedraw;
	private int sidebarWidth;
	private int lifeWidth;
	private int lifeHeight;
	private int cellWidth;
	private int cellHeight;
	
	/**
	 * Images load first because the cell size and the life-row height come from their dimensions.
	 * Example: width 176, sidebar 8, 12 px cells gives cols = 168 / 12 = 14, a 168 px board and
	 * offsetX = 0.
	 */
	public BoardRenderer(int width, int height, SkinConfig settings) throws Exception {
		this.width = width;
		this.height = height;
		
		this.loadImages(settings);
		this.sidebarWidth = settings.sidebarWidth;

		// Integer division drops the leftover pixels, and offsetX centres the board in them.
		cols = (width - sidebarWidth) / cellWidth;
		rows = (height - lifeHeight) / cellHeight;

		boardPixelWidth = cols * cellWidth;
		boardPixelHeight = rows * cellHeight;
		offsetX = (width - boardPixelWidth- sidebarWidth) / 2;
		// The board starts directly below the row of life icons.
		offsetY = lifeHeight;

		drawnCells = new byte[cols*rows  ];

		reset();
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	/**
	 * Also sets fullRedraw, so the next render repaints the border, the lives and the sidebar.
	 */
	public void reset() {
		// clear the hint of what has been drawn
		for (int i = 0; i < cols*rows  ; i++) {
			drawnCells[i] = -1;
		}

		lastLives = 0;
		fullRedraw = true;
	}


	private void loadImages(SkinConfig settings) throws Exception {

		// Load image data from strings
		String themeDir = settings.themeDir;
		// Every tile is drawn at the size of wall.png, so all theme tiles must match it.
		wallImage = Image.createImage("/" + themeDir + "/wall.png");
		cellWidth = wallImage.getWidth();
		cellHeight = wallImage.getHeight();

		ballImages = new Image[2][2];
		ballImages[0][0] = Image.createImage("/" + themeDir + "/ballwe.png");
		ballImages[1][0] = Image.createImage("/" + themeDir + "/ballwo.png");
		ballImages[0][1] = Image.createImage("/" + themeDir + "/ballbe.png");
		ballImages[1][1] = Image.createImage("/" + themeDir + "/ballbo.png");

		backgroundImages = new Image[2];
		backgroundImages[0] = Image.createImage("/" + themeDir + "/bge.png");
		backgroundImages[1] = Image.createImage("/" + themeDir + "/bgo.png");

		wallImages = new Image[2];
		wallImages[0] = Image.createImage("/" + themeDir + "/wallr.png");
		wallImages[1] = Image.createImage("/" + themeDir + "/wallb.png");

		cursorImages = new Image[2];
		cursorImages[0] = Image.createImage("/" + themeDir + "/curh.png");
		cursorImages[1] = Image.createImage("/" + themeDir + "/curv.png");

		lifeImage = Image.createImage("/" + settings.hudDir + "/life.png");
		lifeWidth = lifeImage.getWidth();
		lifeHeight = lifeImage.getHeight();
	}


	/**
	 * Order matters: backgrounds cover last frame's sheep, changed cells are redrawn, then sheep
	 * and cursor go on top. drawBackground reads the positions that drawSheep is about to
	 * overwrite.
	 */
	public void render(Graphics g, Board state) {
		
		
		drawBackground(g);
		drawBoard(g, state.cells);
		drawSheep(g, state.cells, state.xs, state.ys, state.kinds, state.getCapacity());
		if (state.inBounds)
			drawCursor(g, state.cursorX, state.cursorY, state.side);

		if (fullRedraw) {
			g.setColor(0,0,0);
			g.fillRect(0, 0, offsetX, height);
			g.fillRect(0, 0, width, offsetY);
			g.fillRect(offsetX+boardPixelWidth, 0, width-(offsetX+boardPixelWidth), height);
			g.fillRect(0, offsetY+boardPixelHeight, width, height-(offsetY+boardPixelHeight));

			// draw the number of lives
			for (int i = 0; i < state.moves - 1; i++) {
				g.drawImage(lifeImage,
					i*lifeWidth,
					0,
					Graphics.TOP | Graphics.LEFT
				);
			}
			lastLives = state.moves;

			// Draw a line at the right edge of the screen
			g.setColor(0,255, 0);
			g.drawLine(width - 1, 0, width-1, height-1);

			// Fill the sidebar at the right
			g.fillRect(width-sidebarWidth, 0, sidebarWidth, height);

			fullRedraw = false;
		}
		// update the lifecount - just redraw everything to the right
		if (state.moves < lastLives) {
	
			g.setColor(0,0,0);
			int boxWidth = width - (state.moves-1)*lifeWidth; 
			g.fillRect((state.moves-1)*lifeWidth, 0, boxWidth, lifeHeight);
			lastLives = state.moves;
		}
		
		// cover the sidebar in proportion to the turns taken
		int h = height*state.turn/state.target;

		g.setColor(0,0,0);
		g.fillRect(width-sidebarWidth, 0, sidebarWidth, h);
		
	}

	
	/**
	 * Redraws the cells that changed since the last draw
	 * @param g the graphics object to draw on
	 * @param cells the cell values of the board
	 */
	private void drawBoard(Graphics g, byte[] cells) {
		// Cells are row-major, indexed pX + pY * cols. Value 4 draws the wall, 1 and 2 draw the
		// wallImages shades, and any other value draws the plain background.
		int x,y;

		// draw the board

		for (int pX = 0; pX < cols; pX++) {
			for (int pY = 0; pY < rows; pY++) {
				if (drawnCells[pX+(pY*cols)  ] != cells[pX+(pY*cols)  ]) {

					
					// Default to drawing normal background
					Image tile = backgroundImages[0];

					// On wall tiles, change to draw that
					if (cells[pX+(pY*cols)  ] == 4)
						tile = wallImage;

					// If this is an action tile,
					// draw the shade for that tile
					if (cells[pX+(pY*cols)  ] == 1)
						tile = wallImages[0];
					if (cells[pX+(pY*cols)  ] == 2)
						tile = wallImages[1];

					// Draw this tile
					x = offsetX + (pX * cellWidth);
					y = offsetY + (pY * cellHeight);
					g.drawImage(tile,
						x,
						y,
						Graphics.TOP | Graphics.LEFT
					);

					// Remember what was drawn
					drawnCells[pX+(pY*cols)  ] = cells[pX+(pY*cols)  ];
				}
			}
		}
	}

	/**
	 * Sheep positions are in half-cell units, so x = 3 lands halfway across cell 1. The background
	 * image is chosen by the parity of x.
	 */
	private void drawBackground(Graphics g) {
		int x,y;

		for (int i = 0; i < sheepCount; i++) {
			int parity = sheepX[i] % 2;
			Image img = backgroundImages[parity];
			x = sheepX[i];
			y = sheepY[i];
			//draw the background
			g.drawImage(img,
				offsetX + x*cellWidth/2,
				offsetY + y*cellHeight/2,
				Graphics.TOP | Graphics.LEFT
			);
		}
	}
	
	/**
	 * The arrays only grow, so after a shrink sheepCount, not their length, bounds the loops.
	 */
	private void drawSheep(Graphics g, byte[] cells, int[] xs, int[] ys, int[] kinds, int sheepCount) {
		int x,y;
		
		// Resize sheepX/Y if needed.
		if (this.sheepCount < sheepCount) {
			sheepY = new int[sheepCount];
			sheepX = new int[sheepCount];
		}
		this.sheepCount = sheepCount;

		// Draw sheep at new location
		for (int i = 0; i < sheepCount; i++) {
			// An even x draws at a cell's left edge and marks only cell (x/2, y/2). An odd x
			// straddles cells and marks the 2x2 block from ((x-1)/2, (y-1)/2). Example: x = 5, y =
			// 3 marks columns 2-3, rows 1-2. Only nonzero cells are marked.
			int parity = xs[i] % 2;
			Image img = ballImages[parity][kinds[i]];

			// Move the ball to new location
			x = xs[i];
			y = ys[i];
			sheepX[i] = x;
			sheepY[i] = y;
			g.drawImage(img,
				offsetX + x*cellWidth/2,
				offsetY + y*cellHeight/2,
				Graphics.TOP | Graphics.LEFT
			);

			int c;

			// Mark the cells under the sheep for redraw
			if (parity == 0) {
				c = x/2 + (y/2)*cols;
				// if there are neighbouring tiles to redraw, do so
				if (cells[c]!= 0)
					drawnCells[c] = -1;
			} else {
				c = (x - 1)/2 + ((y - 1)/2)*cols;
				// if there are up to 4 tiles to redraw, do so
				if (cells[c] != 0)
					drawnCells[c] = -1;
				if (cells[c + cols] != 0)
					drawnCells[c + cols] = -1;
				if (cells[c + 1] != 0)
					drawnCells[c + 1] = -1;
				if (cells[c + cols + 1] != 0)
					drawnCells[c + cols + 1] = -1;
			}			
		}
	}
	
	/**
	 * Centred on the cell. The cell is marked dirty so it is redrawn next frame and the cursor
	 * disappears once it moves.
	 */
	private void drawCursor(Graphics g, int cursorX, int cursorY, int side) {
		g.drawImage(cursorImages[side],
			offsetX + cursorX*cellWidth + cellWidth/2,
			offsetY + cursorY*cellHeight + cellHeight/2,
			Graphics.VCENTER | Graphics.HCENTER
		);

		// Always redraw the cell...
		drawnCells[cursorX+(cursorY*cols)  ] = -1;
	}	
}
