/*
 * Fills the particle and spark pools to capacity, then spawns one more of each; the active count
 * must stay at capacity rather than grow past it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PoolsTest
{
    @Test
    void fullParticleAndSparkPoolsDropNewSpawns()
    {
        Program.running(false);
        Program.onEdt(() -> {
            // Life 0: whatever is spawned here is gone on the next frame.
            while (ParticlePool.nActive < ParticlePool.particleCount)
                ParticlePool.spawn(0, 0, 0, 0, 0);
            // Spawn into a full pool.
            ParticlePool.spawn(0, 0, 0, 0, 0);
            assertEquals(ParticlePool.particleCount, ParticlePool.nActive);
            while (SparkPool.nActive < SparkPool.sparkCount)
                SparkPool.spawn(0, 0, 0, 0);
            SparkPool.spawn(0, 0, 0, 0);
            assertEquals(SparkPool.sparkCount, SparkPool.nActive);
        });
    }
}
