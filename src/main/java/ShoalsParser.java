import java.io.InputStream;
import java.net.URL;

/**
 * Parses the <em>simple text format</em> used to save and load Shoals
 * simulation state.  The format is a lightweight keyword/value grammar.
 *
 * <h2>Keyword grammar</h2>
 * <pre>
 *   Agent          X:n  Y:n  DX:n  DY:n  D:n  (Colour|C):n  Status:n
 *   Leader         (same attributes as Agent)
 *   Link           (Number_one|One):n  (Number_two|Two):n
 *                  (Upper_length_limit|ULL):n  (Lower_length_limit|LLL):n
 *                  (Elasticity|E):n  (Colour|C):n
 * </pre>
 * Tokens are separated by whitespace; a colon separates the token name from
 * its numeric value.  A {@code #} starts a comment that is ignored until the
 * end of the line.
 */
public class ShoalsParser {

	/** Base URL against which file names are resolved. */
	public static URL base;

	/** URL of the file currently being read. */
	public static URL fileUrl;

	/** Scan position; also holds the last byte read from a file. */
	public static int pos;

	/** Length of the input text. */
	public static int length;

	/** Current character. */
	public static char ch;

	/** Accumulates characters of the current numeric token. */
	public static String numText = "";

	/** Accumulates characters of the current keyword token. */
	public static String nameText = "";

	/** Non-zero while accumulating a numeric token. */
	public static int inNumber = 0;

	/** Non-zero while accumulating a keyword token. */
	public static int inName = 0;

	/** Non-zero while inside any token (prevents whitespace from restarting accumulation). */
	public static int inToken = 0;

	/** Parsed numeric value of the last completed numeric token. */
	public static int number;

	/** Keyword index of the most recently recognised keyword. */
	public static int keyIndex;

	/** Scratch index used during keyword table scan. */
	public static int tokenIndex;

	/** Non-zero once the current keyword has been found in the table. */
	public static int found;

	/**
	 * Keyword that dispatched the currently active entity.
	 * Stored in {@code currentKind} so subsequent value tokens know which
	 * attributes they may modify.  Values:
	 * <ul>
	 *   <li>0 -- Agent</li>
	 *   <li>1 -- Leader</li>
	 *   <li>2 -- Link</li>
	 * </ul>
	 */
	public static int currentKind;

	/**
	 * Offset applied to link endpoint indices.
	 * When appending parsed data to an existing simulation, endpoint indices
	 * in the file must be incremented by the number of units already present.
	 */
	public static int agentBase;

	/** Number of entries in the keyword table. */
	public static int keyCount = 21;

	/** Buffer holding the characters read from a file. */
	public static char[] buffer;

	/** Number of characters read, then the length of the buffer being parsed. */
	public static int count;

	// -----------------------------------------------------------------------

	/** Working reference to the agent currently being configured. */
	public static Particle2 currentAgent;

	/** Working reference to the spring currently being configured. */
	public static Spring currentLink;

	// -----------------------------------------------------------------------
	// Public entry points
	// -----------------------------------------------------------------------

	/**
	 * Loads a simulation file, adding its entities to the current scene.
	 *
	 * @param filename relative file name or URL path
	 */
	public static void loadFile(String filename) {
		// This appends to the scene. readFile takes agentBase from the current unit count, so Link
		// endpoints in the file refer to the units this load creates.
		readFile(filename);
	}

	/**
	 * Reloads a file by clearing the current simulation state and
	 * then parsing the named file from scratch.
	 *
	 * @param filename file name to reload
	 */
	public static void reloadFile(String filename) {
		// Counts are zeroed before reading, so readFile sees unitCount 0 and sets agentBase to 0.
		GameWorld.linkCount = 0;
		GameWorld.unitCount = 0;
		StickPool.nSticks = 0;
		readFile(filename);
	}

	/**
	 * Parses a text buffer and appends the entities to the current scene.
	 *
	 * @param text text buffer
	 * @param xOffset x offset
	 * @param yOffset y offset
	 * @param zoom scale/zoom factor
	 */
	public static void parseAppend(String text, int xOffset, int yOffset, int zoom) {
		length = text.length();
		char[] chars = new char[length + 1];
		// Every character is copied into a buffer one longer than the text. The final slot stays
		// '\0', which is below '0' and so ends any token still open at the end of the text.
		for (number = 0; number < length; number++) {
			chars[number] = text.charAt(number);
		}
		// Link endpoints in the text count from 0. Adding the existing unit count points them at
		// the units this call creates.
		agentBase = GameWorld.unitCount;
		parseChars(chars, xOffset, yOffset, zoom);
	}

	/**
	 * Parses a text buffer after clearing the current scene.
	 *
	 * @param text text buffer
	 * @param xOffset x offset
	 * @param yOffset y offset
	 * @param zoom scale/zoom factor
	 */
	public static void parseNew(String text, int xOffset, int yOffset, int zoom) {
		GameWorld.linkCount = 0;
		GameWorld.unitCount = 0;
		StickPool.nSticks = 0;
		length = text.length();
		char[] chars = new char[length + 1];
		for (number = 0; number < length; number++) {
			chars[number] = text.charAt(number);
		}
		agentBase = 0;
		parseChars(chars, xOffset, yOffset, zoom);
	}

	/**
	 * Reads the given file name, resolved against {@link #base}, and parses its contents.
	 *
	 * @param filename file name or URL
	 */
	public static void readFile(String filename) {
		// The buffer holds a fixed 8192 chars. A longer file throws on the next store; that is
		// caught and logged, and only the part already read is parsed. Unused slots stay '\0' and
		// are read as separators.
		buffer = new char[8192];
		keyCount = keywords.length;
		agentBase = GameWorld.unitCount;
		count = 0;
		try {
			fileUrl = new URL(base, filename);
		} catch (Exception ex) {
			System.out.println("TT_Error (readInShoalsFile I): " + ex.toString());
			fileUrl = null;
		}
		try (InputStream stream = fileUrl.openStream()) {
			do {
				// read() returns a byte from 0 to 255, or -1 at the end. The cast turns each byte
				// into one char, so multi-byte text is not decoded.
				pos = stream.read();
				ch = (char) pos;
				if (pos != -1) {
					buffer[count++] = ch;
				}
			} while (pos != -1);
		} catch (Exception ex) {
			System.out.println("TT_Error (readInShoalsFile 2): " + ex.toString());
		}
		// A zoom of 1<<8 stands for 1.0 in the 8-bit fixed-point scale used below. File values
		// therefore load unscaled and without offset.
		parseChars(buffer, 0, 0, 1 << 8);
	}

	/**
	 * Parses keyword and numeric tokens from a character buffer.
	 *
	 * @param chars source buffer
	 * @param xOffset x offset
	 * @param yOffset y offset
	 * @param zoom scale/zoom factor
	 */
	public static void parseChars(char[] chars, int xOffset, int yOffset, int zoom) {
		// The whole array is scanned, including any unused tail, so zero-filled slots act as
		// separators.
		count = chars.length;
		inName = 0;
		inNumber = 0;
		inToken = 0;
		numText = "";
		nameText = "";
		for (pos = 0; pos < count; pos++) {
			ch = chars[pos];

			// A comment runs to the first control character (code below 32), such as a newline.
			// That character is then handled as an ordinary separator.
			if (ch == '#') {
				do {
					ch = chars[++pos];
				} while (ch > 31);
			}

			if (inToken == 0) {
				// Outside a token only a digit, a minus sign or a letter starts one. Everything
				// else, including ':', is skipped.
				if (Character.isDigit(ch) || ch == '-') {
					inNumber = 1;
					inToken = 1;
					numText = numText + ch;
				} else if (Character.isLetter(ch)) {
					inToken = 1;
					inName = 1;
					nameText = nameText + ch;
				}
			} else {
				if (inName != 0) {
					// A name ends at ':' or at any character below '0', such as a space, newline
					// or '\0'. Letters, digits and '_' all sort at or above '0' and stay in the
					// name, so Number_one is one token.
					if (ch < '0' || ch == ':') {
						tokenIndex = 0;
						found = 0;
						// This is a linear search. When nothing matches, tokenIndex ends equal to
						// keyCount and the name is ignored.
						do {
							if (nameText.equals(keywords[tokenIndex++])) {
								found = 1;
								tokenIndex--;
							}
						} while (found == 0 && tokenIndex != keyCount);

						if (tokenIndex != keyCount) {
							keyIndex = tokenIndex;
							switch (keyIndex) {
								case 0:
									// Each entity keyword creates its object at once. Later
									// attribute tokens modify the newest object through
									// currentAgent or currentLink.
									GameWorld.addRandomUnit();
									currentAgent = GameWorld.units[GameWorld.unitCount - 1];
									currentKind = keyIndex;
									// These defaults match the values ShoalsWriter leaves out for
									// agents: shade 511 and flags 0.
									currentAgent.shade = 511;
									currentAgent.flags = 0;
									break;
								case 1:
									GameWorld.addRandomLink();
									currentAgent = GameWorld.links[GameWorld.linkCount - 1];
									currentKind = keyIndex;
									currentAgent.shade = 508;
									currentAgent.flags = 0;
									break;
								case 2:
									// Spring alpha defaults to 255, the value the writer leaves
									// out.
									StickPool.addAnchor();
									currentLink = StickPool.mSticks[StickPool.nSticks - 1];
									currentKind = keyIndex;
									currentLink.alpha = 255;
									break;
								default:
									break;
							}
						}
						inName = 0;
						inToken = 0;
						nameText = "";
					} else {
						nameText = nameText + ch;
					}
				}
				if (inNumber != 0) {
					// A number keeps taking every character at or above '0', so letters after the
					// digits stay in the token.
					if (ch >= '0') {
						numText = numText + ch;
					} else {
						if (numText.length() >= 3 && numText.charAt(1) == 'x') {
							// A hexadecimal value such as 0x1F is read as its decimal text, 31.
							numText = "" + Long.parseLong(numText.substring(2), 16);
						}
						{
							// The text is parsed as a long and then narrowed, so values beyond int
							// range but within long range wrap on the cast.
							number = (int) Long.parseLong(numText);

							// The value goes to the attribute keyword seen last, applied to the
							// entity kind created last. Agent and Leader share one branch because
							// both are Particle2.
							switch (currentKind) {
								case 0:
								case 1:
									switch (keyIndex) {
										case 3:
											// Coordinates are scaled by zoom/256 and then shifted.
											// With zoom 512 and xOffset 10, X:100 gives
											// (100*512>>8)+10 = 210. Velocity and size are scaled
											// but not offset.
											currentAgent.posX = ((number * zoom) >> 8) + xOffset;
											break;
										case 4:
											currentAgent.posY = ((number * zoom) >> 8) + yOffset;
											break;
										case 5:
											currentAgent.velX = (number * zoom) >> 8;
											break;
										case 6:
											currentAgent.velY = (number * zoom) >> 8;
											break;
										case 7:
											currentAgent.setSize((number * zoom) >> 8);
											break;
										case 13:
										case 19:
											currentAgent.shade = number;
											break;
										case 20:
											currentAgent.flags = number;
											break;
									}
									break;
								case 2:
									switch (keyIndex) {
										case 8:
										case 14:
											currentLink.strength = number;
											break;
										case 9:
										case 15:
											// Endpoints always index GameWorld.units, never
											// leaders. agentBase shifts them past the units that
											// existed before an append.
											currentLink.end1 = GameWorld.units[number + agentBase];
											break;
										case 10:
										case 16:
											currentLink.end2 = GameWorld.units[number + agentBase];
											break;
										case 11:
										case 17:
											currentLink.setRestLength((number * zoom) >> 8);
											break;
										case 12:
										case 18:
											currentLink.setRestLength((number * zoom) >> 8);
											break;
										case 13:
										case 19:
											currentLink.alpha = number;
											break;
									}
									break;
							}
						}
						inNumber = 0;
						inToken = 0;
						numText = "";
					}
				}
			}
		}

		// The targets are set to the counts just loaded, so they match the parsed scene.
		GameWorld.targetUnitCount = GameWorld.unitCount;
		GameWorld.targetLinkCount = GameWorld.linkCount;
		Shoals.refreshAllControls();
	}

	/**
	 * Recognised keyword tokens, matched against accumulated name-text.
	 *
	 * The index of each keyword is used as a numeric code throughout the
	 * parser.
	 *
	 * Indices 0-2  : entity-type tokens ({@code Agent}, {@code Leader}, {@code Link})
	 * Indices 3-7  : positional / motion attributes
	 * Indices 8-12 : spring-specific attributes
	 * Index 13     : colour
	 * Indices 14-20: short names and status
	 */
	public static final String[] keywords = {
			"Agent",
			"Leader",
			"Link",
			"X",
			"Y",
			"DX",
			"DY",
			"D",
			"Elasticity",
			"Number_one",
			"Number_two",
			"Upper_length_limit",
			"Lower_length_limit",
			"Colour",
			"E",     // index 14 -- integer strength (alternative)
			"One",   // index 15 -- first endpoint index (alternative)
			"Two",   // index 16 -- second endpoint index (alternative)
			"ULL",   // index 17 -- rest upper
			"LLL",   // index 18 -- rest lower
			"C",     // index 19 -- color
			"Status" // index 20 -- flags
	};
}
