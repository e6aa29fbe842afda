/**
 * Models a short spinning line segment in fixed point: a position, a velocity, an angle that
 * indexes Particle2's trig tables, and a spin rate that decays toward zero. A half-length and a
 * life counter both count down. draw and erase issue the same drawLine, so the caller's colour
 * decides which happens.
 */
public
class Spark
{
	public
	int x, y;
	public
	int dx, dy;
	public
	int angle;
	public
	int omega;
	public
	byte len;	// Length, halved
	public
	byte life;
public Spark (int rx, int ry, int velx, int vely)
{
		x = rx;
		y = ry;
		dx = velx;
		dy = vely;
		angle = 0;
		len = (byte) random.nextInt(16);
		omega = random.nextInt(2048) - 1024;
		// Life is position plus velocity, cut to a byte and masked to 0..63.
		life = (byte) (x + dx + dy);
		life &= 63;
}
	public final
	void reset(int rx, int ry, int velx, int vely)
	{
		x = rx;
		y = ry;
		dx = velx;
		dy = vely;
		angle = 0;
		len = (byte) random.nextInt(16);
		omega = random.nextInt(2048) - 1024;
		life = (byte) (x + dx + dy);
		life &= 63;
	}
	
public static
Hortensius32Fast random = new Hortensius32Fast();

public static int centerX, centerY, halfDX, halfDY;

public final
	void draw() {

		centerX = x>>>8;
		centerY = y>>>8;
		// The high byte of angle picks the table entry, and shifting by trigShift undoes the table
		// scale to give the half-extent in pixels.
		halfDX = len * Particle2.cosTable[angle>>>8]>>Particle2.trigShift;
		halfDY = len * Particle2.sinTable[angle>>>8]>>Particle2.trigShift;

		Painter.graphics.drawLine(centerX - halfDX, centerY - halfDY, centerX + halfDX, centerY + halfDY);
	}
	public final
	void erase() {
		centerX = x>>>8;
		centerY = y>>>8;
		halfDX = len * Particle2.cosTable[angle>>>8]>>Particle2.trigShift;
		halfDY = len * Particle2.sinTable[angle>>>8]>>Particle2.trigShift;
		Painter.graphics.drawLine(centerX - halfDX, centerY - halfDY, centerX + halfDX, centerY + halfDY);
	}
	public final
	void advance() {
		x += dx;
		y += dy;
		// The mask keeps the low byte and limits the high byte to Particle2.angleMask.
		angle = angle + omega & (255|(Particle2.angleMask<<8));
		// Every fourth tick, omega moves one step toward zero and len shrinks by one.
		if((life&0x3) == 0) {
			if(omega > 0) omega--;
			else omega++;
			if(len > 0) len--;
		}
		life--;
	}

}
