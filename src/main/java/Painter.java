import java.awt.Color;
import java.awt.Graphics;

/**
 * Owns all per-frame rendering responsibilities that do not belong to the
 * simulation or input layers.
 *
 * <h2>Responsibilities</h2>
 * <ul>
 *   <li><b>Colour palette</b> ({@link #palette})  - 512 entries forming an
 *       RGB cube of 8×8×8 used to colour entities by their {@code shade}
 *       property.</li>
 *   <li><b>Setup</b> ({@link #initialize}) - builds the palette and
 *       allocates the particle and spark pools.</li>
 *   <li><b>Frame loop</b> ({@link #tick} / {@link #renderDirect} / {@link #paintFrame}) -
 *       delegates simulation advancement to
 *       {@link GameWorld} and particle/spark
 *       updates to their respective pools.</li>
 *   <li><b>Level reset</b> ({@link #resetSimulation} / {@link #resetState}) -
 *       tears down and rebuilds the entity set.</li>
 * </ul>
 */
public class Painter {
	/** White colour constant. */
	public static final Color whiteColor = Color.white;

	/** Black colour constant. */
	public static final Color blackColor = Color.black;

	/**
	 * 512-entry colour palette.
	 *
	 * <ul>
	 *   <li>Index 0  - black</li>
	 *   <li>Indices 0–511: RGB cube built from three 3-bit channels:
	 *       <ul>
	 *         <li>Red uses ((i & 7)×32)   -  bits 0-2</li>
	 *         <li>Green uses ((i &0x38)×4)   -  bits 3-5</li>
	 *         <li>Blue uses ((i &0x1C0)/2)   -  bits 6-8</li>
	 *       </ul>
	 *       This gives 8 steps per channel (0, 32, 64, … 224) for a total of
	 *       512 colours.</li>
	 * </ul>
	 */
	public static Color[] palette;

	/** Current colour index used for drawing operations. */
	public static int colorIndex;

	/** Cached index of the last colour applied to the Graphics context. */
	public static int lastColor;

	/**
	 * Number of further frames for which the background is fully redrawn.
	 */
	public static int redrawFrames;

	/**
	 * Amount added to {@link #frameCount} on each tick.
	 */
	public static int frameStep = 1;

	/**
	 * Maintains the current running frame count.
	 */
	public static int frameCount;

	/**
	 * Flag indicating whether the screen needs repainting.
	 */
	public static boolean needsRedraw = true;

	/**
	 * When set, frames are rendered into the offscreen buffer by {@link #tick}
	 * and presented by the canvas.
	 */
	public static boolean doubleBuffered = false;

	/** Graphics context used during the current frame. */
	public static Graphics graphics;

	/** Y pixel of the green bar drawn during a full redraw. */
	public static int barY;

	/** Initialises the painter's palette and particle/spark pools. */
	public static void initialize(int width, int height) {
		palette = new Color[512];
		for (int i = 0; i < 512; i++) {
			// Each channel takes three bits scaled by 32. For example, i = 511 gives (224,224,224)
			// and i = 7 gives (224,0,0). No channel reaches 255.
			palette[i] = new Color(((i & 7) * 32),
					((i & 0x38) * 4),
					((i & 0x1C0) / 2));
		}
		// Both pools are allocated empty at their fixed capacities.
		ParticlePool.particles = new Particle[ParticlePool.particleCount];
		SparkPool.sparks = new Spark[SparkPool.sparkCount];
	}

	/**
	 * Reinitialises the level and the sphere image tables.
	 */
	public static void resetSimulation() {
		GameWorld.initLevel();
		SphereImagePanel.initTables();
	}

	/**
	 * Partial reset that appends another copy of the level and refreshes the sphere image tables.
	 */
	public static void resetPartial() {
		GameWorld.appendLevel();
		SphereImagePanel.initTables();
	}

	/**
	 * Clears all sticks and resets the objects and virtual units to a clean state.
	 */
	public static void resetState() {
		GameWorld.initLevel();
		// The targets are zeroed before the two sync calls that follow.
		GameWorld.targetUnitCount = 0;
		GameWorld.targetLinkCount = 0;
		GameWorld.syncUnitCount();
		GameWorld.syncLinkCount();
		// A new array drops every reference to the old springs, not just the count.
		StickPool.mSticks = new Spring[StickPool.mMaxSticks];
		StickPool.nSticks = 0;
	}

	/**
	 * Renders one frame into the offscreen buffer and advances the frame count.
	 *
	 * Does nothing unless {@link #doubleBuffered} is set.
	 */
	public static final void tick() {
		// In this mode frames are drawn into the offscreen buffer. ShoalsCanvas.update copies that
		// buffer to the screen.
		if (doubleBuffered) {
			graphics = ShoalsCanvas.offGraphics;
			GameWorld.renderFrame();
			ParticlePool.updateAndDraw();
			SparkPool.updateAndDraw();
			// frameCount advances only when stepMode is 0. ShoalsCanvas masks it with frameSkip to
			// decide which frames to show.
			if (Shoals.stepMode == 0) {
				frameCount += frameStep;
			}
		}
	}

	/**
	 * Renders one frame directly to the current Graphics context.
	 */
	public static final void renderDirect() {
		if (!doubleBuffered) {
			if (Shoals.stepMode == 0) {
				GameWorld.renderAll();
				ParticlePool.updateAndDraw();
				SparkPool.updateAndDraw();
			}
		}
	}

	/**
	 * Applies the current colour index to the Graphics context if it has changed.
	 */
	public static void applyColorIfChanged() {
		// lastColor caches the last setColor call, so repeated requests for the same index skip
		// the Graphics call.
		if (colorIndex != lastColor) {
			applyColor();
		}
	}

	/**
	 * Applies the current colour index to the Graphics context unconditionally.
	 */
	public static void applyColor() {
		graphics.setColor(palette[colorIndex]);
		lastColor = colorIndex;
	}

	/**
	 * Full frame paint called by the AWT paint cycle.  When a full redraw is
	 * required (window resize, etc.) the screen is cleared and the scene
	 * redrawn from scratch.
	 *
	 * @param g the Graphics context supplied by the AWT paint dispatcher
	 */
	public static final void paintFrame(Graphics g) {
		graphics = g;

		if (needsRedraw) {
			// A 9999-pixel square clears any canvas up to that size without reading its
			// dimensions.
			graphics.clearRect(0, 0, 9999, 9999);

			// cyan frame
			graphics.setColor(Color.cyan);

			// Multiplying before dividing keeps integer precision. For example, height 444 and
			// floorLevel 475 give 444*525/1050+2 = 224.
			barY = ShoalsCanvas.canvasHeight * (GameWorld.floorLevel + 50) / 1050 + 2;

			// Since * binds before >>, x is 3/8 of the width and the box is 1/4 wide, so it is
			// centred. Width 444 gives x 166 and w 111. The box runs from just below the bar to
			// the bottom edge.
			graphics.drawRect(ShoalsCanvas.canvasWidth * 3 >> 3, barY + 4, ShoalsCanvas.canvasWidth >> 2, ShoalsCanvas.canvasHeight - 5 - barY);

			// green bar (4 px tall)
			graphics.setColor(Color.green);
			graphics.drawRect(0, barY, ShoalsCanvas.canvasWidth - 1, 4);

			// The full redraw repeats for redrawFrames further frames. paint() sets this to 1, so
			// an expose redraws the background twice.
			if (redrawFrames > 0) {
				redrawFrames--;
			} else {
				needsRedraw = false;
			}
		}
		// The scene is drawn after the background on every call, whether or not a redraw happened.
		renderDirect();
	}

	/**
	 * Switches the drawing colour to palette entry 0.
	 */
	public static final void useBaseColor() {
		// This tests lastColor rather than colorIndex, so the check reflects what the Graphics
		// context actually holds.
		if (lastColor != 0) {
			colorIndex = 0;
			applyColor();
		}
	}

	/**
	 * Switches the drawing colour to palette entry 7.
	 */
	public static final void useHighlightColor() {
		if (lastColor != 7) {
			colorIndex = 7;
			applyColor();
		}
	}
}
