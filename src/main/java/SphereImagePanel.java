import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Renders a shaded sphere or a ring-edged disk into an (size+2)-pixel square image that callers
 * read from the image field.
 */
public
class SphereImagePanel extends Panel
{
	//==============================================================\
	//
	// Various global working variables.
	//
	//==============================================================/

	//
	// The image that we construct.
	//

public Image image;

	//
	// Image and "lighting" parameters.
	//

public int baseColor = 0xF0C8C0; // Base color of surface.
/**
 * Shared by every panel: each renderSphere call takes four draws from this one sequence, so the
 * order of calls changes the patterns.
 */
public static LcgRandom random = new LcgRandom(); // Random number generator.

	//
	// Geometric parameters.
	//

public  double angle;			// Our position angle phase...
public  double sinAngle, cosAngle;	// Sin and cos of same.
/**
 * At least 6; renderSphere sets it to diameter/8, so diameter 32 gives 4, raised to 6.
 */
public  int scaleDivisor;	// Scaling of pattern.
public  int wavePeriod = 48;	// Fineness of pattern.
public  int diameter;			// Diameter of sphere image.
public  double quadY, quadX, quadXY;
public  double scaleFactor;

	//
	// Variables inside pixel loops.
	//

public  double nx, ny, nz;
public  double lightLevel;
public  double highlight;
public  double edgeDistance;
public  int pixelX, pixelY;
public  int brightness;
public  int pixelIndex;


	//
	// Some miscellaneous working stuff...
	//

public static int tableLength = 32;
/**
 * Usable as a mask only while tableLength is a power of two.
 */
public static int tableMask = tableLength - 1;
public static int[] sinTable;
public static int[] cosTable;
public static int tableShift = 8;
/**
 * Table entries are scaled by 256, and shifting right by tableShift undoes that.
 */
public static int tableScale = 1 << tableShift;

	//
	// Working variables.
	//

public static int rval, cval, tableIndex;
public static int shadowAngle;
public static int shadowCenterX, shadowCenterY, shadowRadius, shadowRadius2;
public static int shadowInner2, shadowOuter2, shadowLimit2;

	//
	// Some parameters for special effects.
	//

public	int flatShading = 0;
public	double rimThreshold = 0.9, rimTint = 0.7;
public	int lightModeA = 0;
public	int lightModeB = 0;


	//==============================================================\
	//
	// Rendering routines.
	//
	//==============================================================/

	//
	// Routine to render a sphere image.
	//

public
final	void renderSphere(int size, int aphase)
	{
		//
		// Set reasonable image and lighting parameters.
		//

		double qfactor = 0.88;
		// aphase counts 32 steps per turn, offset by 8 (a quarter turn): aphase 0 gives pi/2.
		angle = (aphase + 8) * 2 * Math.PI / 32.0;
		// Unpacks 0xRRGGBB; the default 0xF0C8C0 gives red 240, green 200, blue 192.
		int blue = baseColor & 0xFF;
		int green = (baseColor & 0xFF00) >> 8;
		int red = (baseColor & 0xFF0000) >> 16;

		//
		// Set some geometric parameters and a few others.
		//

		diameter = size;
		sinAngle = Math.sin(angle);
		cosAngle = Math.cos(angle);
		scaleDivisor = diameter / 8;
		if(scaleDivisor < 6) scaleDivisor = 6;
		 scaleFactor = 1280.0 * diameter;
		// The four draws must stay in this order: each one advances the shared generator. The
		// masks give 0..127 or 0..511 before dividing by 1280*diameter.
		quadY = ((random.nextInt()&0x07F)) / scaleFactor;
		// Drawn but not used; it only advances the random sequence.
		double spare = ((random.nextInt()&0x1FF)) / scaleFactor;
		quadX = ((random.nextInt()&0x07F)) / scaleFactor;
		quadXY = ((random.nextInt()&0x1FF)) / scaleFactor;


		//
		// Now we run through all the pixels and set their values.
		//

		int[] pixels = new int[(diameter+2) * (diameter+2)];

		// The cast to double comes before the halving, so this is the center of a
		// (diameter+2)-pixel grid: diameter 30 gives 32 pixels, middle 15.5, radius 15.3.
		double middle = ((double) (diameter+2)/2) - 0.5;
		double radius = middle - 0.2;
		double threeRoot = Math.sqrt(3.0);

		// pixelY is the inner loop and the array is read row by row, so pixelX picks the row and
		// pixelY the column.
		pixelIndex = 0;
		for(pixelX = 0; pixelX < diameter+2; pixelX++) {
			for(pixelY = 0; pixelY < diameter+2; pixelY++) {

				double dx = pixelX - middle;
				double dy = pixelY - middle;
				edgeDistance = radius - Math.sqrt((pixelX-middle)*(pixelX-middle)
							+ (pixelY-middle)*(pixelY-middle));
				if(edgeDistance >= 0) {
					// Height from the sphere equation. Rounding can make it slightly negative at
					// the outline, so it is clamped to 0 before the square root.
					nz = radius*radius-(pixelX-middle)*(pixelX-middle)
								-(pixelY-middle)*(pixelY-middle);
					if(nz > 0) {
						nz = Math.sqrt(nz) * threeRoot;
					} else {
						nz = 0.0;
					}
					nx = pixelX - middle;
					ny = pixelY - middle;
					// Normalises the dot product with the light direction (-1,-1,2), whose length
					// is sqrt(6); qfactor 0.88 weights the in-plane part less than the height.
					lightLevel = Math.sqrt(6.0*(qfactor*nx*nx+qfactor*ny*ny+nz*nz));
					if(lightModeA == 0) {
						lightLevel = (2.0*nz-nx-ny)/lightLevel;
					} else if(lightModeB == 0) {
						lightLevel = (1.85*nz+nx+ny)/lightLevel;
					} else {
						lightLevel = (0.0);
					}
					// Only light above 0.75 adds a highlight, which rises twice as fast.
					if(lightLevel > 0.75) {
						highlight = (lightLevel-0.75)*2.0;
					} else {
						highlight = 0.0;
					}
					// Pixels within rimThreshold of the outline are blended toward the base color;
					// deeper pixels are plain grey.
					if(edgeDistance > rimThreshold) {

						//
						// We are in the body of the sphere.
						//

						brightness = computeBrightness();
						// computeBrightness clamps to 0..255, so the three shifted copies never
						// spill into each other.
						pixels[pixelIndex] = (0xFF000000)
								   | (brightness << 16)
								   | (brightness << 8)
								   | (brightness << 0);
					} else {

						//
						// We are in the edge of the sphere.
						//

						edgeDistance = (rimThreshold - edgeDistance) / rimThreshold;
						// edgeDistance now runs from 0 at the inner rim boundary to 1 at the
						// outline. With rimThreshold 0.9, a pixel 0.45 from the edge mixes half
						// base color and half grey.
						double rimValue;
						// Rim pixels on the side toward lower coordinates get the full base color;
						// the rest are scaled by rimTint.
						if(dy + dx < radius/3.0) {
							rimValue = 1.0;
						} else {
							rimValue = rimTint;
						}
						brightness = computeBrightness();
						pixels[pixelIndex] = 
							   (0xFF << 24)
							 | ((int)(edgeDistance*rimValue*red + brightness*(1.0-edgeDistance)) << 16)
							 | ((int)(edgeDistance*rimValue*green + brightness*(1.0-edgeDistance)) << 8)
							 | ((int)(edgeDistance*rimValue*blue + brightness*(1.0-edgeDistance)) << 0);
					}
				} else {
					// Alpha 0 in the default RGB model, so the corners outside the sphere are
					// transparent.
					pixels[pixelIndex] = 0x000000;
				}

			// Needs initTables to have run first. It adds two red spots at aphase plus and minus 4
			// table steps (45 degrees), and these can also paint outside the sphere.
			if(!Shoals.compactMode)
			{
			// Distance of each spot from the center: with middle 15.5 this is 10, and a table
			// entry of 256 shifted back gives 10 pixels.
			shadowRadius = (int)(middle * 2.0/3);
			shadowAngle = (aphase + (tableLength>>>3)) & tableMask;
			shadowCenterX = (int) (middle+1.0 + ((sinTable[shadowAngle]*shadowRadius)>>tableShift));
			shadowCenterY = (int) (middle+1.0 + ((cosTable[shadowAngle]*shadowRadius)>>tableShift));
			// Squared radii: diameter 30 gives 15, 22 and 45. Inside the first is solid red, then
			// red fades to near-black, then near-black fades into the pixel already there.
			shadowInner2 =(diameter*diameter)/60;
			shadowOuter2 =(diameter*diameter)/40;
			shadowLimit2 =(diameter*diameter)/20;
			cval = (pixelX - shadowCenterX) * (pixelX - shadowCenterX) +
					(pixelY - shadowCenterY) * (pixelY - shadowCenterY);

				if(cval < shadowInner2) {
					pixels[pixelIndex] = 0xFFFF2020;
				} else if(cval < shadowOuter2) {
					pixels[pixelIndex] =
						blend(0x00FF2020,
							     0x00010101,
							     (cval-shadowInner2)*100/(shadowOuter2-shadowInner2));
				} else if(cval < shadowLimit2) {
					pixels[pixelIndex] =
						blend(0x00010101,
							     pixels[pixelIndex],
							     (cval-shadowOuter2)*100/(shadowLimit2-shadowOuter2));
				}

			// The second spot is drawn after the first, so where they overlap it blends over the
			// first spot's result.
			shadowAngle = (aphase - (tableLength>>>3)) & tableMask;
			shadowCenterX = (int) (middle+1.0 + ((sinTable[shadowAngle]*shadowRadius)>>tableShift));
			shadowCenterY = (int) (middle+1.0 + ((cosTable[shadowAngle]*shadowRadius)>>tableShift));
			shadowInner2 =(diameter*diameter)/60;
			shadowOuter2 =(diameter*diameter)/40;
			shadowLimit2 =(diameter*diameter)/20;
			cval = (pixelX - shadowCenterX) * (pixelX - shadowCenterX) +
					(pixelY - shadowCenterY) * (pixelY - shadowCenterY);

			if(cval < shadowInner2) {
				pixels[pixelIndex] = 0xFFFF2020;
			} else if(cval < shadowOuter2) {
				pixels[pixelIndex] =
					blend(0x00FF2020, 0x00010101, (cval-shadowInner2)*100/(shadowOuter2-shadowInner2));
			} else if(cval < shadowLimit2) {
				pixels[pixelIndex] =
					blend(0x00010101, pixels[pixelIndex], (cval-shadowOuter2)*100/(shadowLimit2-shadowOuter2));
			}
			}
			// Advanced once per pixel in every branch, so it stays equal to the loop position.
			pixelIndex++;
			}
		}

		//
		// Assemble the rendered image.
		//

		 image = createImage(new MemoryImageSource(diameter+2, diameter+2,ColorModel.getRGBdefault(), pixels , 0, diameter+2));
	}

	//
	// Routine to render a flat, ring-edged disk image.
	//

public final void renderDisk(int size) {
		// Same shading as renderSphere, but with no wave direction and no bend.
		double qfactor = 0.88;
		angle = 0;
		int blue = baseColor & 0xFF;
		int green = (baseColor & 0xFF00) >> 8;
		int red = (baseColor & 0xFF0000) >> 16;

		//
		// Set some geometric parameters and a few others.
		//

		diameter = size;
		sinAngle = (0);
		cosAngle = (0);
		// With all wave terms zero the wave value is constant, 8000 % 48 = 32, so every body pixel
		// is lifted by 32.
		scaleDivisor = 100;
		if(scaleDivisor < 6) scaleDivisor = 6;
		scaleFactor = (0.0);
		quadY = (0.0);
		quadX = (0.0);
		quadXY = (0.0);

		//
		// Now we run through all the pixels and set their values.
		//

		int[] pixels = new int[(diameter+2) * (diameter+2)];

		double middle = ((double) (diameter+2)/2) - 0.5;
		double radius = middle - 0.2;
		double threeRoot = Math.sqrt(3.0);

		pixelIndex = 0;
		for(pixelX = 0; pixelX < diameter+2; pixelX++) {
			for(pixelY = 0; pixelY < diameter+2; pixelY++) {

				double dx = pixelX - middle;
				double dy = pixelY - middle;
				edgeDistance = radius - Math.sqrt((pixelX-middle)*(pixelX-middle)
							+ (pixelY-middle)*(pixelY-middle));
				if(edgeDistance >= 0) {
					nz = radius*radius-(pixelX-middle)*(pixelX-middle)
								-(pixelY-middle)*(pixelY-middle);
					if(nz > 0) {
						nz = Math.sqrt(nz) * threeRoot;
					} else {
						nz = 0.0;
					}
					nx = pixelX - middle;
					ny = pixelY - middle;
					lightLevel = Math.sqrt(6.0*(qfactor*nx*nx+qfactor*ny*ny+nz*nz));
					if(lightModeA == 0) {
						lightLevel = (2.0*nz-nx-ny)/lightLevel;
					} else if(lightModeB == 0) {
						lightLevel = (1.85*nz+nx+ny)/lightLevel;
					} else {
						lightLevel = (0.0);
					}
					if(lightLevel > 0.75) {
						highlight = (lightLevel-0.75)*2.0;
					} else {
						highlight = 0.0;
					}
					if(edgeDistance > rimThreshold) {

						//
						// We are in the body of the sphere.
						//

						brightness = computeBrightness();
						pixels[pixelIndex] = (0xFF000000)
								   | (brightness << 16)
								   | (brightness << 8)
								   | (brightness << 0);
					} else {

						//
						// We are in the edge of the sphere.
						//

						edgeDistance = (rimThreshold - edgeDistance) / rimThreshold;
						double rimValue;
						if(dy + dx < radius/3.0) {
							rimValue = 1.0;
						} else {
							rimValue = rimTint;
						}
						brightness = computeBrightness();
						pixels[pixelIndex] = 
							   (0xFF << 24)
							 | ((int)(edgeDistance*rimValue*red + brightness*(1.0-edgeDistance)) << 16)
							 | ((int)(edgeDistance*rimValue*green + brightness*(1.0-edgeDistance)) << 8)
							 | ((int)(edgeDistance*rimValue*blue + brightness*(1.0-edgeDistance)) << 0);
					}
				} else {
					pixels[pixelIndex] = (0x000000);
				}

                        // Unlike renderSphere, this does not depend on compactMode or the tables.
                        // middle 15.5 gives radii 11 and 15, so the squares are 121 and 225.
                        shadowRadius = (int)(middle * 48/64);
			shadowRadius2 = (int)(middle * 63/64);
			shadowInner2 = shadowRadius*shadowRadius;
			shadowOuter2 = shadowRadius2 * shadowRadius2;
			shadowCenterX = (int) (middle);
			shadowCenterY = (int) (middle);
			cval = (pixelX - shadowCenterX) * (pixelX - shadowCenterX) +
					(pixelY - shadowCenterY) * (pixelY - shadowCenterY);

				if(cval < shadowInner2) {
					// Everything inside the inner radius becomes transparent, which leaves only a
					// ring.
					pixels[pixelIndex] = 0x000000;
				} else if(cval < shadowOuter2) {
					// At the inner radius this gives near-black and at the outer radius the
					// existing pixel. Pixels outside the outer radius are left as they are.
					pixels[pixelIndex] =
						blend(
							     0x00010101, pixels[pixelIndex],
							     (cval-shadowInner2)*100/(shadowOuter2-shadowInner2));
				} 

			pixelIndex++;
			}
		}

		//
		// Assemble the rendered image.
		//

		 image = createImage(new MemoryImageSource(diameter+2, diameter+2,ColorModel.getRGBdefault(), pixels , 0, diameter+2));

	}

	//
	// A weird little function to blend colors (percent runs 0..100).
	//

public
final int blend(int color1, int color2, int percent) {
		// Linear mix per channel, where percent 0 gives color1 and 100 gives color2; any input
		// alpha is ignored and the result is opaque. Example: 255 to 1 at 50 gives 128. Percent
		// must stay within 0..100 or a channel spills into its neighbor.
		int	 r1 = (color1 >>> 16) & 0xFF;
		int	 r2 = (color2 >>> 16) & 0xFF;
		int	 g1 = (color1 >>>  8) & 0xFF;
		int	 g2 = (color2 >>>  8) & 0xFF;
		int	 b1 = (color1 >>>  0) & 0xFF;
		int	 b2 = (color2 >>>  0) & 0xFF;
	return (0xFF << 24)
		 | (r1 + (r2 - r1)*percent/100 << 16)
		 | (g1 + (g2 - g1)*percent/100 << 8)
		 | (b1 + (b2 - b1)*percent/100 << 0);
}

	//
	// A routine for computing "brightness", given known lighting
	// parameters for pixels.
	//

	private final
	int computeBrightness() {
		{
		// Base 64 plus up to 96 from light and 96 from highlight. The field is also updated, and
		// flat shading returns before the wave is added.
		brightness = (int)(64.0+96.0*lightLevel+highlight*96.0);

		//
		// If "flat shading", then we are done.
		//

		if(flatShading != 0) return brightness;

		//
		// Otherwise, let's do some fancy little waves.
		//
		}

		// A linear ramp along the angle plus a quadratic bend, scaled so that one period spans
		// scaleDivisor/wavePeriod units. The 8000 offset keeps the sum positive, which keeps the
		// remainder within 0..wavePeriod-1.
		rval = 8000+(int)((pixelX * sinAngle +
			    pixelY * cosAngle +
			    pixelY*pixelY*quadY +
			    pixelX*pixelX*quadX +
			    pixelX*pixelY*quadX -
			    pixelX*pixelY * quadXY ) * wavePeriod / scaleDivisor);
		cval = rval % wavePeriod;

		// The first eighth of each period becomes a sharp crest (0 gives 48, 6 gives 0); the rest
		// is a plain sawtooth.
		if(cval <= wavePeriod/8) {
			cval = wavePeriod - 8*cval;
		}

		//
		// Mix these in to our computed brightness, and we are done.
		//

		brightness += cval;
		if(brightness > 255) brightness = 255;
		if(brightness < 0) brightness = 0;
		return brightness;
	}

	//
	// Fills the sine and cosine tables.
	//

public static
final void initTables()
	{
		// Entry k is 256*sin(2*pi*k/32), truncated toward zero. These are static and shared, and
		// must be filled before renderSphere runs with compactMode off.
		sinTable = new int[tableLength];
		cosTable = new int[tableLength];
		for(tableIndex = 0; tableIndex < tableLength; tableIndex++) {
		    sinTable[tableIndex] = (int)(tableScale * Math.sin(tableIndex*2*Math.PI/tableLength));
		    cosTable[tableIndex] = (int)(tableScale * Math.cos(tableIndex*2*Math.PI/tableLength));
		}
	}

}
