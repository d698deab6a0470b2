/**
 * One of the three players on the board. A plain record: the canvas reads and writes every field
 * directly and saves them itself.
 */
public class Piece {

    /** Status: 0 normal, 1 hospital, 2 inn, 3 prison, 4 bankrupt, 5 frozen, 6 bound, 7 asleep. */
    public byte kind;

    /** Heading, also the sprite animation: 0 row-1, 1 row+1, 2 col-1, 3 col+1. */
    public byte levelA;

    /** Board column (second index of the [row][col] grids). */
    public byte levelB;

    /** Board row (first index of the [row][col] grids). */
    public byte levelC;

    /** Stack height (mapOwners value) of the cell it stands on; lifts the sprite 6 px per level. */
    public byte levelD;

    /** Screen x of the sprite's bottom-left corner, before the levelD lift. */
    public int posX;

    /** Screen y of the sprite's bottom-left corner, before the levelD lift. */
    public int posY;

    /** Cash. */
    public int sizeW;

    /** Bank deposit. */
    public int sizeH;

    /** Number of academies (building 4) owned. */
    public byte stateA;

    /** Turns left until the next free card from the academies. */
    public byte stateB;

    /** Turns left in the current status (kind 1, 2, 3, 6, 7). */
    public byte stateC;

    /** Five card slots, card code 1..12 or 0 for empty. */
    public byte[] extras = new byte[5];
}
