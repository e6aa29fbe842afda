import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpringTest
{
    /** Velocities of two still ends 50 pixels apart after one relax of a spring of this rest length. */
    static String relaxed(int restLength)
    {
        return Program.get(() -> {
            Particle2 a = new Particle2();
            Particle2 b = new Particle2();
            b.posX = 50 << 8;
            new Spring(a, b, restLength, 4).relax();
            return a.velX + " " + b.velX + " " + a.velY;
        });
    }

    @Test
    void aStretchedSpringPullsItsEndsTogetherACompressedOnePushesThemApart()
    {
        assertEquals("35 -35 0", relaxed(10));
        assertEquals("-45 46 0", relaxed(100));
        assertEquals("0 0 0", relaxed(50));
    }
}
