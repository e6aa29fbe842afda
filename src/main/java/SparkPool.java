import java.awt.Color;

public
class SparkPool
{
public static Spark[] sparks;
public static Spark scratch;
public static int sparkCount = 1024;
public static 	int nActive = 0;
public static int i;
	public static void spawn(int rx, int ry, int velx, int vely) {
		// sparks must hold at least sparkCount slots. When the pool is full, new sparks are dropped.
		if(nActive >= sparkCount) return;
		if(sparks[nActive] == null)
			sparks[nActive++] = new Spark(rx, ry, velx, vely);
		else
			sparks[nActive++].reset(rx, ry, velx, vely);
		}
	public static void updateAndDraw() {
		if(Shoals.showExhaust && nActive > 0) {

		Painter.graphics.setColor(Painter.blackColor);
			for (i = 0; i < nActive; i++) {
				sparks[i].erase();
				sparks[i].advance();
			}
		Painter.graphics.setColor(Color.white);
			for (i = 0; i < nActive; i++) {
				if (sparks[i].life < 0) {

					// Bring the dead Spark to the end of the array:

					if (i != nActive - 1) {
						scratch = sparks[i];
						sparks[i] = sparks[nActive - 1];
						sparks[nActive - 1] = scratch;
					}
					nActive--;
					i--;
				} else {
					// Roughly, the first quarter is drawn white, the second quarter red and the
					// rest yellow.
					if (i == (nActive >> 1)) {
						Painter.graphics.setColor(Color.yellow);
					}
					if (i == (nActive >> 2)) {
						Painter.graphics.setColor(Color.red);
					}
					sparks[i].draw();
				}
			}
		}
	}

}
