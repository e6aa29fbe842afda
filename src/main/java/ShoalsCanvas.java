import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;

/**
 * The AWT {@link Canvas} subclass that is the primary visual element of the
 * Shoals application.  It owns the offscreen double-buffer image and the
 * {@link Graphics} context returned from it.
 *
 * <p>Mouse input is collected here and forwarded to
 * {@link Shoals#queueCommand} as a simple integer command.</p>
 */
public class ShoalsCanvas extends Canvas implements MouseListener, MouseMotionListener {

	/** Width reported by the most recent {@link #getSize()} call. */
	public static int width;

	public static Dimension size;

	/** Offscreen double-buffer {@link Image}. */
	public static Image offscreen;

	/**
	 * {@link Graphics} context obtained from {@link #offscreen}, or the
	 * screen context passed to {@link #update(Graphics)} when drawing directly.
	 */
	public static Graphics offGraphics;

	/** Set to this canvas in {@link #update(Graphics)}. */
	public static ImageObserver observer;

	/** Pixel width at which the offscreen buffer was last created. */
	public static int bufWidth;

	/** Pixel height at which the offscreen buffer was last created. */
	public static int bufHeight;

	public static int modifiers;

	/** x pixel offset for blitting the buffer to the screen (set to 0 before each blit). */
	public static int drawX = 4;

	/** y pixel offset for blitting the buffer to the screen (set to 0 before each blit). */
	public static int drawY = 4;

	/** Current canvas width in pixels. */
	public static int canvasWidth = 444;

	public static int height;

	/** Current canvas height in pixels. */
	public static int canvasHeight = 444;

	/** Previous canvas width; used to detect size changes in {@link #update(Graphics)}. */
	public static int lastWidth = -1;

	/** Previous canvas height; used to detect size changes in {@link #update(Graphics)}. */
	public static int lastHeight = -1;

	public static int spare = 0;

	/** Current mouse X in 8.8 fixed-point: screen-pixel × 256. */
	public static int mouseX;

	/** Current mouse Y in 8.8 fixed-point: screen-pixel × 256. */
	public static int mouseY;


	// -----------------------------------------------------------------------
	// Construction
	// -----------------------------------------------------------------------

	/**
	 * Constructs the canvas and registers mouse listeners.
	 *
	 * @param applet enclosing applet
	 */
	public ShoalsCanvas(Shoals applet) {
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	// -----------------------------------------------------------------------
	// Buffer management
	// -----------------------------------------------------------------------

	/**
	 * Allocates (or reallocates) the offscreen double-buffer image to match
	 * the current canvas dimensions.
	 *
	 * <p>A dimension below 1 pixel is replaced by 511.  After allocating the
	 * new image the method also calls {@link GameWorld#rebuildGrid()} and sets
	 * {@link Painter#needsRedraw} so that the next paint cycle repaints the
	 * background.</p>
	 */
	public final void rebuildBuffer() {
		// A zero or negative size is replaced by 511, so createImage always gets positive
		// dimensions.
		if (canvasWidth < 1) canvasWidth = 511;
		if (canvasHeight < 1) canvasHeight = 511;
		bufWidth = canvasWidth;
		bufHeight = canvasHeight;
		// createImage returns null while the component is not displayable, so offscreen may stay
		// null. Code that uses it checks for that.
		offscreen = createImage(bufWidth, bufHeight);
		createOffscreenGraphics();
		// The grid and the background both depend on canvas size, so both are refreshed after a
		// resize.
		GameWorld.rebuildGrid();
		Painter.needsRedraw = true;
	}

	/**
	 * Obtains the {@link Graphics} context of the offscreen buffer, if one exists.
	 */
	public static final void createOffscreenGraphics() {
		if (offscreen != null) {
			offGraphics = offscreen.getGraphics(); // Get the off-screen drawable object
		}
	}

	// -----------------------------------------------------------------------
	// Paint overrides
	// -----------------------------------------------------------------------

	/**
	 * Handles the AWT update event.
	 *
	 * <p>Unless {@link Painter#doubleBuffered} is set, the frame is painted directly to
	 * the supplied context and pending commands are processed.  The offscreen
	 * buffer is rebuilt when the canvas size changes; with double buffering, the buffer
	 * is blitted to the screen.</p>
	 *
	 * @param graphics screen {@link Graphics} context supplied by AWT
	 */
	@Override
	public final void update(Graphics graphics) {
		observer = this;

		if (!Painter.doubleBuffered) {
			// Without double buffering, drawing goes straight to the screen. offGraphics is pointed
			// at the screen context, so anything drawn into it is visible at once.
			offGraphics = graphics;
			Painter.paintFrame(graphics);

			// Queued mouse commands run once per update, after the frame is drawn.
			if (Shoals.commandCount != 0) {
				Shoals.processCommands();
			}
		}

		// If the canvas has been resized, rebuild the offscreen buffer to match the new size.
		size = getSize();
		width = size.width;
		height = size.height;
		canvasWidth = width;
		canvasHeight = height;

		if ((canvasWidth != lastWidth) || (canvasHeight != lastHeight)) {
			lastWidth = canvasWidth;
			lastHeight = canvasHeight;
			// rebuildBuffer points offGraphics back at the image context, which lasts until the
			// next update without double buffering replaces it.
			rebuildBuffer();
		}

		drawX = 0;
		drawY = 0;
		if (Painter.doubleBuffered) {
			// frameSkip acts as a bit mask. With frameSkip 3, only frames where frameCount is a
			// multiple of 4 are copied. A non-zero stepMode shows every frame.
			if (((Painter.frameCount & Shoals.frameSkip) == 0)
					|| (Shoals.stepMode != 0)) {
				if (offscreen != null) {
					graphics.drawImage(offscreen, drawX, drawY, this);
				}
			}
		}
	}

	/**
	 * Handles the AWT paint event: requests a full redraw without double buffering, then forwards to {@link #update(Graphics)}.
	 */
	@Override
	public final void paint(Graphics graphics) {
		// AWT calls paint when screen content is lost, for example on expose or resize. A full
		// redraw is forced for this frame and one more.
		if (!Painter.doubleBuffered) {
			Painter.needsRedraw = true;
			Painter.redrawFrames = 1;
		}
		update(graphics);
	}

	// -----------------------------------------------------------------------
	// Mouse handlers
	// -----------------------------------------------------------------------

	/**
	 * Queues Shoals.CMD_RELEASE when the mouse button is released.
	 */
	@Override
	public final void mouseReleased(MouseEvent mouseEvent) {
		Shoals.needsMoveUpdate = false;
		// Positions are sent in 8.8 fixed point, so pixel 10 becomes 2560.
		Shoals.queueCommand(Shoals.CMD_RELEASE, mouseEvent.getX() << 8, mouseEvent.getY() << 8);
	}

	/**
	 * Queues Shoals.CMD_REPEAT when the mouse button is pressed.
	 */
	@Override
	public final void mousePressed(MouseEvent mouseEvent) {
		// Modifiers are recorded on press, drag and click but not on release. A release handler
		// therefore sees those of the last press, drag or click.
		modifiers = mouseEvent.getModifiers();
		// Press sets needsMoveUpdate, and release or a plain move clears it.
		Shoals.needsMoveUpdate = true;
		Shoals.queueCommand(Shoals.CMD_REPEAT, mouseEvent.getX() << 8, mouseEvent.getY() << 8);
	}

	/**
	 * Updates the recent mouse location and queues Shoals.CMD_MOVE while the user drags the mouse.
	 */
	@Override
	public final void mouseDragged(MouseEvent mouseEvent) {
		modifiers = mouseEvent.getModifiers();
		// A drag updates the cached position as well as queueing Shoals.CMD_MOVE, so mouseX and
		// mouseY track the pointer with or without a button held.
		mouseX = mouseEvent.getX() << 8;
		mouseY = mouseEvent.getY() << 8;
		Shoals.queueCommand(Shoals.CMD_MOVE, mouseEvent.getX() << 8, mouseEvent.getY() << 8);
	}

	/**
	 * Queues Shoals.CMD_CLICK when the mouse is clicked.
	 */
	@Override
	public final void mouseClicked(MouseEvent mouseEvent) {
		modifiers = mouseEvent.getModifiers();
		Shoals.queueCommand(Shoals.CMD_CLICK, mouseEvent.getX() << 8, mouseEvent.getY() << 8);
	}

	/**
	 * Queues Shoals.CMD_POSITION when the mouse enters the canvas.
	 */
	@Override
	public final void mouseEntered(MouseEvent mouseEvent) {
		Shoals.queueCommand(Shoals.CMD_POSITION, mouseEvent.getX() << 8, mouseEvent.getY() << 8);
	}

	/**
	 * Mouse-exited events leave application state unchanged.
	 */
	@Override
	public final void mouseExited(MouseEvent mouseEvent) {
	}

	/**
	 * Clears the movement update flag and updates the recent mouse location when the pointer moves.
	 */
	@Override
	public final void mouseMoved(MouseEvent mouseEvent) {
		// A plain move queues no command; it only refreshes the cached position.
		Shoals.needsMoveUpdate = false;
		mouseX = mouseEvent.getX() << 8;
		mouseY = mouseEvent.getY() << 8;
	}
}
