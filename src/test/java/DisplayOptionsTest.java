/*
 * Exercises the display controls of the running program: quality, double buffering, frame
 * skipping, link style and spring physics, the exhaust, links and controls checkboxes, and the
 * delay menu. Each test sets a control through Program and reads the resulting statics on the
 * event thread through onEdt or get. The tests share one program through these statics, so each
 * one puts its controls back, most of them in a finally block. The room helper measures how much
 * open space a point has among the units and links.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DisplayOptionsTest
{
    /** Starts the program before a test reads one of its controls. */
    @BeforeAll
    static void start()
    {
        Program.settle();
    }

    /** The distance in pixels from (x, y) to the nearest unit or link other than unit 0. */
    static double room(int x, int y)
    {
        // With nothing but unit 0 in the world the result stays at Double.MAX_VALUE; each closer
        // particle lowers it.
        double room = Double.MAX_VALUE;
        // Indices below unitCount name units and the rest name links, so one loop covers both
        // arrays. Starting at 1 skips unit 0, the unit being placed.
        for (int i = 1; i < GameWorld.unitCount + GameWorld.linkCount; i++)
        {
            Particle2 other = i < GameWorld.unitCount ? GameWorld.units[i]
                    : GameWorld.links[i - GameWorld.unitCount];
            room = Math.min(room, Math.hypot(Program.x(other) - x, Program.y(other) - y));
        }
        return room;
    }

    @Test
    void bestQualityRendersTheSphereSpritesAndTheLeadersPicture()
    {
        Program.restart("footballers");
        Program.running(true);
        Program.choose(Shoals.qualityChoice, "best");
        try
        {
            // Three frames at best quality must fill the sprite for unit 0's heading and the
            // shared image.
            Program.frames(3);
            Program.onEdt(() -> {
                assertEquals(0, Shoals.qualityLevel);
                assertNotNull(Particle2.images[GameWorld.units[0].heading]);
                assertNotNull(Particle2.image);
            });
        }
        finally
        {
            Program.choose(Shoals.qualityChoice, "poor");
            Program.running(false);
        }
        // Choosing poor in the finally block sets qualityLevel to 2, where best gave 0.
        assertEquals(2, (int) Program.get(() -> Shoals.qualityLevel));
    }

    @Test
    void doubleBufferingDrawsFramesIntoTheOffscreenImage()
    {
        // The switch is made with an empty world: for a frame after it, both the runner and the
        // event thread draw, and with units they can trip over the statics they share.
        Program.running(true);
        Program.press(Shoals.clearButton);
        Program.toggle(Shoals.doubleBufferBox);
        try
        {
            // Add puts units back after the switch, so there is something to draw. Waiting for the
            // frame count to pass its current value by more than 3 makes sure the new mode has
            // drawn several frames.
            Program.press(Shoals.addButton);
            int frame = Program.get(() -> Painter.frameCount);
            Program.waitFor(() -> Painter.frameCount > frame + 3);
            Program.onEdt(() -> {
                assertTrue(Painter.doubleBuffered);
                assertSame(ShoalsCanvas.offGraphics, Painter.graphics);
                BufferedImage image = (BufferedImage) ShoalsCanvas.offscreen;
                // Counts the pixels whose RGB part is not black. More than 100 shows that units
                // were drawn into the offscreen image.
                int lit = 0;
                for (int x = 0; x < image.getWidth(); x++)
                    for (int y = 0; y < image.getHeight(); y++)
                        if ((image.getRGB(x, y) & 0xFFFFFF) != 0)
                            lit++;
                assertTrue(lit > 100);
            });
        }
        finally
        {
            // Clearing before switching back keeps the empty-world precaution for the return to
            // direct drawing.
            Program.press(Shoals.clearButton);
            Program.toggle(Shoals.doubleBufferBox);
            Program.running(false);
        }
        assertFalse(Program.get(() -> Painter.doubleBuffered));
    }

    @Test
    void oneFrameInFourStepsTheUnitsFourTimesForEachFrameDrawn()
    {
        // Five units, more than the four steps: the steps are counted apart from the unit loops.
        Program.running(true);
        Program.press(Shoals.clearButton);
        Program.slide(Shoals.unitCountScrollbar, 5);
        // One frame in four sets frameSkip to 3, as the link styles test checks, so one renderAll
        // call steps the units four times.
        Program.choose(Shoals.frameRateChoice, "one frame in four");
        try
        {
            Program.onEdt(() -> {
                // Coasting, at the point farthest from the others, which have spread over the
                // canvas by now: at full speed one closes at most 57 px in four steps, and two
                // units touch at 32 px.
                Particle2 unit = GameWorld.units[0];
                unit.flags = 0;
                double most = 0;
                // Scans a 20-pixel grid kept 60 pixels in from each edge and keeps the point whose
                // nearest neighbour is farthest away. The point is stored in fixed point by
                // shifting left 8.
                for (int y = 60; y < ShoalsCanvas.canvasHeight - 60; y += 20)
                    for (int x = 60; x < ShoalsCanvas.canvasWidth - 60; x += 20)
                        if (room(x, y) > most)
                        {
                            most = room(x, y);
                            unit.posX = x << 8;
                            unit.posY = y << 8;
                        }
                // A velocity of 256 is one pixel per step, so four steps must move posX by exactly
                // 4 * 256 = 1024. A collision, an edge bounce or a different step count would
                // change that.
                unit.velX = 256;
                unit.velY = 0;
                int x = unit.posX;
                GameWorld.renderAll();
                assertEquals(x + 4 * 256, unit.posX);
            });
        }
        finally
        {
            Program.choose(Shoals.frameRateChoice, "every frame");
            Program.running(false);
        }
    }

    @Test
    void linkStylesCheckboxesMenusAndControls()
    {
        // Link style names map to Spring.drawMode: dotted gives 2 and invisible gives 0. Solid is
        // chosen again before the physics checkboxes.
        Program.choose(Shoals.linkStyleChoice, "dotted");
        assertEquals(2, (int) Program.get(() -> Spring.drawMode));
        Program.choose(Shoals.linkStyleChoice, "invisible");
        assertEquals(0, (int) Program.get(() -> Spring.drawMode));
        Program.choose(Shoals.linkStyleChoice, "solid");
        // Toggling the long link box gives physicsMode 0; toggling the short link box then gives
        // 1.
        Program.toggle(Shoals.longLinkBox);
        assertEquals(0, (int) Program.get(() -> Spring.physicsMode));
        Program.toggle(Shoals.shortLinkBox);
        assertEquals(1, (int) Program.get(() -> Spring.physicsMode));

        Program.toggle(Shoals.exhaustBox);
        Program.toggle(Shoals.linksBox);
        Program.choose(Shoals.frameRateChoice, "one frame in four");
        Program.choose(Shoals.delayChoice, "5");
        Program.onEdt(() -> {
            assertFalse(Shoals.showExhaust);
            assertFalse(Shoals.showActiveLinks);
            assertEquals(3, Shoals.frameSkip);
            assertEquals(5, Shoals.delayMs);
        });
        // Each toggle and choice is reversed, so later tests run with exhaust and links shown,
        // every frame drawn and no delay.
        Program.toggle(Shoals.exhaustBox);
        Program.toggle(Shoals.linksBox);
        Program.choose(Shoals.frameRateChoice, "every frame");
        Program.choose(Shoals.delayChoice, "0");
        assertTrue(Program.get(() -> Shoals.showExhaust && Shoals.showActiveLinks));

        // Unticking controls detaches settingsPanel from its parent; ticking it again puts the
        // panel back inside the applet.
        Program.toggle(Shoals.controlsBox);
        assertNull(Program.get(() -> Shoals.settingsPanel.getParent()));
        Program.toggle(Shoals.controlsBox);
        assertSame(Program.applet, Program.get(() -> Shoals.settingsPanel.getParent()));
    }
}
