/*
 * Tests the left- and right-click tools on a fresh creature, which is set up before each test.
 * unit finds units that a click can reach. use picks a tool for a button and clicks a unit's
 * centre. springsOf counts a unit's springs, and alive checks that the unit is still in the world.
 * The tests cover bursting and deleting units, growing and shrinking, linking and unlinking,
 * dragging and cloning, the flag tools, reading and setting colour, and the brush.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.event.InputEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MouseToolsTest
{
    /**
     * Button masks; use picks the left or the right tool menu by comparing the button against
     * LEFT.
     */
    static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;

    static final int RIGHT = InputEvent.BUTTON3_DOWN_MASK;

    @BeforeEach
    void oneCreature()
    {
        Program.oneCreature();
    }

    /** The n-th unit that a click on its own centre finds. */
    static Particle2 unit(int n)
    {
        // A unit counts only if findUnitAt at its own centre, rounded down to a whole pixel,
        // returns it. A unit that is covered by one the search finds first is skipped, so clicks
        // land on the intended unit. found++ == n compares before it increments, so n = 0 takes
        // the first reachable unit.
        return Program.get(() -> {
            int found = 0;
            for (int i = 0; i < GameWorld.unitCount; i++)
            {
                Particle2 u = GameWorld.units[i];
                if (GameWorld.findUnitAt(u.posX & ~255, u.posY & ~255) == u && found++ == n)
                    return u;
            }
            // fail throws, so this return only satisfies the lambda's result type.
            return fail("no such unit");
        });
    }

    static void use(int button, String tool, Particle2 unit)
    {
        Program.choose(button == LEFT ? Shoals.leftClickChoice : Shoals.rightClickChoice, tool);
        Program.click(Program.x(unit), Program.y(unit), button);
    }

    static int springsOf(Particle2 unit)
    {
        return Program.get(() -> {
            int n = 0;
            for (int i = 0; i < StickPool.nSticks; i++)
                if (StickPool.mSticks[i].end1 == unit || StickPool.mSticks[i].end2 == unit)
                    n++;
            return n;
        });
    }

    static boolean alive(Particle2 unit)
    {
        return Program.get(() -> GameWorld.indexOfUnit(unit) >= 0);
    }

    @Test
    void killBurstsOneUnitAndKillAllSpreadsAlongSprings()
    {
        Particle2 victim = unit(0);
        use(LEFT, "kill", victim);
        // kill starts a countdown in the low eight flag bits and leaves bit 26 clear; kill all,
        // below, sets bit 26.
        assertTrue((victim.flags & 255) > 0);
        assertEquals(0, victim.flags & 1 << 26);
        int count = Program.get(() -> GameWorld.unitCount);
        // With a delay the exhaust lasts long enough to be seen.
        Program.choose(Shoals.delayChoice, "5");
        Program.running(true);
        // While running, the countdown ends with the unit removed. By then the particle and spark
        // pools must hold live pieces, and the unit's springs must be gone.
        Program.waitFor(() -> GameWorld.indexOfUnit(victim) < 0);
        assertTrue(Program.get(() -> ParticlePool.nActive > 0 && SparkPool.nActive > 0));
        Program.running(false);
        Program.choose(Shoals.delayChoice, "0");
        assertEquals(count - 1, (int) Program.get(() -> GameWorld.unitCount));
        assertEquals(0, springsOf(victim));

        // A unit joined to another by a drawn spring takes it along.
        Spring drawn = Program.get(() -> {
            for (int i = 0; i < StickPool.nSticks; i++)
                if (StickPool.mSticks[i].alpha != 0
                        && GameWorld.findUnitAt(StickPool.mSticks[i].end1.posX & ~255,
                                StickPool.mSticks[i].end1.posY & ~255) == StickPool.mSticks[i].end1)
                    return StickPool.mSticks[i];
            return fail("no drawn spring");
        });
        Particle2 first = drawn.end1;
        Particle2 second = drawn.end2;
        use(RIGHT, "kill all", first);
        // Kill all marks bit 26; once running, both ends must disappear, so the burst travels
        // along the spring.
        assertNotEquals(0, first.flags & 1 << 26);
        Program.running(true);
        Program.waitFor(() -> GameWorld.indexOfUnit(first) < 0 && GameWorld.indexOfUnit(second) < 0);
        Program.running(false);
    }

    @Test
    void deleteRemovesTheUnitAndItsSpringsGrowAndShrinkResize()
    {
        Particle2 doomed = unit(0);
        // Deleting must remove exactly the springs that touched the unit and no others.
        int sticks = Program.get(() -> StickPool.nSticks);
        int springs = springsOf(doomed);
        use(RIGHT, "delete", doomed);
        assertFalse(alive(doomed));
        assertEquals(0, springsOf(doomed));
        assertEquals(sticks - springs, (int) Program.get(() -> StickPool.nSticks));

        Particle2 unit = unit(0);
        int size = unit.size;
        use(LEFT, "grow", unit);
        assertTrue(unit.size > size);
        size = unit.size;
        use(LEFT, "shrink", unit);
        assertTrue(unit.size < size);
        // After shrinking, the radius is half the size plus one, in fixed point: size 20 gives (10
        // + 1) << 8 = 2816.
        assertEquals(unit.size / 2 + 1 << 8, unit.radius);
    }

    @Test
    void linkDragsANewSpringOfTheDistanceUnlinkRemovesThem()
    {
        Particle2 a = unit(0);
        Particle2 b = unit(1);
        Program.choose(Shoals.leftClickChoice, "link");
        // Dragging from a to b with the link tool must make exactly one spring between them, with
        // a rest length equal to unitDistance(a, b) and a strength of 160. The loop also checks
        // that no spring refers to a removed unit.
        Program.drag(Program.x(a), Program.y(a), Program.x(b), Program.y(b));
        Spring link = Program.get(() -> {
            Spring found = null;
            for (int i = 0; i < StickPool.nSticks; i++)
            {
                Spring s = StickPool.mSticks[i];
                assertTrue(GameWorld.indexOfUnit(s.end1) >= 0 && GameWorld.indexOfUnit(s.end2) >= 0);
                if (s.end1 == a && s.end2 == b || s.end1 == b && s.end2 == a)
                {
                    // A second spring between a and b fails here.
                    assertEquals(null, found);
                    found = s;
                }
            }
            assertEquals(GameWorld.unitDistance(a, b), found.restLength);
            assertEquals(160, found.strength);
            return found;
        });
        assertTrue(link.restLength > 0);

        int springs = springsOf(a);
        // unlink removes at least one of a's springs; unlink all leaves b with none.
        use(LEFT, "unlink", a);
        assertTrue(springsOf(a) < springs);
        use(LEFT, "unlink all", b);
        assertEquals(0, springsOf(b));
    }

    @Test
    void selectDragsTheUnitAndCloneCopiesTheSelection()
    {
        Particle2 unit = unit(0);
        int x = Program.x(unit);
        int y = Program.y(unit);
        Program.choose(Shoals.leftClickChoice, "select");
        // An empty spot, so the last step of the drag finds the dragged unit only.
        int[] to = Program.get(() -> {
            // Steps right from 40 pixels, in 10-pixel steps and 30 pixels down, until no unit
            // covers the point. In x + dx << 8 the sum is shifted, because + binds before <<.
            for (int dx = 40; ; dx += 10)
                if (GameWorld.findUnitAt(x + dx << 8, y + 30 << 8) == null)
                    return new int[] { x + dx, y + 30 };
        });
        int toX = to[0];
        int toY = to[1];
        Program.drag(x, y, toX, toY);
        Program.onEdt(() -> {
            // The dragged unit ends within a pixel of the release point and carries bit 25, and
            // its shade and size fill the source fields.
            assertTrue(Math.abs(Program.x(unit) - toX) <= 1 && Math.abs(Program.y(unit) - toY) <= 1);
            assertNotEquals(0, unit.flags & 1 << 25);
            assertEquals("" + unit.shade, Shoals.colourSourceField.getText());
            assertEquals("" + unit.size, Shoals.sizeSourceField.getText());
        });

        int count = Program.get(() -> GameWorld.unitCount);
        Program.choose(Shoals.leftClickChoice, "clone");
        // Clicking with clone appends a copy at the end of units, with the same shade and size but
        // without bit 25.
        Program.click(toX, toY, LEFT);
        Program.onEdt(() -> {
            assertTrue(GameWorld.unitCount > count);
            Particle2 copy = GameWorld.units[GameWorld.unitCount - 1];
            assertEquals(unit.shade, copy.shade);
            assertEquals(unit.size, copy.size);
            assertEquals(0, copy.flags & 1 << 25);
        });
    }

    @Test
    void flagToolsSetAndClearTheirBits()
    {
        Particle2 unit = unit(0);
        // Each row gives a tool, the flag bits it touches and whether those bits should end set;
        // Integer.MIN_VALUE is bit 31. The rows run in order on one unit, so each clearing tool
        // follows the tool that set its bits. ignore clears both the follow and the fear bits.
        Object[][] tools = {
                { "freeze", Integer.MIN_VALUE, true }, { "melt", Integer.MIN_VALUE, false },
                { "drag", 1 << 28, true }, { "don't drag", 1 << 28, false },
                { "follow", 1 << 29, true }, { "fear", 1 << 27, true },
                { "ignore", 1 << 29 | 1 << 27, false },
                { "sight", 1 << 30, true }, { "blind", 1 << 30, false } };
        for (Object[] tool : tools)
        {
            use(LEFT, (String) tool[0], unit);
            int bits = unit.flags & (Integer) tool[1];
            assertEquals(tool[2], bits != 0, (String) tool[0]);
            if ((Boolean) tool[2])
                assertEquals((int) (Integer) tool[1], bits, (String) tool[0]);
        }
    }

    @Test
    void readColourAndSetColour()
    {
        Particle2 unit = unit(0);
        use(LEFT, "read colour", unit);
        Program.onEdt(() -> {
            assertEquals("" + unit.shade, Shoals.colourSourceField.getText());
            assertEquals("" + unit.shade, Shoals.colourField.getText());
            Shoals.colourField.setText("77");
        });
        use(RIGHT, "set colour", unit);
        // set colour with the right button writes the colour field's number into shade.
        assertEquals(77, unit.shade);
        // Text that is not a number leaves the shade, and the commands after it still run.
        Program.onEdt(() -> Shoals.colourField.setText("red"));
        use(RIGHT, "set colour", unit);
        assertEquals(77, unit.shade);
    }

    @Test
    void aBrushStampsEveryUnitAroundThePointThePencilOnlyOne()
    {
        int count = Program.get(() -> GameWorld.unitCount);
        // With the default brush, delete removes one unit. After potato printing is chosen, one
        // click must remove at least two more, so the count falls below count - 2.
        use(LEFT, "delete", unit(0));
        assertEquals(count - 1, (int) Program.get(() -> GameWorld.unitCount));
        Program.choose(Shoals.brushChoice, "potato printing");
        use(LEFT, "delete", unit(0));
        assertTrue(Program.get(() -> GameWorld.unitCount) < count - 2);
    }
}
