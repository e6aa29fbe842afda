/*
 * Tests a Particle2's speed cap, how it stops and bounces at the canvas edges and the floor,
 * drawing and erasing, and the countdown that bursts it. Each test runs on the event thread. The
 * statics it changes are put back or reset in a finally block: maxSpeed, floorLevel, the graphics,
 * the quality and wrapping.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class Particle2Test
{
    @Test
    void speedIsCappedAndZeroStops()
    {
        Program.onEdt(() -> {
            int saved = Particle2.maxSpeed;
            try
            {
                // A velX of 500 over a cap of 100 is clamped to 100, and bounceCount then reads 2.
                // With the cap at 0, any velocity is clamped to zero, here the velY of -30.
                Particle2 p = new Particle2();
                Particle2.maxSpeed = 100;
                p.velX = 500;
                p.clampVelocity();
                assertEquals("100 0 2", p.velX + " " + p.velY + " " + p.bounceCount);
                Particle2.maxSpeed = 0;
                p.velY = -30;
                p.clampVelocity();
                assertEquals("0 0", p.velX + " " + p.velY);
            }
            finally
            {
                Particle2.maxSpeed = saved;
            }
        });
    }

    @Test
    void edgesAndTheFloorStopAndReflectAUnit()
    {
        Program.onEdt(() -> {
            int saved = GameWorld.floorLevel;
            try
            {
                GameWorld.floorLevel = 500;
                // A floorLevel of 500 puts the floor at canvasHeight * 550 / 1050 pixels.
                int floor = ShoalsCanvas.canvasHeight * 550 / 1050;
                Particle2 p = new Particle2();
                p.setSize(20);
                // Starts 5 pixels past the right edge and 5 below the floor; + binds before <<, so
                // this is (canvasWidth + 5) << 8.
                p.posX = ShoalsCanvas.canvasWidth + 5 << 8;
                p.posY = floor + 5 << 8;
                p.velX = 400;
                p.velY = 100;
                p.clampToBounds();
                // Clamping leaves the unit one radius inside each edge it crossed and reverses its
                // velocity at 95 percent: 400 becomes -380 and 100 becomes -95.
                assertEquals((ShoalsCanvas.canvasWidth << 8) - p.radius, p.posX);
                assertEquals((floor << 8) - p.radius, p.posY);
                assertEquals("-380 -95", p.velX + " " + p.velY);
                p.posX = 0;
                p.posY = 0;
                // At the top left corner the unit moves in by one radius on each axis, and the
                // reversed speeds shrink again: -380 gives 361 and -95 gives 90, rounded down.
                p.clampToBounds();
                assertEquals(p.radius + " " + p.radius + " 361 90", p.posX + " " + p.posY + " " + p.velX + " " + p.velY);
            }
            finally
            {
                GameWorld.floorLevel = saved;
            }
        });
    }

    @Test
    void eraseTakesAwayWhatDrawLeftWithTheHeadingMark()
    {
        Program.onEdt(() -> {
            Graphics screen = Painter.graphics;
            int quality = Shoals.qualityLevel;
            BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
            try
            {
                // Draws into a black 60 by 60 image instead of the screen, at quality 2 and
                // without wrapping.
                Painter.graphics = image.getGraphics();
                Shoals.qualityLevel = 2;
                Shoals.wrapEdges = false;
                Particle2 p = new Particle2(30 << 8, 30 << 8, 1);
                p.setSize(20);
                p.draw();
                // erase runs with black as the current colour, so every pixel must be black again,
                // including those of the heading mark.
                Painter.graphics.setColor(Painter.blackColor);
                p.erase();
                for (int x = 0; x < 60; x++)
                    for (int y = 0; y < 60; y++)
                        assertEquals(0, image.getRGB(x, y) & 0xFFFFFF, x + "," + y);
            }
            finally
            {
                Painter.graphics = screen;
                Painter.lastColor = -1;
                Shoals.qualityLevel = quality;
                Shoals.wrapEdges = true;
            }
        });
    }

    @Test
    void theCountdownBurstsTheUnitAndRemovesItAndItsSprings()
    {
        Program.oneCreature();
        Program.onEdt(() -> {
            Particle2 unit = GameWorld.units[0];
            int count = GameWorld.unitCount;
            int pieces = ParticlePool.nActive;
            // Keeps the other flags and sets the countdown in the low eight bits to 2. The first
            // update lowers it to 1 and sets shade to 1, while the unit stays at index 0. The
            // second update removes the unit and its springs and adds burst pieces to the particle
            // pool.
            unit.flags = unit.flags & ~255 | 2;
            unit.update();
            assertEquals(1, unit.flags & 255);
            assertEquals(1, unit.shade);
            assertEquals(0, GameWorld.indexOfUnit(unit));
            unit.update();
            assertEquals(-1, GameWorld.indexOfUnit(unit));
            assertEquals(count - 1, GameWorld.unitCount);
            assertTrue(ParticlePool.nActive > pieces);
            for (int i = 0; i < StickPool.nSticks; i++)
                assertTrue(StickPool.mSticks[i].end1 != unit && StickPool.mSticks[i].end2 != unit);
        });
    }
}
