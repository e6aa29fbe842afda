import java.awt.Choice;
import java.awt.event.ItemListener;
import java.util.ArrayList;

/**
 * A menu of labelled int values. The labels are shown in choice, in the order they are added;
 * valueFor maps a label back to its value and indexFor a value to its position.
 */
public class ChoiceMenu
{
    public Choice choice = new Choice();

    public ArrayList<String> labels = new ArrayList<String>();

    public ArrayList<Integer> values = new ArrayList<Integer>();

    public ChoiceMenu(ItemListener listener)
    {
        choice.addItemListener(listener);
    }

    public final void addOption(String label, int value)
    {
        labels.add(label);
        values.add(value);
        choice.add(label);
    }

    /**
     * Position of the first option holding value, or -1 when there is none.
     */
    public final int indexFor(int value)
    {
        return values.indexOf(value);
    }

    /**
     * The value of the option with this label, or -99 when this menu has no such label.
     */
    public final int valueFor(String label)
    {
        int index = labels.indexOf(label);
        if (index < 0)
            return -99;
        return values.get(index);
    }
}
