/*
 * Checks that two overlapping units are pushed apart over ten frames, both with the default
 * collision handling and with the quadratic algorithm box ticked, and that they stay together with
 * collisions switched off. Each toggle is undone in a finally block, so later tests see the
 * defaults, which the last assertion confirms.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CollisionTest
{
    /** Two units dropped on each other mid-canvas, after Clear, with no leader to follow. */
    static int overlappingPairApartAfterFrames()
    {
        Program.running(false);
        Program.press(Shoals.clearButton);
        Program.slide(Shoals.unitCountScrollbar, 2);
        Program.onEdt(() -> {
            // Shifting by 7 rather than 8 gives half the canvas size in fixed point with 8
            // fractional bits, which is the canvas centre. The second unit starts 100 by 60 of
            // those units away, less than half a pixel.
            GameWorld.units[0].posX = ShoalsCanvas.canvasWidth << 7;
            GameWorld.units[0].posY = ShoalsCanvas.canvasHeight << 7;
            GameWorld.units[1].posX = GameWorld.units[0].posX + 100;
            GameWorld.units[1].posY = GameWorld.units[0].posY + 60;
        });
        // Running stays off while the positions are written, so the runner does not move the units
        // halfway through; ten frames give the push time to act.
        Program.running(true);
        Program.frames(10);
        Program.running(false);
        return Program.get(() -> GameWorld.unitDistance(GameWorld.units[0], GameWorld.units[1]));
    }

    @Test
    void overlappingUnitsArePushedApartByTheGridAndTheQuadraticAlgorithmAndNotWhenOff()
    {
        assertTrue(overlappingPairApartAfterFrames() > 10);

        Program.toggle(Shoals.oAlgorithmBox);
        try
        {
            assertTrue(Program.get(() -> Shoals.useQuadraticAlgorithm));
            assertTrue(overlappingPairApartAfterFrames() > 10);
        }
        finally
        {
            Program.toggle(Shoals.oAlgorithmBox);
        }

        Program.toggle(Shoals.collisionsBox);
        try
        {
            // With collisions off nothing separates the pair, so the test expects their distance
            // to stay at 1 or less.
            assertTrue(overlappingPairApartAfterFrames() <= 1);
        }
        finally
        {
            Program.toggle(Shoals.collisionsBox);
        }
        assertEquals(true, Program.get(() -> Shoals.detectCollisions && !Shoals.useQuadraticAlgorithm));
    }
}
