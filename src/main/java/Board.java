import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The purchasable plots of the loaded map. Record i is entry i of every array. loadMap fills
 * plotCols, plotRows, xOffsets, yOffsets and cellHeights, then calls init(); a continued game
 * restores everything through load() and then calls init() too.
 */
public class Board {

    /** Plot column. */
    public byte[] plotCols;

    /** Plot row. */
    public byte[] plotRows;

    /** Map-space x of the plot's centre (20 + tileX). */
    public int[] xOffsets;

    /** Map-space y of the plot's cell (tileY). */
    public int[] yOffsets;

    /** Stack height of the plot's cell minus one. */
    public byte[] cellHeights;

    /** Owner: player index 0..2, or -1 when free. */
    public byte[] owners;

    /** Building: 0 none, 1..3 house, 4 academy, 5 inn, 6 market, 7 bank. */
    public byte[] buildings;

    /** Prison release cell: column, row, height. */
    public byte prisonCol, prisonRow, prisonHeight;

    /** Hospital release cell: column, row, height. */
    public byte hospitalCol, hospitalRow, hospitalHeight;

    /** Prison (tile 15) and hospital (tile 14) cells of maps 1..3. */
    private static final byte[] PRISON_COL = { 11, 1, 13 };
    private static final byte[] PRISON_ROW = { 13, 7, 11 };
    private static final byte[] HOSPITAL_COL = { 2, 13, 2 };
    private static final byte[] HOSPITAL_ROW = { 8, 9, 9 };

    /** Number of equal cells in /building.png, cell k-1 showing building k. */
    private static final int BUILDING_CELLS = 7;

    private Image buildingImage;

    /**
     * Allocates the owner and building arrays unless they already fit the plots (a continued game
     * restored them in load), and sets the prison and hospital cells of the current map. The
     * heights prisonHeight and hospitalHeight are left to the caller.
     */
    public void init() {
        if (owners == null || owners.length != plotCols.length) {
            owners = new byte[plotCols.length];
            for (int i = 0; i < owners.length; i++) {
                owners[i] = -1;
            }
        }
        if (buildings == null || buildings.length != plotCols.length) {
            buildings = new byte[plotCols.length];
        }
        int m = GameCanvas.choice - 1;
        prisonCol = PRISON_COL[m];
        prisonRow = PRISON_ROW[m];
        hospitalCol = HOSPITAL_COL[m];
        hospitalRow = HOSPITAL_ROW[m];
    }

    /**
     * Draws the building of every built plot, standing where a piece on that cell stands:
     * the piece's foot point is offsetY + tileY + 4 - 6 * height with height = cellHeights + 1.
     */
    public void draw(Graphics g) {
        if (buildingImage == null) {
            buildingImage = GameCanvas.loadImage("/building.png");
        }
        int w = buildingImage.getWidth() / BUILDING_CELLS;
        int h = buildingImage.getHeight();
        for (int i = 0; i < buildings.length; i++) {
            if (buildings[i] > 0) {
                // transform 0 is Sprite.TRANS_NONE; drawRegion leaves the clip alone
                g.drawRegion(buildingImage, (buildings[i] - 1) * w, 0, w, h, 0,
                        GameCanvas.offsetX + xOffsets[i],
                        GameCanvas.offsetY + yOffsets[i] - 2 - 6 * cellHeights[i],
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /** Writes N, then per plot its bytes and ints, then the prison and hospital cells. */
    public void save(DataOutputStream dos) throws IOException {
        dos.writeByte(plotCols.length);
        for (int i = 0; i < plotCols.length; i++) {
            dos.writeByte(plotCols[i]);
            dos.writeByte(plotRows[i]);
            dos.writeByte(cellHeights[i]);
            dos.writeByte(owners[i]);
            dos.writeByte(buildings[i]);
            dos.writeInt(xOffsets[i]);
            dos.writeInt(yOffsets[i]);
        }
        dos.writeByte(prisonCol);
        dos.writeByte(prisonRow);
        dos.writeByte(prisonHeight);
        dos.writeByte(hospitalCol);
        dos.writeByte(hospitalRow);
        dos.writeByte(hospitalHeight);
    }

    /** Reads what save wrote, in the same order. */
    public void load(DataInputStream dis) throws IOException {
        int n = dis.readByte();
        plotCols = new byte[n];
        plotRows = new byte[n];
        cellHeights = new byte[n];
        owners = new byte[n];
        buildings = new byte[n];
        xOffsets = new int[n];
        yOffsets = new int[n];
        for (int i = 0; i < n; i++) {
            plotCols[i] = dis.readByte();
            plotRows[i] = dis.readByte();
            cellHeights[i] = dis.readByte();
            owners[i] = dis.readByte();
            buildings[i] = dis.readByte();
            xOffsets[i] = dis.readInt();
            yOffsets[i] = dis.readInt();
        }
        prisonCol = dis.readByte();
        prisonRow = dis.readByte();
        prisonHeight = dis.readByte();
        hospitalCol = dis.readByte();
        hospitalRow = dis.readByte();
        hospitalHeight = dis.readByte();
    }
}
