/*
 * Writes the current scene to a file, reloads it and compares a row-per-object snapshot. It then
 * loads the same file on top to check that load appends rather than replaces. scene() builds the
 * snapshot, and handlesOnTheFile counts open descriptors through Linux's /proc/self/fd to show the
 * writer has closed the file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SaveLoadTest
{
    static final String FILE = "target/scene-test.txt";

    /** Units, leaders and springs, as the values a file can carry. */
    static List<String> scene()
    {
        return Program.get(() -> {
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < GameWorld.unitCount + GameWorld.linkCount; i++)
            {
                // Units come first, then the leaders from links, in one index run.
                Particle2 p = i < GameWorld.unitCount ? GameWorld.units[i] : GameWorld.links[i - GameWorld.unitCount];
                rows.add(p.getClass().getName() + " " + p.posX + " " + p.posY + " " + p.size + " " + p.shade + " " + p.flags);
            }
            for (int i = 0; i < StickPool.nSticks; i++)
            {
                Spring s = StickPool.mSticks[i];
                // Spring ends are recorded as unit indices, so rows still compare equal after a
                // reload makes new objects.
                rows.add(GameWorld.indexOfUnit(s.end1) + "-" + GameWorld.indexOfUnit(s.end2) + " "
                        + s.restLength + " " + s.strength + " " + s.alpha);
            }
            return rows;
        });
    }

    /** How many of this process's open files are the scene file. */
    static int handlesOnTheFile() throws Exception
    {
        int n = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd")))
        {
            for (Path fd : fds)
            {
                try
                {
                    // Each descriptor is a link to an open file; one that closes while being
                    // listed throws and is not counted.
                    if (Files.isSameFile(fd, Paths.get(FILE)))
                        n++;
                }
                catch (IOException closedMeanwhile)
                {
                }
            }
        }
        return n;
    }

    @Test
    void writeThenReloadBringsBackTheSceneAndLoadAppendsIt()
    {
        Program.restart("tadpoles");
        // Sets bit 30 in a unit's flags so that a high flag bit must survive the round trip.
        Program.onEdt(() -> GameWorld.units[2].flags |= 1 << 30);
        List<String> saved = scene();
        Particle2 first = Program.get(() -> GameWorld.units[0]);

        Program.onEdt(() -> {
            ShoalsWriter.writeFile(FILE);
            assertEquals(0, handlesOnTheFile());
            ShoalsParser.reloadFile(FILE);
        });
        // Reload replaces the units with new objects.
        assertNotSame(first, Program.get(() -> GameWorld.units[0]));
        assertEquals(saved, scene());

        Program.onEdt(() -> ShoalsParser.loadFile(FILE));
        Program.onEdt(() -> {
            // Tadpoles give 27 units, 36 springs and one leader here, and load doubles each count.
            assertEquals(2 * 27, GameWorld.unitCount);
            assertEquals(2, GameWorld.linkCount);
            assertEquals(2 * 36, StickPool.nSticks);
            Spring copy = StickPool.mSticks[36];
            // The copy's ends are the original's ends shifted past the 27 units already present.
            assertEquals(GameWorld.indexOfUnit(StickPool.mSticks[0].end1) + 27, GameWorld.indexOfUnit(copy.end1));
            assertEquals(GameWorld.indexOfUnit(StickPool.mSticks[0].end2) + 27, GameWorld.indexOfUnit(copy.end2));
        });
    }
}
