/*
 * Keeps a fixed-capacity pool of particles whose live entries fill the first nActive slots. spawn
 * fills the next slot, and updateAndDraw erases and advances every live one. It then drops dead
 * ones by swapping them to the end and redraws the rest.
 */
import java.awt.Color;

public
class ParticlePool
{
public static Particle[] particles;
public static Particle scratch;
public static int particleCount = 1024;
public static 	int nActive = 0;
public static int i;
	public static void spawn(int rx, int ry, int velx, int vely, int type) {
		// particles must hold at least particleCount slots, and spawns are dropped once the pool
		// is full.
		if(nActive >= particleCount) return;
		if(particles[nActive] == null)
			particles[nActive++] = new Particle(rx, ry, velx, vely, type);
		else
			particles[nActive++].reset(rx, ry, velx, vely, type);
		}
	public static void updateAndDraw() {
		if(Shoals.showExhaust && nActive > 0) {

		Painter.graphics.setColor(Painter.blackColor);
			for (i = 0; i < nActive; i++) {
				particles[i].eraseShape();
				particles[i].advance();
			}
		Painter.graphics.setColor(Color.white);
			for (i = 0; i < nActive; i++) {
				if (particles[i].life < 0) {

					// Bring the dead particle to the end of the array:

					if (i != nActive - 1) {
						scratch = particles[i];
						particles[i] = particles[nActive - 1];
						particles[nActive - 1] = scratch;
					}
					nActive--;
					i--;
				} else {
					// With 8 live particles and none dying, slots 0-1 draw white, 2-3 red and 4-7
					// yellow.
					if (i == (nActive >> 1)) {
						Painter.graphics.setColor(Color.yellow);
					}
					if (i == (nActive >> 2)) {
						Painter.graphics.setColor(Color.red);
					}

					particles[i].drawShape();
				}
			}
		}
	}

}
