/**
 * The game's state and rules. An item falls from the top towards the ground; the player catches it
 * while it is in the zone just above the ground. Heights are pixels from the top of the screen.
 */
public class GameModel
{
    // How tall the catch zone above the ground is.
    static final int ZONE = 40;

    // The item's lower edge.
    int itemY;
    // Pixels the item falls each tick: 1 slowest to 9 fastest, chosen on the intro.
    int speed = 1;
    // The top of the ground strip.
    int ground;

    /**
     * Moves the item down by the given ticks. Returns false once it has reached the ground, where
     * it then stays.
     */
    boolean fall(int ticks)
    {
        itemY += speed * ticks;
        // Uses >= rather than == because one call can step past the ground. For example, 280 + 7 *
        // 3 = 301 is clamped to 284.
        if (itemY >= ground)
        {
            itemY = ground;
            return false;
        }
        return true;
    }

    /**
     * The player's action. Returns true when the item was in the zone, and a new item then falls
     * from the top; false is a miss.
     */
    boolean catchItem()
    {
        // The zone runs from ground - ZONE inclusive to ground exclusive. With ground 284, rows
        // 244 to 283 catch, and an item resting on the ground is a miss.
        if (itemY >= ground - ZONE && itemY < ground)
        {
            itemY = 0;
            return true;
        }
        return false;
    }
}
