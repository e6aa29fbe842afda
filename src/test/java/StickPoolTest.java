/*
 * Exercises StickPool's lookup and removals on springs between fresh Particle2 objects. It checks
 * counts against the pool's size beforehand and which ends each remaining spring joins. joins
 * accepts either end order, since removals treat a-b and b-a alike.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StickPoolTest
{
    static boolean joins(Spring s, Particle2 a, Particle2 b)
    {
        return s.end1 == a && s.end2 == b || s.end1 == b && s.end2 == a;
    }

    @Test
    void aHiddenSpringIsNotFoundWhicheverWayItsEndsLie()
    {
        Program.running(false);
        Program.onEdt(() -> {
            // Out of the world's way, with the first end to the right of the second.
            Particle2 a = new Particle2();
            Particle2 b = new Particle2();
            a.posX = 200 << 8;
            b.posX = 100 << 8;
            a.posY = b.posY = -500 << 8;
            StickPool.addStick(a, b, 10, 1);
            Spring spring = StickPool.mSticks[StickPool.nSticks - 1];
            try
            {
                spring.alpha = 255;
                // The point lies midway between the ends; alpha 255 makes the spring findable and
                // alpha 0 hides it.
                assertSame(spring, StickPool.findStickNear(150 << 8, -500 << 8));
                spring.alpha = 0;
                assertNull(StickPool.findStickNear(150 << 8, -500 << 8));
            }
            finally
            {
                // Removing every spring of a takes the test spring out of the pool again.
                StickPool.removeAttached(a);
            }
        });
    }

    @Test
    void removalsTakeExactlyTheirSticks()
    {
        // oneCreature gives a fresh grid, whose springs make up the base count.
        Program.oneCreature();
        Program.onEdt(() -> {
            int base = StickPool.nSticks;
            Particle2 a = new Particle2();
            Particle2 b = new Particle2();
            Particle2 c = new Particle2();
            StickPool.addStick(a, b, 10, 1);
            StickPool.addStick(b, a, 10, 1);
            StickPool.addStick(b, c, 10, 1);
            StickPool.addStick(a, c, 10, 1);

            // Both a-b and b-a go, leaving b-c and a-c.
            StickPool.removeSticksBetween(a, b);
            assertEquals(base + 2, StickPool.nSticks);
            for (int i = 0; i < StickPool.nSticks; i++)
                assertTrue(!joins(StickPool.mSticks[i], a, b));

            // The highest index touching c goes: a-c, added last.
            StickPool.removeFirstStickFromNode(c);
            assertEquals(base + 1, StickPool.nSticks);
            assertTrue(joins(StickPool.mSticks[base], b, c));

            // Every stick of a node goes, also the one swapped into the slot just emptied.
            StickPool.addStick(a, c, 10, 1);
            StickPool.addStick(c, a, 10, 1);
            // c now has b-c, a-c and c-a; all three go, leaving the count at base.
            StickPool.removeAttached(c);
            assertEquals(base, StickPool.nSticks);

            Spring flagged = StickPool.mSticks[0];
            flagged.flags |= 0x2000000 | 1;
            // The spring stays in its slot and the count is unchanged; only the 0x2000000 bit is
            // cleared, and bit 0 is kept.
            StickPool.removeFlaggedSticks();
            assertEquals(base, StickPool.nSticks);
            assertSame(flagged, StickPool.mSticks[0]);
            assertEquals(1, flagged.flags);
        });
    }
}
