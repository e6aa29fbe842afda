/**
 * One entry of Shoals' command queue: a CMD_ kind and its two arguments, such as a fixed-point
 * mouse position or a new count.
 */
public class Command
{
    public int kind;

    public int arg1;

    public int arg2;

    public Command(int kind, int arg1, int arg2)
    {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
