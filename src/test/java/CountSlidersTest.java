/*
 * Drives the two count scrollbars on the footballers type. It checks that the unit and link counts
 * and their labels follow the sliders, then that shrinking both leaves every remaining spring
 * joined to units that are still in the world.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CountSlidersTest
{
    @Test
    void nSetsTheUnitsAndN2TheLeaders()
    {
        Program.restart("footballers");
        Program.slide(Shoals.unitCountScrollbar, 50);
        Program.slide(Shoals.linkCountScrollbar, 3);
        Program.onEdt(() -> {
            assertEquals(50, GameWorld.unitCount);
            assertEquals("50", Shoals.unitCountLabel.getText());
            assertEquals(3, GameWorld.linkCount);
            assertEquals("3", Shoals.linkCountLabel.getText());
        });

        // Fewer units take their springs with them.
        Program.slide(Shoals.unitCountScrollbar, 10);
        Program.slide(Shoals.linkCountScrollbar, 0);
        Program.onEdt(() -> {
            assertEquals(10, GameWorld.unitCount);
            assertEquals(0, GameWorld.linkCount);
            // Each spring end must still be found among the units; an end pointing at a removed
            // unit would give index -1.
            for (int i = 0; i < StickPool.nSticks; i++)
            {
                assertTrue(GameWorld.indexOfUnit(StickPool.mSticks[i].end1) >= 0);
                assertTrue(GameWorld.indexOfUnit(StickPool.mSticks[i].end2) >= 0);
            }
        });
    }
}
