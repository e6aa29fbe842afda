import java.io.FileWriter;
import java.io.Writer;

/**
 * Serialises the current state of the Shoals simulation to a plain-text file.
 * The format is a lightweight keyword/value notation compatible with
 * {@link ShoalsParser}.
 *
 * <h2>Output format</h2>
 * Each agent is emitted as:
 * <pre>
 *   Agent
 *   X:&lt;value&gt;
 *   Y:&lt;value&gt;
 *   D:&lt;value&gt;
 *   C:&lt;value&gt;   (omitted when colour == 511, the default)
 *   Status:&lt;n&gt;  (omitted when status == 0)
 *
 * </pre>
 * Each leader is emitted as:
 * <pre>
 *   Leader
 *   X:&lt;value&gt;
 *   Y:&lt;value&gt;
 *   D:&lt;value&gt;
 *   ...
 * </pre>
 * Each spring is emitted as:
 * <pre>
 *   Link
 *   One:&lt;endpoint_index&gt;
 *   Two:&lt;endpoint_index&gt;
 *   ULL:&lt;restLength&gt;
 *   LLL:&lt;restLengthCopy&gt;  (omitted when equal to ULL)
 *   E:&lt;strength&gt;
 *   C:&lt;alpha&gt;           (omitted when alpha == 255)
 *
 * </pre>
 *
 * Spring endpoint indices are resolved by looking up the endpoint agents
 * in {@link GameWorld}.
 */
public class ShoalsWriter {

    /** Index of this writer instance. */
    public int index;

    /** Label string associated with this writer. */
    public String label;

    /**
     * Sets baseline fields for a writer instance.
     *
     * @param index writer index
     * @param label label
     */
    public ShoalsWriter(int index, String label) {
        this.index = index;
        this.label = label;
    }

    /** Current output row index used while iterating records. */
    public static int rowIndex;

    /** Reusable index slot for resolving endpoint node references. */
    public static int nodeIndex;

    /**
     * Primary output stream writer for the current serialisation pass.
     *
     * All lines are emitted through this shared writer instance.
     */
    public static Writer out;

    /** Scratch reference to the particle currently being serialised. */
    public static Particle2 agent;

    /** Scratch reference to the spring currently being serialised. */
    public static Spring link;

    /* ------------------------------------------------------------------ */
    /*  Public entry point                                                */
    /* ------------------------------------------------------------------ */

    /**
     * Writes the entire simulation state to the named file.
     *
     * <p>Iterates over all agents, then all leaders, then all springs,
     * emitting one block per item.  Colours equal to the default value
     * ({@code 511} for agents, {@code 508} for leaders, {@code 255} for springs) and status values of
     * zero are omitted to keep the file compact.</p>
     *
     * @param path file to write
     */
 public static void writeFile(String path) {
        // Any exception here is caught and logged, so a failed save returns normally and leaves
        // the scene untouched. Errors inside writeLine are handled there.
        try (Writer file = new FileWriter(path)) {
            out = file;

            // rowIndex is one shared static counter, and each of the three loops restarts it at 0.
            // Agents are written first and in array order, so the indices in Link blocks match
            // positions in GameWorld.units.
            for (rowIndex = 0; rowIndex < GameWorld.unitCount; rowIndex++) {
                writeLine("Agent");
                agent = GameWorld.units[rowIndex];
                writeLine("X:" + Integer.toString(agent.posX));
                writeLine("Y:" + Integer.toString(agent.posY));
                writeLine("D:" + Integer.toString(agent.size));
                // 511 is the shade the parser gives every new Agent, so it is left out. In the
                // palette it is the (224,224,224) entry.
                if (agent.shade != 511) writeLine("C:" + Integer.toString(agent.shade));
                if (agent.flags != 0)   writeLine("Status:" + Integer.toString(agent.flags));
                writeLine("");
            }

            // Leader blocks carry the same fields as Agent blocks but come from GameWorld.links,
            // counted by linkCount.
            for (rowIndex = 0; rowIndex < GameWorld.linkCount; rowIndex++) {
                writeLine("Leader");
                agent = GameWorld.links[rowIndex];
                writeLine("X:" + Integer.toString(agent.posX));
                writeLine("Y:" + Integer.toString(agent.posY));
                writeLine("D:" + Integer.toString(agent.size));
                // 508 is the shade the parser gives every new Leader, so it is left out here; a
                // Leader at 511 is written with an explicit C:511.
                if (agent.shade != 508) writeLine("C:" + Integer.toString(agent.shade));
                if (agent.flags != 0)   writeLine("Status:" + Integer.toString(agent.flags));
                writeLine("");
            }

            for (rowIndex = 0; rowIndex < StickPool.nSticks; rowIndex++) {
                writeLine("Link");
                link = StickPool.mSticks[rowIndex];
                // Endpoints are written as positions in GameWorld.units, not as references. The
                // parser adds agentBase back to them when loading.
                nodeIndex = GameWorld.indexOfUnit(link.end1);
                writeLine("One:" + Integer.toString(nodeIndex));
                nodeIndex = GameWorld.indexOfUnit(link.end2);
                writeLine("Two:" + Integer.toString(nodeIndex));
                writeLine("ULL:" + Integer.toString(link.restLength));
                // LLL appears only when it differs from restLength, so the common case needs a
                // single ULL entry.
                if (link.restLength != link.restLengthCopy)
                    writeLine("LLL:" + Integer.toString(link.restLengthCopy));
                writeLine("E:" + Integer.toString(link.strength));
                if (link.alpha != 255)
                    writeLine("C:" + Integer.toString(link.alpha));
                writeLine("");
            }

            // This is the closing newline after the last block. Every token already ends in the
            // space added by writeLine.
            out.write("\n");
            out.flush();

        } catch (Exception ex) {
            System.out.println("TT_Error (writeOutFile): " + ex.toString());
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Internal helpers                                                  */
    /* ------------------------------------------------------------------ */

    /**
     * Emits one line of output to {@link #out}.
     *
     * <p>Empty lines are written as newlines when panel tooling
     * is enabled. Non-empty lines are emitted with a trailing space for the
     * simple whitespace-delimited format read by {@link ShoalsParser}.</p>
     *
     * @param line text to emit; an empty string produces a blank separator
     */
    public static void writeLine(String line) {
        try {
            // Blank entries are block separators. With panel tools on they become newlines;
            // otherwise they vanish and the file is one space-separated line. The parser accepts
            // both, since any character below '0' ends a token.
            if (line.equals("")) {
                if (Shoals.showPanelTools) {
                    out.write("\n");
                }
            } else {
                // The trailing space is what ends each token for the parser. Without it, X:5 and
                // the next keyword would run together into one token.
                out.write(line + " ");
            }
        } catch (Exception ex) {
            // Errors are logged per line and swallowed, so one failed write does not stop the rest
            // of the pass.
            System.out.println("TT_Error (writeOutFile): " + ex.toString());
        }
    }
}
