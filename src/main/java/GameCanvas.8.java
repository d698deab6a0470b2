/*
 * Builds each 240×320 frame of a scrolling tile map by reusing the previous frame instead of
 * redrawing every tile. Two off-screen images take turns: the flag `initialized` picks which one
 * is the target being drawn and which one holds the previous picture. The target is cleared to
 * black. Tiles are drawn only inside two edge strips chosen by `mode`. The previous picture is
 * then pasted over the target at (`dx`, `dy`), and the result goes to the shared static `graphics`
 * 12 pixels down. Tile positions come from per-cell coordinate tables shifted by
 * `offsetX`/`offsetY`, and each cell's stack code says how many copies of its image to draw.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen Nokia canvas whose drawing state lives in fields, many of them public or static,
 * so other code can set the scroll offsets, the paste shift and the map tables before each call to
 * `render`.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
	public static boolean paused = false;
	/**
	 * Destination for the finished frame; `render` draws the completed buffer into it at (0, 12),
	 * so it must be set before `render` runs.
	 */
	public static Graphics graphics;
	/**
	 * One of the two frame buffers: it is the previous-frame source when `initialized` is true and
	 * the target being built when it is false.
	 */
	private Image backImage = null;
	/**
	 * Drawing context for `backImage`, used only on the branch where `initialized` is false; it is
	 * static, so any code holding the class can reach it.
	 */
	public static Graphics backGraphics = null;
	/**
	 * Picks which two edge strips get fresh tiles: 1 means top and right, 2 left and bottom, 3 top
	 * and left, 4 right and bottom; any other value redraws no strip, so only the pasted previous
	 * frame and black remain.
	 */
	private byte mode;
	/**
	 * The other frame buffer, drawn through `cachedGraphics`; it is the target when `initialized`
	 * is true and the source pasted into `backImage` otherwise.
	 */
	private Image image;
	private Graphics cachedGraphics;
	/**
	 * Chooses the branch of `render`; the two branches are mirror images with the roles of `image`
	 * and `backImage` exchanged, so a frame drawn into one buffer is pasted from it on the next
	 * call only if this flag differs between calls.
	 */
	private boolean initialized;
	/**
	 * Position at which the previous frame is pasted into the new one; for a 240-wide frame, `dx`
	 * = -4 leaves columns 236..239 uncovered, which lie inside the 20-column right strip that
	 * modes 1 and 4 redraw.
	 */
	public static int dx;
	public static int dy;
	/**
	 * These four cull bounds are in map coordinates, recomputed from the offsets at the start of
	 * every `render`, so values set elsewhere are overwritten.
	 */
	public static int clipRight;
	public static int clipBottom;
	public static int clipLeft;
	public static int clipTop;
	/**
	 * Added to each cell's map coordinates to get its position in the buffer; a larger `offsetX`
	 * moves every tile right by the same amount.
	 */
	public static int offsetX;
	public static int offsetY;
	private byte lastState2 = 0;
	/**
	 * Tile pictures indexed by the per-cell values in `board2`; every index reached by a visible
	 * cell must be a valid position in this array.
	 */
	public Image tileImages[];
	/**
	 * Per-cell image index into `tileImages`, read as [row][column] like every other table here.
	 */
	private byte[][] board2;
	/**
	 * Per-cell stack code: 1 draws one copy at the cell's base, 2 to 5 draw one to four copies
	 * raised in 6-pixel steps, and any other value draws nothing.
	 */
	private byte[][] mapOwners;
	/**
	 * Map-space x of each cell's bottom-left anchor; with `tileY` it decides both culling and
	 * where the cell lands after the offsets are added.
	 */
	private int[][] tileX;
	private int[][] tileY;
	/**
	 * Column count used as the inner loop bound; together with `mapHeight` it must not exceed the
	 * dimensions of `board2`, `mapOwners`, `tileX` and `tileY`.
	 */
	public byte cols;
	public byte mapHeight;
	/**
	 * Loop counters kept as fields and reused by every strip pass, so they hold no meaning between
	 * passes; being bytes, they limit `mapHeight` and `cols` to at most 127.
	 */
	public byte loopIndex;
	public byte innerIndex;
	/**
	 * Buffer coordinates of the current cell, rewritten for each visible cell before its copies
	 * are drawn.
	 */
	public int drawX;
	public int drawY;

	// Redraws the tiles in the edge strips uncovered by the scroll direction,
	// then copies the shifted previous frame over them and swaps the two buffers.
	// A tile's layer count says how many copies are stacked 6 pixels apart.
	private void render() {
		// The window is fixed in buffer space: a cell is kept when its drawn x lies strictly
		// between -40 and 240 and its bottom strictly between 6 and 332. For example, `offsetX` =
		// -100 gives `clipLeft` 60 and `clipRight` 340, so `tileX` 70 (drawn at -30) is kept while
		// `tileX` 345 is dropped.
		clipLeft = -40 - offsetX;
		clipTop = 6 - offsetY;
		clipRight = 240 - offsetX;
		clipBottom = 332 - offsetY;

		// True means `image` is built through `cachedGraphics` and `backImage` supplies the
		// previous picture; false swaps those roles.
		if (initialized) {
			// Clearing first means any pixel covered by neither a strip nor the pasted frame shows
			// black rather than stale content left in this buffer from an earlier frame.
			cachedGraphics.setColor(0);
			cachedGraphics.fillRect(0, 0, 240, 320);
			// Each mode redraws exactly two strips, one horizontal and one vertical, matching a
			// diagonal shift of the pasted frame.
			switch (mode) {
				case 1 : {
					// Only the top 10 rows accept drawing here; every cell is still visited, and
					// the clip throws away whatever falls outside the strip.
					cachedGraphics.setClip(0, 0, 240, 10);
					// Rows go in order, so cells in later rows are painted over cells in earlier
					// rows wherever they overlap.
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							// The strict comparisons exclude cells sitting exactly on a bound: a
							// cell whose drawn x is exactly 240 is skipped.
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								// Converts the map anchor to buffer space; with `offsetX` = 10 and
								// `tileX` 50, the copies start at x = 60.
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								// With `drawY` = 100, code 1 puts one bottom edge at 100, code 3
								// puts two at 94 and 88, and code 5 puts four at 94, 88, 82 and
								// 76. Lower copies are drawn first, so the higher ones cover them.
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										// The anchor makes `drawX`, `drawY` the image's
										// bottom-left corner, so taller images grow upward from
										// the cell's base line.
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										// Code 2 draws a single copy that is already raised 6
										// pixels, not one at the base plus one above it.
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Right strip: columns 220..239 over the full height, the edge a paste with
					// negative `dx` leaves open; mode 1 pairs it with the top strip for a paste
					// with positive `dy`.
					cachedGraphics.setClip(220, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								// Same stack dispatch as in the top strip, so one cell straddling
								// both strips is drawn identically in each.
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
				case 2 : {
					// Mode 2 redraws the left strip, columns 0..19, which a paste with positive
					// `dx` would expose.
					cachedGraphics.setClip(0, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							// The cull bounds do not depend on the strip, so this pass tests the
							// same cells as every other pass and differs only in the clip.
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Bottom strip, rows 310..319, the edge a paste with negative `dy` would
					// expose; mode 2 thus covers a shift right and up.
					cachedGraphics.setClip(0, 310, 240, 10);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							// A cell is kept while its bottom is under 332, so a cell whose base
							// lies up to 11 rows below the 320-row buffer still reaches this strip
							// with its upper part.
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
				case 3 : {
					// Mode 3 starts with the top strip; together with the left strip it covers a
					// paste shifted right and down.
					cachedGraphics.setClip(0, 0, 240, 10);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Left strip for mode 3; its corner with the top strip, columns 0..19 of rows
					// 0..9, is drawn in both passes.
					cachedGraphics.setClip(0, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
				case 4 : {
					// Mode 4 begins with the right strip, for a paste shifted left and up.
					cachedGraphics.setClip(220, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Bottom strip completing mode 4; the right-bottom corner, columns 220..239 of
					// rows 310..319, is drawn by both passes.
					cachedGraphics.setClip(0, 310, 240, 10);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										cachedGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
			}
			// The clip must be reset to the whole buffer here, or the paste below would be limited
			// to whichever strip was set last.
			cachedGraphics.setClip(0, 0, 240, 320);
			// The paste comes after the strips, so wherever the previous frame lands it overwrites
			// the new strip pixels; fresh tiles remain only where the shifted picture leaves gaps.
			cachedGraphics.drawImage(backImage, dx, dy, Graphics.LEFT | Graphics.TOP);
			// Presents the finished buffer 12 pixels below the top of `graphics`, so the frame's
			// row 0 appears at screen row 12.
			graphics.drawImage(image, 0, 12, Graphics.LEFT | Graphics.TOP);
		} else {

			// Mirror branch: `backImage` is built through `backGraphics` and `image` supplies the
			// previous picture; the clear, strip and paste steps keep the same order and meaning.
			backGraphics.setColor(0);
			backGraphics.fillRect(0, 0, 240, 320);
			// Mode values map to the same strip pairs as in the other branch; an unlisted value
			// skips straight to the paste.
			switch (mode) {
				case 1 : {
					// Top strip of mode 1, rows 0..9, drawn into `backImage` this time.
					backGraphics.setClip(0, 0, 240, 10);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							// The same strict window test selects the cells; bounds come from the
							// `clipLeft`..`clipBottom` values set at the top of this call.
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								// Stack codes act as before: code 4 at `drawY` 200 gives bottom
								// edges at 194, 188 and 182, and codes outside 1..5 leave the cell
								// blank.
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Right strip, columns 220..239, completing mode 1 in this buffer.
					backGraphics.setClip(220, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
				case 2 : {
					// Mode 2 left strip in `backImage`; because the loops rescan the whole map,
					// each pass costs `mapHeight` × `cols` window tests whatever the strip size.
					backGraphics.setClip(0, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Bottom strip, rows 310..319, completing mode 2.
					backGraphics.setClip(0, 310, 240, 10);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								// Within a row, columns go left to right, so a cell partly
								// overlaps its left neighbour when their images are wider than the
								// spacing in `tileX`.
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
				case 3 : {
					// Mode 3 top strip in `backImage`.
					backGraphics.setClip(0, 0, 240, 10);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Mode 3 left strip, columns 0..19; the top-left corner receives tiles twice,
					// once from each strip.
					backGraphics.setClip(0, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
				case 4 : {
					// Mode 4 right strip in `backImage`.
					backGraphics.setClip(220, 0, 20, 320);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					// Mode 4 bottom strip, rows 310..319.
					backGraphics.setClip(0, 310, 240, 10);
					for (loopIndex = 0; loopIndex < mapHeight; loopIndex++) {
						for (innerIndex = 0; innerIndex < cols; innerIndex++) {
							if (tileX[loopIndex][innerIndex] > clipLeft && tileX[loopIndex][innerIndex] < clipRight && tileY[loopIndex][innerIndex] > clipTop && tileY[loopIndex][innerIndex] < clipBottom) {
								drawX = tileX[loopIndex][innerIndex] + offsetX;
								drawY = tileY[loopIndex][innerIndex] + offsetY;
								switch (mapOwners[loopIndex][innerIndex]) {
									case 1 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 2 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 3 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 4 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
									case 5 : {
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, Graphics.LEFT | Graphics.BOTTOM);
										backGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, Graphics.LEFT | Graphics.BOTTOM);
										break;
									}
								}
							}
						}
					}
					break;
				}
			}
			// The full clip is restored so the paste and later drawing through `backGraphics` are
			// not confined to the bottom strip.
			backGraphics.setClip(0, 0, 240, 320);
			// Pastes the previous picture from `image` at the shift (`dx`, `dy`); strip pixels it
			// covers are replaced and only the uncovered gaps keep the new tiles.
			backGraphics.drawImage(image, dx, dy, Graphics.LEFT | Graphics.TOP);
			// Shows the finished `backImage` at (0, 12) through the shared `graphics`.
			graphics.drawImage(backImage, 0, 12, Graphics.LEFT | Graphics.TOP);
		}
	}
}
