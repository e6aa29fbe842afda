/*
 * Restarts with the snakes type and expects three copies of its 12 units and 20 springs. Add
 * appends one more copy, giving 48 units and the label "48"; Clear leaves no units, springs or
 * links.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CreatureMenuTest
{
    @Test
    void restartLoadsTheTypeThreeTimesAddAppendsOneCopyClearEmpties()
    {
        Program.restart("snakes");
        Program.onEdt(() -> {
            assertEquals(0, Shoals.creatureType);
            assertEquals(3 * 12, GameWorld.unitCount);
            assertEquals(3 * 20, StickPool.nSticks);
            assertEquals(1, GameWorld.linkCount);
        });

        Program.press(Shoals.addButton);
        Program.onEdt(() -> {
            assertEquals(4 * 12, GameWorld.unitCount);
            assertEquals(4 * 20, StickPool.nSticks);
            assertEquals("48", Shoals.unitCountLabel.getText());
        });

        Program.press(Shoals.clearButton);
        Program.onEdt(() -> {
            assertEquals(0, GameWorld.unitCount);
            assertEquals(0, StickPool.nSticks);
            assertEquals(0, GameWorld.linkCount);
        });
    }
}
