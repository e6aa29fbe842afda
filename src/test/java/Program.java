import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

/**
 * Starts Shoals once per test run as Shoals.main does (the applet inside MainFrame, with its
 * runner thread, canvas and controls) and drives it through its own listeners on the event thread,
 * where the unbuffered program also draws and applies its commands.
 */
final class Program
{
    static final Shoals applet;

    static
    {
        Shoals.main(new String[0]);
        applet = (Shoals) Shoals.applet;
        // Waits here, not on the event thread, which cannot run this class's code before its
        // initialisation ends.
        for (int i = 0; ShoalsCanvas.observer == null || Painter.graphics == null; i++)
        {
            if (i > 2000)
                throw new AssertionError("the canvas was never painted");
            sleep(10);
        }
    }

    interface Step
    {
        void run() throws Exception;
    }

    /** Runs the step on the event thread, between two frames. */
    static void onEdt(Step step)
    {
        get(() -> {
            step.run();
            return null;
        });
    }

    static <T> T get(Callable<T> value)
    {
        Object[] result = new Object[2];
        try
        {
            EventQueue.invokeAndWait(() -> {
                try
                {
                    result[0] = value.call();
                }
                catch (Throwable t)
                {
                    result[1] = t;
                }
            });
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        if (result[1] instanceof Error)
            throw (Error) result[1];
        if (result[1] != null)
            throw new AssertionError((Throwable) result[1]);
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static void waitFor(Callable<Boolean> condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!get(condition))
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            sleep(10);
        }
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Waits until the queued commands have been applied. */
    static void settle()
    {
        waitFor(() -> Shoals.commandCount == 0);
    }

    /** Lets at least n frames pass: each entry into the canvas queues a command, applied after a frame. */
    static void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            mouse(MouseEvent.MOUSE_ENTERED, 0, 0, 0);
            settle();
        }
    }

    static void press(Button button)
    {
        onEdt(() -> applet.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
                button.getActionCommand())));
        settle();
    }

    static void choose(ChoiceMenu menu, String label)
    {
        onEdt(() -> {
            menu.choice.select(label);
            applet.itemStateChanged(new ItemEvent(menu.choice, ItemEvent.ITEM_STATE_CHANGED, label,
                    ItemEvent.SELECTED));
        });
        settle();
    }

    static void toggle(Checkbox box)
    {
        onEdt(() -> {
            box.setState(!box.getState());
            applet.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
                    box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
        settle();
    }

    static void slide(Scrollbar bar, int value)
    {
        onEdt(() -> {
            bar.setValue(value);
            applet.adjustmentValueChanged(new AdjustmentEvent(bar,
                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
        });
        settle();
    }

    static void mouse(int id, int x, int y, int modifiers)
    {
        onEdt(() -> Shoals.canvas.dispatchEvent(new MouseEvent(Shoals.canvas, id,
                System.currentTimeMillis(), modifiers, x, y, 1, false,
                modifiers == InputEvent.BUTTON3_DOWN_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
    }

    /** A click at pixel (x, y): press, release and click, as AWT sends them. */
    static void click(int x, int y, int button)
    {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, button);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, button);
        mouse(MouseEvent.MOUSE_CLICKED, x, y, button);
        settle();
    }

    static void drag(int x0, int y0, int x1, int y1)
    {
        int left = InputEvent.BUTTON1_DOWN_MASK;
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0, left);
        // Small steps, as a hand moves, so a dragged unit stays under the pointer. Each waits until
        // the tools have run at its point: the queue holds only 32 commands.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 2 + 1;
        for (int i = 1; i <= steps; i++)
        {
            int x = x0 + (x1 - x0) * i / steps;
            int y = y0 + (y1 - y0) * i / steps;
            mouse(MouseEvent.MOUSE_DRAGGED, x, y, left);
            waitFor(() -> Shoals.lastX == x << 8 && Shoals.lastY == y << 8);
        }
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1, left);
        settle();
    }

    static void running(boolean run)
    {
        if ((get(() -> Shoals.stepMode) == 0) != run)
            toggle(Shoals.pausedBox);
    }

    /** The chosen creature type, restarted and run until the grid holds it, then paused. */
    static void restart(String creature)
    {
        running(true);
        choose(Shoals.creatureTypeChoice, creature);
        press(Shoals.restartButton);
        frames(3);
        running(false);
    }

    /**
     * One footballer in a new grid: Clear rebuilds the grid, so no unit removed earlier is left in
     * its cells. Paused, with the pencil, after a few frames, and with the button up.
     */
    static void oneCreature()
    {
        running(true);
        choose(Shoals.creatureTypeChoice, "footballers");
        press(Shoals.clearButton);
        press(Shoals.addButton);
        choose(Shoals.brushChoice, "a pencil");
        frames(3);
        running(false);
        buttonUp();
    }

    /**
     * A release ends the press: AWT sends a click after the release, and the tool that click runs
     * counts as the start of a press until the next release.
     */
    static void buttonUp()
    {
        mouse(MouseEvent.MOUSE_RELEASED, 0, 0, 0);
        settle();
    }

    static int x(Particle2 unit)
    {
        return unit.posX >> 8;
    }

    static int y(Particle2 unit)
    {
        return unit.posY >> 8;
    }
}
