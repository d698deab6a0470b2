import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The purchasable plots of the loaded map. Record i is entry i of every array. loadMap fills
 * cellTypes, cellStates, xOffsets, yOffsets and cellHeights, then calls init(); a continued game
 * restores everything through load() and then calls init() too.
 */
public class Board {

    /** Plot column. */
    public byte[] cellTypes;

    /** Plot row. */
    public byte[] cellStates;

    /** Map-space x of the plot's centre (20 + tileX). */
    public int[] xOffsets;

    /** Map-space y of the plot's cell (tileY). */
    public int[] yOffsets;

    /** Stack height of the plot's cell minus one. */
    public byte[] cellHeights;

    /** Owner: player index 0..2, or -1 when free. */
    public byte[] cellFlags;

    /** Building: 0 none, 1..3 house, 4 academy, 5 inn, 6 market, 7 bank. */
    public byte[] imageIds;

    /** Prison release cell: column, row, height. */
    public byte levelParamA, levelParamB, levelParamC;

    /** Hospital release cell: column, row, height. */
    public byte levelParamD, levelParamE, levelParamF;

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
     * heights levelParamC/F are left to the caller.
     */
    public void init() {
        if (cellFlags == null || cellFlags.length != cellTypes.length) {
            cellFlags = new byte[cellTypes.length];
            for (int i = 0; i < cellFlags.length; i++) {
                cellFlags[i] = -1;
            }
        }
        if (imageIds == null || imageIds.length != cellTypes.length) {
            imageIds = new byte[cellTypes.length];
        }
        int m = GameCanvas.choice - 1;
        levelParamA = PRISON_COL[m];
        levelParamB = PRISON_ROW[m];
        levelParamD = HOSPITAL_COL[m];
        levelParamE = HOSPITAL_ROW[m];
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
        for (int i = 0; i < imageIds.length; i++) {
            if (imageIds[i] > 0) {
                // transform 0 is Sprite.TRANS_NONE; drawRegion leaves the clip alone
                g.drawRegion(buildingImage, (imageIds[i] - 1) * w, 0, w, h, 0,
                        GameCanvas.offsetX + xOffsets[i],
                        GameCanvas.offsetY + yOffsets[i] - 2 - 6 * cellHeights[i],
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /** Writes N, then per plot its bytes and ints, then the six levelParams. */
    public void save(DataOutputStream dos) throws IOException {
        dos.writeByte(cellTypes.length);
        for (int i = 0; i < cellTypes.length; i++) {
            dos.writeByte(cellTypes[i]);
            dos.writeByte(cellStates[i]);
            dos.writeByte(cellHeights[i]);
            dos.writeByte(cellFlags[i]);
            dos.writeByte(imageIds[i]);
            dos.writeInt(xOffsets[i]);
            dos.writeInt(yOffsets[i]);
        }
        dos.writeByte(levelParamA);
        dos.writeByte(levelParamB);
        dos.writeByte(levelParamC);
        dos.writeByte(levelParamD);
        dos.writeByte(levelParamE);
        dos.writeByte(levelParamF);
    }

    /** Reads what save wrote, in the same order. */
    public void load(DataInputStream dis) throws IOException {
        int n = dis.readByte();
        cellTypes = new byte[n];
        cellStates = new byte[n];
        cellHeights = new byte[n];
        cellFlags = new byte[n];
        imageIds = new byte[n];
        xOffsets = new int[n];
        yOffsets = new int[n];
        for (int i = 0; i < n; i++) {
            cellTypes[i] = dis.readByte();
            cellStates[i] = dis.readByte();
            cellHeights[i] = dis.readByte();
            cellFlags[i] = dis.readByte();
            imageIds[i] = dis.readByte();
            xOffsets[i] = dis.readInt();
            yOffsets[i] = dis.readInt();
        }
        levelParamA = dis.readByte();
        levelParamB = dis.readByte();
        levelParamC = dis.readByte();
        levelParamD = dis.readByte();
        levelParamE = dis.readByte();
        levelParamF = dis.readByte();
    }
}
