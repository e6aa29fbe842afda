/*
 * Parses a scene at zoom 256 and writes it back. It expects one line per object, in the order
 * agents, leaders, links, with each keyword followed by a space and a blank line at the end. A
 * value is left out where it equals the parser's default.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class ShoalsWriterTest
{
    @Test
    void theParsersDefaultsAreLeftOutAndEverythingElseIsWritten() throws Exception
    {
        Program.running(false);
        Program.onEdt(() -> {
            ShoalsParser.parseNew("Agent X:100 Y:100 D:10 Agent X:200 Y:100 D:12 C:7 Status:9 "
                    + "Leader X:5 Y:6 D:40 Leader X:7 Y:8 D:40 C:511 "
                    + "Link One:0 Two:1 ULL:20 E:5 Link One:1 Two:0 ULL:20 E:5 C:3 ", 0, 0, 256);
            ShoalsWriter.writeFile("target/writer-test.txt");
        });
        assertEquals("Agent X:100 Y:100 D:10 \n"
                + "Agent X:200 Y:100 D:12 C:7 Status:9 \n"
                + "Leader X:5 Y:6 D:40 \n"
                + "Leader X:7 Y:8 D:40 C:511 \n"
                + "Link One:0 Two:1 ULL:20 E:5 \n"
                + "Link One:1 Two:0 ULL:20 E:5 C:3 \n\n",
                new String(Files.readAllBytes(Paths.get("target/writer-test.txt")), "UTF-8"));
    }
}
