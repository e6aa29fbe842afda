/*
 * Checks pausing and the Step button through Program's helpers. A paused world keeps its units
 * still across frames, and a counted step runs until the count is used up and then pauses again.
 * Pressing the button during a count cancels it. The tests read stepMode, where 0 means running,
 * as Program.running reads it, along with the button label and which controls are enabled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

class PauseStepTest
{
    static int position()
    {
        // Packs unit 0's position into one int to compare before and after; << binds tighter than
        // ^, so this is posX ^ (posY << 12).
        return Program.get(() -> GameWorld.units[0].posX ^ GameWorld.units[0].posY << 12);
    }

    @Test
    void pausedStopsMotionAndStepRunsTheCountThenPausesAgain()
    {
        // restart ends paused, so the five frames below must leave unit 0 where it is.
        Program.restart("footballers");
        int paused = position();
        Program.frames(5);
        assertEquals(paused, position());
        assertTrue(Program.get(() -> Shoals.stepButton.isEnabled()));

        // With a delay each counted tick lets frames through.
        Program.choose(Shoals.delayChoice, "5");
        Program.onEdt(() -> Shoals.stepCountField.setText("20"));
        Program.press(Shoals.stepButton);
        Program.waitFor(() -> Shoals.stepMode == 1);
        // beginStep sets stepMode before the controls and the label: a frame's queued command is
        // applied under the lock it runs in, so after it beginStep has ended.
        Program.frames(1);
        // Put back to 0 so later tests run without a delay; the next test asserts delayMs is 0.
        Program.choose(Shoals.delayChoice, "0");
        Program.onEdt(() -> {
            assertEquals("Step", Shoals.stepButton.getLabel());
            assertTrue(Shoals.pausedBox.isEnabled());
        });
        // The twenty steps moved unit 0; once stepMode is 1 again, further frames do not move it.
        assertTrue(paused != position());
        int stepped = position();
        Program.frames(5);
        assertEquals(stepped, position());
    }

    @Test
    void aShortStepAtTheDefaultsEndsWithStepAndTheControlsEnabled()
    {
        Program.running(true);
        Program.press(Shoals.clearButton);
        Program.running(false);
        Program.onEdt(() -> {
            // The count field lies wholly within the step row's bounds.
            assertTrue(new Rectangle(Shoals.stepRow.getSize()).contains(Shoals.stepCountField.getBounds()));
            assertFalse(Painter.doubleBuffered);
            assertEquals(0, Shoals.delayMs);
            Shoals.stepCountField.setText("1");
        });
        // The tree lock holds the event thread at the first control it greys, as a slow peer
        // would, while the runner is free to count the step down.
        synchronized (Shoals.stepButton.getTreeLock())
        {
            // Queued, not waited for: invokeAndWait, as onEdt uses, would block this thread while
            // it holds the lock the event thread needs.
            EventQueue.invokeLater(() -> Program.applet.actionPerformed(new ActionEvent(
                    Shoals.stepButton, ActionEvent.ACTION_PERFORMED, "Step")));
            Program.sleep(300);
        }
        // Once the lock is released, the event thread finishes beginStep after the one-step count
        // may already have ended, and the label and controls must still come out as Step and
        // enabled.
        Program.waitFor(() -> Shoals.stepMode == 1);
        Program.frames(1);
        Program.onEdt(() -> {
            assertEquals("Step", Shoals.stepButton.getLabel());
            assertTrue(Shoals.pausedBox.isEnabled() && Shoals.restartButton.isEnabled()
                    && Shoals.addButton.isEnabled() && Shoals.clearButton.isEnabled());
        });
    }

    @Test
    void cancelEndsACountdown()
    {
        Program.restart("footballers");
        // A count far too large to finish during the test, so the countdown is still running when
        // the button is pressed again.
        Program.onEdt(() -> Shoals.stepCountField.setText("100000000"));
        Program.press(Shoals.stepButton);
        Program.onEdt(() -> {
            assertEquals(0, Shoals.stepMode);
            assertEquals("Cancel", Shoals.stepButton.getLabel());
            assertFalse(Shoals.restartButton.isEnabled());
        });
        Program.press(Shoals.stepButton);
        Program.onEdt(() -> {
            assertEquals(1, Shoals.stepMode);
            assertEquals(0, Shoals.stepsRemaining);
            assertEquals("Step", Shoals.stepButton.getLabel());
            assertTrue(Shoals.restartButton.isEnabled());
        });
    }
}
