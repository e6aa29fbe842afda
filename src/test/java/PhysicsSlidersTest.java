/*
 * Moves each physics slider through Program.slide, which sets the scrollbar and calls the applet's
 * adjustment listener. Each test then checks the field that slider drives, and for speed and floor
 * the motion of the units. The speed and floor tests put their slider back in finally blocks, so
 * the reset still runs if an assertion fails.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PhysicsSlidersTest
{
    /** Starts the program before a test reads one of its controls. */
    @BeforeAll
    static void start()
    {
        Program.settle();
    }

    static int[] positions()
    {
        return Program.get(() -> {
            // Two ints per unit, x then y, read in one event-thread call so all of them come from
            // the same frame.
            int[] p = new int[2 * GameWorld.unitCount];
            for (int i = 0; i < GameWorld.unitCount; i++)
            {
                p[2 * i] = GameWorld.units[i].posX;
                p[2 * i + 1] = GameWorld.units[i].posY;
            }
            return p;
        });
    }

    @Test
    void sizeSlidersResizeUnitsAndLeaders()
    {
        Program.restart("footballers");
        Program.slide(Shoals.sizeScrollbar, 20);
        Program.slide(Shoals.size2Scrollbar, 60);
        Program.onEdt(() -> {
            for (int i = 0; i < GameWorld.unitCount; i++)
                assertEquals(20, GameWorld.units[i].size);
            // Radius is in 1/256 pixel, as Program.x shifts positions: 11 << 8 is 11 pixels for
            // size 20.
            assertEquals(11 << 8, GameWorld.units[0].radius);
            // The second size slider sets the leader, links[0].
            assertEquals(60, GameWorld.links[0].size);
            assertEquals("20", Shoals.sizeValueLabel.getText());
        });
        Program.slide(Shoals.sizeScrollbar, 30);
        Program.slide(Shoals.size2Scrollbar, 48);
    }

    @Test
    void speedZeroStopsEveryUnit()
    {
        Program.restart("footballers");
        Program.slide(Shoals.speedScrollbar, 0);
        Program.running(true);
        try
        {
            Program.frames(2);
            int[] before = positions();
            Program.frames(5);
            assertArrayEquals(before, positions());
        }
        finally
        {
            Program.slide(Shoals.speedScrollbar, 80);
            Program.running(false);
        }
        // maxSpeed is the slider value times 32, so the restored 80 reads 2560.
        assertEquals(80 << 5, (int) Program.get(() -> Particle2.maxSpeed));
    }

    @Test
    void floorSliderMovesWhereUnitsBounce()
    {
        Program.restart("footballers");
        Program.slide(Shoals.floorScrollbar, 400);
        Program.running(true);
        try
        {
            Program.frames(10);
            Program.running(false);
            Program.onEdt(() -> {
                // Floor in pixels: slider 400 gives canvasHeight * 450 / 1050, for example 300 for
                // a 700-pixel canvas.
                int floor = ShoalsCanvas.canvasHeight * (400 + 50) / 1050;
                // + binds tighter than >>, so each unit's bottom edge, posY plus radius, is taken
                // to pixels before the comparison.
                for (int i = 0; i < GameWorld.unitCount; i++)
                    assertTrue(GameWorld.units[i].posY + GameWorld.units[i].radius >> 8 <= floor);
            });
        }
        finally
        {
            Program.slide(Shoals.floorScrollbar, 1000);
        }
    }

    @Test
    void otherSlidersSetTheMotionParameters()
    {
        Program.slide(Shoals.frictionScrollbar, 16);
        Program.slide(Shoals.gravityScrollbar, 7);
        Program.slide(Shoals.exciteScrollbar, 3);
        Program.slide(Shoals.likeScrollbar, 64);
        Program.slide(Shoals.followScrollbar, 200);
        Program.slide(Shoals.biasScrollbar, 90);
        // Friction, gravity and follow pass straight through. Excite is shifted by 6 (3 gives 192)
        // and like by 8 (64 gives 16384). Bias 90 sets headingBias to 8 while its label shows the
        // slider value.
        Program.onEdt(() -> {
            assertEquals(16, Particle2.friction);
            assertEquals(7, GameWorld.driftStep);
            assertEquals(3 << 6, GameWorld.pushBias);
            assertEquals(64 << 8, GameWorld.thrustForce);
            assertEquals(200, GameWorld.steerStep);
            assertEquals(8, Particle2.headingBias);
            assertEquals("90", Shoals.biasLabel.getText());
        });
        Program.slide(Shoals.frictionScrollbar, 0);
        Program.slide(Shoals.gravityScrollbar, 0);
        Program.slide(Shoals.exciteScrollbar, 0);
        Program.slide(Shoals.likeScrollbar, 120);
        Program.slide(Shoals.followScrollbar, 160);
        Program.slide(Shoals.biasScrollbar, 0);
    }
}
