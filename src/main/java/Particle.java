/**
 * Holds one particle with an 8-bit fixed-point position and velocity and a life counter in 0..63
 * that drive its drawing through Painter.graphics. drawShape and eraseShape issue identical calls,
 * so the colour the caller sets decides whether the shape appears or is covered. advance moves the
 * particle one step and counts life down.
 */
public
class Particle
{
	public
	static
	int shift = 8;
	public
	int x, y;
	public
	int dx, dy;
	public
	int life;
	public
	int kind;
	public static int spreadX, spreadY;
	public static
	final
	int spreadx[] = {0, 1, 1, 2, 2, 3, 3, 4};
	public static
	final
	int spready[] = {0, 0, 1, 1, 2, 2, 3, 3};

public Particle (int rx, int ry, int velx, int vely, int type) 
{
	x = rx;
	y = ry;
	dx = velx;
	dy = vely;
	// Life is seeded from position plus velocity and masked to 0..63; e.g. x=300, dx=10, dy=-2
	// gives 308 & 63 = 52.
	life = x + dx + dy;
	life &= 63;
	kind = type;
}
	public final
	void reset(int rx, int ry, int velx, int vely, int type)
	{
		x = rx;
		y = ry;
		dx = velx;
		dy = vely;
		life = x + dx + dy;
		life &= 63;
		kind = type;
	}
	
	public final
	void drawShape()
	{
		int stage;
		
		switch(kind) {
		case 0:
			// x and y carry 8 fractional bits, so >>>shift gives the pixel.
			Painter.graphics.fillRect(x>>>shift, y>>>shift, 1, 1);
			break;
		case 1:
			// life>>3 picks a row 0..7, so the cross shrinks as life counts down; life 52 gives
			// stage 6 and arms of 3 and 3.
			spreadX = spreadx[(stage = life>>3)];
			spreadY = spready[stage];
			Painter.graphics.drawLine((x>>>shift) - spreadX, y>>>shift, (x>>>shift) + spreadX, y>>>shift);
			Painter.graphics.drawLine(x>>>shift, (y>>>shift) - spreadY, x>>>shift, (y>>>shift)+spreadY);
			break;
		case 2:
			Painter.graphics.fillRect(x>>>shift, y>>>shift, spreadx[(stage = life>>3)], spready[stage]);
			break;
		}
	}
	public final
	void eraseShape() {
		int stage;

		switch(kind) {
		case 0:
			Painter.graphics.fillRect(x>>>shift, y>>>shift, 1, 1);
			break;
		case 1:

			//
			// Draw a 4-point "+"
			//

			spreadX = spreadx[(stage = life>>3)];
			spreadY = spready[stage];
			Painter.graphics.drawLine((x>>>shift) - spreadX, y>>>shift, (x>>>shift) + spreadX, y>>>shift);
			Painter.graphics.drawLine(x>>>shift, (y>>>shift) - spreadY, x>>>shift, (y>>>shift)+spreadY);
			break;
		case 2:

			//
			// Draw a filled rectangle.
			//

			Painter.graphics.fillRect(x>>>shift, y>>>shift, spreadx[(stage = life>>3)], spready[stage]);
			break;
		}
	}
	public final
	void advance() {
		x += dx;
		y += dy;
		life--;
	}

}
