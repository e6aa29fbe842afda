/*
 * Tests removal from a ParticleList cell and GameWorld.addUnitAt on an empty world. It then
 * hit-tests a lone unit with findUnitAt, once with the grid and once with the quadratic algorithm
 * box toggled. hitsInsideTheRadiusOnly holds the checks that both passes share.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class GameWorldTest
{
    /**
     * Positions are fixed point with 8 fractional bits. A point 512 in from the left edge, two
     * pixels inside, must hit. A point exactly one radius below the centre must miss, so the rim
     * counts as outside. The point (-1, -1) in pixels must find nothing.
     */
    static void hitsInsideTheRadiusOnly()
    {
        Program.onEdt(() -> {
            Particle2 unit = GameWorld.units[0];
            assertSame(unit, GameWorld.findUnitAt(unit.posX, unit.posY));
            assertSame(unit, GameWorld.findUnitAt(unit.posX - unit.radius + 512, unit.posY));
            assertNull(GameWorld.findUnitAt(unit.posX, unit.posY + unit.radius));
            assertNull(GameWorld.findUnitAt(-256, -256));
        });
    }

    @Test
    void aCellRemovesOnlyAParticleItHoldsAndAnEmptyWorldTakesAUnitAtAPoint()
    {
        Program.running(false);
        Program.press(Shoals.clearButton);
        Program.onEdt(() -> {
            Particle2 a = new Particle2();
            Particle2 b = new Particle2();
            ParticleList cell = new ParticleList();
            cell.add(a);
            cell.add(b);
            // Removing a particle the cell does not hold leaves the count at 2; removing a leaves
            // 1 and moves b into slot 0.
            cell.remove(new Particle2());
            assertEquals(2, cell.count);
            cell.remove(a);
            assertEquals(1, cell.count);
            assertSame(b, cell.items[0]);

            // addUnitAt stores its arguments as posX, posY, shade, size and flags, in that order,
            // and the new unit takes slot 0 of the cleared world.
            GameWorld.addUnitAt(5120, 2560, 7, 12, 4);
            Particle2 unit = GameWorld.units[0];
            assertEquals("5120 2560 7 12 4", unit.posX + " " + unit.posY + " " + unit.shade + " " + unit.size + " " + unit.flags);
        });
        Program.press(Shoals.clearButton);
    }

    @Test
    void findUnitAtHitsAUnitByTheGridAndLinearly()
    {
        // One unit alone, in a grid rebuilt by the count slider.
        Program.running(false);
        Program.press(Shoals.clearButton);
        Program.slide(Shoals.unitCountScrollbar, 1);
        Program.running(true);
        Program.frames(3);
        Program.running(false);
        hitsInsideTheRadiusOnly();
        Program.toggle(Shoals.oAlgorithmBox);
        try
        {
            hitsInsideTheRadiusOnly();
        }
        finally
        {
            Program.toggle(Shoals.oAlgorithmBox);
        }
    }
}
