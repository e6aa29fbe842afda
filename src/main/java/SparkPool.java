import java.awt.Color;

public
class SparkPool
{
public static Spark[] sparks;
public static Spark scratch;
public static int srrc = 1024;
public static 	int nsrrc = 0;
public static int i;
	public static void spawn(int rx, int ry, int velx, int vely) {
		// sparks must hold at least srrc slots. When the pool is full, new sparks are dropped.
		if(nsrrc >= srrc) return;
		if(sparks[nsrrc] == null)
			sparks[nsrrc++] = new Spark(rx, ry, velx, vely);
		else
			sparks[nsrrc++].reset(rx, ry, velx, vely);
		}
	public static void updateAndDraw() {
		if(Shoals.showExhaust && nsrrc > 0) {

		Painter.graphics.setColor(Painter.blackColor);
			for (i = 0; i < nsrrc; i++) {
				sparks[i].erase();
				sparks[i].advance();
			}
		Painter.graphics.setColor(Color.white);
			for (i = 0; i < nsrrc; i++) {
				if (sparks[i].life < 0) {

					// Bring the dead Spark to the end of the array:

					if (i != nsrrc - 1) {
						scratch = sparks[i];
						sparks[i] = sparks[nsrrc - 1];
						sparks[nsrrc - 1] = scratch;
					}
					nsrrc--;
					i--;
				} else {
					// Roughly, the first quarter is drawn white, the second quarter red and the
					// rest yellow.
					if (i == (nsrrc >> 1)) {
						Painter.graphics.setColor(Color.yellow);
					}
					if (i == (nsrrc >> 2)) {
						Painter.graphics.setColor(Color.red);
					}
					sparks[i].draw();
				}
			}
		}
	}

}
