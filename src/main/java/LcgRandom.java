/*
 * Produces pseudo-random ints with a 48-bit linear congruential step: setSeed scrambles and masks
 * the seed, and next(bits) advances the state and returns its top bits.
 */
import java.io.Serializable;

public
class LcgRandom implements Serializable
{
	public long seed;

public LcgRandom() {
		this(System.currentTimeMillis());
	}

public LcgRandom(long seed) {
		super();
		setSeed(seed);
	}

public
	void setSeed(long seed) {
		this.seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
	}

public
	int next(int bits) {
		return (int)((seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1)) >>> (48 - bits));
	}

public
final	int nextInt() {
		return next(32);
	}

}
