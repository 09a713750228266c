/*
 * Checks GameModel's rules on their own, outside the emulator: the heights at which catchItem
 * succeeds and what a catch does to the item, and how fall stops the item at the ground.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameModelTest
{
    @Test
    public void catchesOnlyInsideTheZone()
    {
        GameModel model = new GameModel();
        model.ground = 284;
        model.itemY = 284 - GameModel.ZONE - 1;
        assertFalse(model.catchItem());
        assertEquals(284 - GameModel.ZONE - 1, model.itemY);
        // The zone's top edge, 284 - ZONE, counts as inside, and a catch sends the item back to 0.
        model.itemY = 284 - GameModel.ZONE;
        assertTrue(model.catchItem());
        assertEquals(0, model.itemY);
        model.itemY = 283;
        assertTrue(model.catchItem());
    }

    @Test
    public void theFallEndsOnTheGround()
    {
        GameModel model = new GameModel();
        model.ground = 284;
        model.speed = 7;
        model.itemY = 270;
        assertTrue(model.fall(1));
        assertEquals(277, model.itemY);
        assertFalse(model.fall(1));
        assertEquals(284, model.itemY);
        model.itemY = 280;
        // 280 + 3 * 7 = 301 overshoots the ground, so fall clamps it back to 284.
        assertFalse(model.fall(3));
        assertEquals(284, model.itemY);
    }
}
