/*
 * Checks the scene the program opens with: footballers chosen, 39 units, 63 springs and one
 * leader. The canvas and settings panel must be showing, and unit 0 must move over five frames, so
 * the program starts out running.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(1)
class StartTest
{
    @Test
    void opensWithThreeFootballersAndOneLeaderThatMove()
    {
        Program.onEdt(() -> {
            assertTrue(Shoals.canvas.isShowing());
            assertEquals("footballers", Shoals.creatureTypeChoice.choice.getSelectedItem());
            assertEquals(39, GameWorld.unitCount);
            assertEquals(63, StickPool.nSticks);
            assertEquals(1, GameWorld.linkCount);
            assertTrue(Shoals.settingsPanel.isShowing());
        });
        // The sum of posX and posY, enough to show a change.
        int before = Program.get(() -> GameWorld.units[0].posX + GameWorld.units[0].posY);
        Program.frames(5);
        assertNotEquals(before, (int) Program.get(() -> GameWorld.units[0].posX + GameWorld.units[0].posY));
    }
}
