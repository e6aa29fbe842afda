/**
 * Draws a Particle2 node at its fixed-point position, as a cached disk image at quality level 0 or
 * as an outline circle at levels 1 to 4. erase reuses the screen position saved by the last draw,
 * so it covers the same area even if the node has moved since.
 */
public
class PictureVertex extends Particle2
{
public PictureVertex(int ax, int ay, int seed)
	{
	posX = ax;
	posY = ay;
	rng.setSeed(seed);
		velX = 0;
		velY = 0;
		heading = 0;
		super.setSize(GameWorld.linkSize);
		}

public
final	void buildPicture() {
		sprite = new SphereImagePanel();
		sprite.baseColor = 0;
		sprite.rimThreshold = 0.5;
		sprite.rimTint = 0.5;
		sprite.renderDisk(size);
		image = sprite.image;
				}

public
final	void drawPicture() {
		// The disk image is built on first draw and reused after that.
		if(image == null) buildPicture();

		if (ShoalsCanvas.observer == null) return;
		if (Painter.graphics == null) return;
		Painter.graphics.drawImage(image, drawX, drawY, size, size, null);
		
		}
	public final void draw() {
	// posX and posY carry 8 fractional bits, and the pixel results stay in screenX and screenY for
	// erase.
	screenX=posX>>>8;
	screenY = posY>>>8;
	drawX = screenX - halfSize;
	drawY = screenY - halfSize;

		switch(Shoals.qualityLevel) {
		case 0:

			drawPicture();
			break;

		case 1:
		case 2:
		case 4:
		case 3:

			if (Painter.lastColor != shade) {
				Painter.colorIndex = shade;
				Painter.applyColor();
			}
			Painter.graphics.drawOval(drawX, drawY, size, size);
			break;
		}
	}
	public final void erase() {
	drawX = screenX - halfSize;
	drawY = screenY - halfSize;

		switch(Shoals.qualityLevel) {
		case 0:
			Painter.graphics.fillRect(drawX, drawY, size, size);
			break;

		case 1:
		case 2:
		case 4:
		case 3:
			Painter.graphics.drawOval(drawX, drawY, size, size);
			break;
		}
	}

}
