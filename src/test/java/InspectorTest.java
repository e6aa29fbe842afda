/*
 * Checks the inspector rows that show and change the picked object. Selecting a unit fills the
 * source fields, each fix button copies a source into its editable field, and each set button
 * writes the edited text back. The same steps are then repeated for a spring, picked by a click
 * near its midpoint, whose alpha, rest length and strength fill the colour, size and e rows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.event.InputEvent;

import org.junit.jupiter.api.Test;

class InspectorTest
{
    /**
     * Writes the text field on the event thread, where the program reads it.
     */
    static void set(java.awt.TextField field, String text)
    {
        Program.onEdt(() -> field.setText(text));
    }

    @Test
    void aPickedUnitOrSpringFillsTheRowsAndSetAppliesThem()
    {
        Program.oneCreature();
        Program.choose(Shoals.leftClickChoice, "select");
        Particle2 unit = MouseToolsTest.unit(0);
        Program.click(Program.x(unit), Program.y(unit), InputEvent.BUTTON1_DOWN_MASK);
        assertEquals("" + unit.shade, Program.get(() -> Shoals.colourSourceField.getText()));
        Program.press(Shoals.colourFixButton);
        Program.press(Shoals.sizeFixButton);
        Program.onEdt(() -> {
            assertEquals("" + unit.shade, Shoals.colourField.getText());
            assertEquals("" + unit.size, Shoals.sizeField.getText());
        });
        set(Shoals.colourField, "100");
        set(Shoals.sizeField, "25");
        Program.press(Shoals.setColourButton);
        Program.press(Shoals.setSizeButton);
        assertEquals(100, unit.shade);
        assertEquals(25, unit.size);
        Program.buttonUp();

        // A point on a spring, clear of every unit.
        int[] point = Program.get(() -> {
            for (int i = 0; i < StickPool.nSticks; i++)
            {
                Spring s = StickPool.mSticks[i];
                // The midpoint of the spring's ends, rounded down to a whole pixel by clearing the
                // 8 fraction bits so that it matches the pixel the click lands on. It is used only
                // if no unit covers it and findStickNear returns this very spring.
                int x = (s.end1.posX + s.end2.posX) / 2 & ~255;
                int y = (s.end1.posY + s.end2.posY) / 2 & ~255;
                if (GameWorld.findUnitAt(x, y) == null && StickPool.findStickNear(x, y) == s)
                    return new int[] { i, x >> 8, y >> 8 };
            }
            // fail throws, so this return only satisfies the lambda's result type.
            return fail("no spring clear of the units");
        });
        Spring spring = Program.get(() -> StickPool.mSticks[point[0]]);
        Program.click(point[1], point[2], InputEvent.BUTTON1_DOWN_MASK);
        Program.onEdt(() -> {
            // A click on a spring clears the picked unit and makes that spring the picked one.
            assertNull(Shoals.pickedCentre);
            assertSame(spring, Shoals.pickedSpring);
            assertEquals("" + spring.alpha, Shoals.colourSourceField.getText());
            assertEquals("" + spring.restLength, Shoals.sizeSourceField.getText());
            assertEquals("" + spring.strength, Shoals.eSourceField.getText());
        });
        Program.press(Shoals.eFixButton);
        assertEquals("" + spring.strength, Program.get(() -> Shoals.eField.getText()));
        set(Shoals.colourField, "9");
        set(Shoals.sizeField, "33");
        set(Shoals.eField, "50");
        Program.press(Shoals.setColourButton);
        Program.press(Shoals.setSizeButton);
        Program.press(Shoals.setEButton);
        Program.onEdt(() -> {
            assertEquals(9, spring.alpha);
            assertEquals(33, spring.restLength);
            assertEquals(50, spring.strength);
            // The earlier unit keeps its size of 25, so the set buttons act only on the picked
            // spring.
            assertEquals(25, unit.size);
        });
    }
}
