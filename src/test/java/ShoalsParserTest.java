/*
 * Feeds text straight to ShoalsParser.parseNew and parseAppend on the event thread and checks the
 * units, leaders and springs they build. It covers comments, short and long keywords, signed and
 * hex numbers, and how append scales and offsets a second copy. The last two arguments are an
 * offset and a zoom, where 256 leaves values unscaled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ShoalsParserTest
{
    @Test
    void commentsAreSkippedAndLongAndShortKeywordsReadAlike()
    {
        Program.running(false);
        Program.onEdt(() -> {
            // The first line is all comment, and the text after # on the second is skipped too, so
            // only two agents are made.
            ShoalsParser.parseNew("# Agent X:1 Y:1\n"
                    + "Agent X:2560 Y:5120 D:20 C:7 Status:4 # Agent\n"
                    + "Agent X:7680 Y:5120 D:10 Colour:9\n"
                    + "Link One:0 Two:1 ULL:30 E:80 C:5\n"
                    + "Link Number_one:1 Number_two:0 Upper_length_limit:30 Elasticity:80 Colour:5\n"
                    + "Leader X:100 Y:200\n", 0, 0, 256);
            assertEquals(2, GameWorld.unitCount);
            assertEquals(1, GameWorld.linkCount);
            assertEquals(2, StickPool.nSticks);
            Particle2 a = GameWorld.units[0];
            Particle2 b = GameWorld.units[1];
            assertEquals("2560 5120 20 7 4", a.posX + " " + a.posY + " " + a.size + " " + a.shade + " " + a.flags);
            // The agent given no Status gets flags 0.
            assertEquals("7680 10 9 0", b.posX + " " + b.size + " " + b.shade + " " + b.flags);
            Spring shortNames = StickPool.mSticks[0];
            Spring longNames = StickPool.mSticks[1];
            assertSame(a, shortNames.end1);
            assertSame(b, shortNames.end2);
            assertSame(b, longNames.end1);
            assertSame(a, longNames.end2);
            for (Spring s : new Spring[] { shortNames, longNames })
                assertEquals("30 80 5", s.restLength + " " + s.strength + " " + s.alpha);
            // A leader given no C gets shade 508.
            assertEquals(508, GameWorld.links[0].shade);
            assertEquals(100, GameWorld.links[0].posX);
            assertEquals(GameWorld.unitCount, GameWorld.targetUnitCount);
        });
    }

    @Test
    void negativeAndHexadecimalValuesAndALastValueAtTheEndOfTheText()
    {
        Program.running(false);
        Program.onEdt(() -> {
            // There is no trailing space after Status:12, so the last value ends at the end of the
            // text.
            ShoalsParser.parseNew("Agent X:2560 Y:5120 DX:-3 DY:-40 C:0x1F Status:12", 0, 0, 256);
            Particle2 a = GameWorld.units[0];
            assertEquals("-3 -40 31 12", a.velX + " " + a.velY + " " + a.shade + " " + a.flags);
        });
    }

    @Test
    void appendScalesByZoomOffsetsPositionsAndShiftsLinkEndsPastTheUnitsThere()
    {
        Program.running(false);
        Program.onEdt(() -> {
            String creature = "Agent X:100 Y:50 DX:8 D:10 Agent X:300 Y:50 D:10 Link One:1 Two:0 ULL:20 E:5 ";
            ShoalsParser.parseNew(creature, 0, 0, 256);
            ShoalsParser.parseAppend(creature, 10, 20, 512);
            assertEquals(4, GameWorld.unitCount);
            Particle2 copy = GameWorld.units[2];
            // Zoom 512 doubles values: X 100 becomes 200 plus offset 10, and Y 50 becomes 100 plus
            // 20. Velocity and size double with no offset.
            assertEquals("210 120 16 20", copy.posX + " " + copy.posY + " " + copy.velX + " " + copy.size);
            Spring link = StickPool.mSticks[1];
            // One:1 Two:0 name units 3 and 2, because the indices count on from the two units
            // already there.
            assertSame(GameWorld.units[3], link.end1);
            assertSame(GameWorld.units[2], link.end2);
            // Rest length doubles with the zoom, while the first copy's spring keeps 20.
            assertEquals(40, link.restLength);
            assertEquals(20, StickPool.mSticks[0].restLength);
        });
    }
}
