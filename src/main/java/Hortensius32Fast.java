/**
 * Random numbers from a 32-cell hybrid rule-90/150 cellular automaton with null boundaries. On each
 * step every cell becomes the XOR of its two neighbours (rule 90), and the cells set in rule150
 * also XOR in their own value (rule 150). With this rule set the automaton runs through every
 * non-zero state before repeating, 2^32 - 1 steps; the all-zero state never changes.
 */
public
class Hortensius32Fast
{
public static final int rule150 = 0xA6CECC1B;
public int cells;

public Hortensius32Fast() {
		setSeed((int) System.currentTimeMillis());
	}

public
	void setSeed(int seed) {
		// Zero would stay zero for ever, so it starts from the rule set instead.
		cells = (seed != 0) ? seed : rule150;
	}

public
final	int nextInt() {
		// Bit i takes bit i-1 from the left shift and bit i+1 from the right shift; both shifts
		// bring in a 0 at the ends.
		cells = (cells << 1) ^ (cells >>> 1) ^ (cells & rule150);
		return cells;
	}

public
final	int nextInt(int n) {
		// The 32 cells read as an unsigned fraction of n, giving 0..n-1.
		return (int) (((nextInt() & 0xFFFFFFFFL) * n) >>> 32);
	}

}
