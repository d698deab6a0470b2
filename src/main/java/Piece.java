/**
 * One of the three players on the board. A plain record: the canvas reads and writes every field
 * directly and saves them itself.
 */
public class Piece {

    /** Status: 0 normal, 1 hospital, 2 inn, 3 prison, 4 bankrupt, 5 frozen, 6 bound, 7 asleep. */
    public byte status;

    /** Heading, also the sprite animation: 0 row-1, 1 row+1, 2 col-1, 3 col+1. */
    public byte heading;

    /** Board column (second index of the [row][col] grids). */
    public byte col;

    /** Board row (first index of the [row][col] grids). */
    public byte row;

    /** Stack height (tileHeights value) of the cell it stands on; lifts the sprite 6 px per level. */
    public byte height;

    /** Screen x of the sprite's bottom-left corner, before the height lift. */
    public int posX;

    /** Screen y of the sprite's bottom-left corner, before the height lift. */
    public int posY;

    /** Cash. */
    public int cash;

    /** Bank deposit. */
    public int deposit;

    /** Number of academies (building 4) owned. */
    public byte academies;

    /** Turns left until the next free card from the academies. */
    public byte cardCountdown;

    /** Turns left in the current status (1, 2, 3, 6, 7). */
    public byte statusTurns;

    /** Five card slots, card code 1..12 or 0 for empty. */
    public byte[] cards = new byte[5];
}
