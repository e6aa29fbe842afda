/*
 * Simulates and renders one round body in a fixed-point 2D world where positions and velocities
 * carry 8 fractional bits, so posX >>> 8 is the pixel column. Each tick, update clamps speed and
 * moves the body unless its top flag bit is set. It then applies drag, bounces the body off the
 * canvas walls and floor, turns its heading toward lastHeading, and runs a low-byte countdown that
 * ends in a burst of debris and removal. draw and erase paint or cover the body in one of five
 * styles chosen by Shoals.qualityLevel, and updateCell keeps SpatialGrid in step with the
 * position. initTables must run before anything reads the trig tables or the sprite cache.
 */
import java.awt.Image;

public class Particle2 {
   public int posX;
   public int posY;
   public int velX;
   public int velY;
   /**
    * Index into sinTable, cosTable and the sprite cache, kept in 0..angleMask by masking.
    */
   public int heading;
   public int lastHeading;
   public int screenX;
   public int screenY;
   /**
    * Number of halvings clampVelocity needed on its last call; reset to 0 at the start of each
    * call.
    */
   public int bounceCount;
   /**
    * Painter color index; 0 makes draw and erase skip the body, and the countdown in update
    * rewrites it.
    */
   public int shade = 511;
   /**
    * Bit field: bit 31 freezes position, 30 adds a heading dot, 29 and 27 enable forward and
    * reverse thrust, 28 enables drag, 25 draws a highlight ring, 26 is read and set by
    * Spring.relax, and the low byte is a countdown.
    */
   public int flags;
   public int size = 18;
   public int halfSize = this.size >>> 1;
   /**
    * Wall inset in fixed-point units, set by setSize; it stays 0 until setSize runs, as with the
    * no-argument constructor.
    */
   public int radius;
   /**
    * -1 means not yet in any grid cell; removeFromCell ignores negative coordinates, so the first
    * updateCell only adds.
    */
   public int lastCellX = -1;
   public int lastCellY = -1;
   public Hortensius32Fast rng = new Hortensius32Fast();
   public static int maxSpeed;
   public static int friction;
   public static Hortensius32Fast sharedRng = new Hortensius32Fast();
   /**
    * Static scratch shared by all instances and overwritten by the next call that uses it, so no
    * value here survives across calls.
    */
   public static int newCellX;
   public static int newCellY;
   public static int index;
   public static int scratch;
   public static int packedBits;
   public static int headingDelta;
   public static int drawX;
   public static int drawY;
   public static int spriteSize;
   public static int[] sinTable;
   public static int[] cosTable;
   /**
    * Table values are scaled by 256 (1 << trigShift); 32 angles make one step 11.25 degrees, and
    * halfTurn is 16.
    */
   public static int trigShift = 8;
   public static int trigScale = 1 << trigShift;
   public static int angleCount = 32;
   public static int angleMask = angleCount - 1;
   public static int halfTurn = angleCount >>> 1;
   public static int imageIndex;
   public static int imageCount = angleCount;
   public static SphereImagePanel sprite;
   public static Image[] images;
   public static Image image;
   public static int headingBias = 0;

   public Particle2() {
   }

   /**
    * x and y are fixed-point positions with 8 fractional bits; the size comes from
    * GameWorld.unitSize, and setSize also sets radius.
    */
   public Particle2(int x, int y, int seed) {
      this.posX = x;
      this.posY = y;
      this.rng.setSeed(seed);
      this.velX = 0;
      this.velY = 0;
      this.heading = 0;
      this.setSize(GameWorld.unitSize);
   }

   /**
    * Builds 32-entry sine and cosine tables scaled by 256 with rounding; at index 8, a quarter
    * turn, sin is 256 and cos rounds to 0. It also allocates a fresh, empty sprite cache, so
    * calling it again discards every rendered sprite.
    */
   public static final void initTables() {
      sinTable = new int[angleCount];
      cosTable = new int[angleCount];

      for(index = 0; index < angleCount; ++index) {
         sinTable[index] = (int)(trigScale * Math.sin(index * 2 * Math.PI / angleCount) + 0.5D);
         cosTable[index] = (int)(trigScale * Math.cos(index * 2 * Math.PI / angleCount) + 0.5D);
      }

      images = new Image[imageCount];
   }

   /**
    * Renders from this.size and this.heading rather than from its arguments, and stores the result
    * in images[imageIndex], so imageIndex must already be set, as drawSprite does.
    */
   public final void createSprite(int particleSize, int angleIndex) {
      sprite = new SphereImagePanel();
      sprite.baseColor = 8224;
      sprite.rimThreshold = 0.5D;
      sprite.rimTint = 0.5D;
      sprite.random.setSeed(1L);
      sprite.renderSphere(this.size, this.heading);
      images[imageIndex] = sprite.image;
   }

   // Draws the cached sprite for the current heading, rendering it on first use.
   public final void drawSprite() {
      spriteSize = this.size;
      // The cache is keyed by heading only, and drawImage scales the stored image to this
      // particle's size, so particles of different sizes share one sprite per heading.
      imageIndex = this.heading;
      if(images[imageIndex] == null) {
         this.createSprite(this.size, imageIndex);
      }

      if(ShoalsCanvas.observer != null && Painter.graphics != null) {
         Painter.graphics.drawImage(images[imageIndex], drawX, drawY, spriteSize, spriteSize, ShoalsCanvas.observer);
      }

   }

   /**
    * Converts the fixed-point position to pixels and stores it in screenX and screenY, which erase
    * later reuses; with shade 0 only the highlight ring can be drawn.
    */
   public void draw() {
      if(this.shade != 0) {
         this.screenX = this.posX >>> 8;
         this.screenY = this.posY >>> 8;
         drawX = this.screenX - this.halfSize;
         drawY = this.screenY - this.halfSize;
         // Distance in pixels from the center to the 2x2 heading marker, 2 beyond the rim.
         index = this.halfSize + 2;
         switch(Shoals.qualityLevel) {
         case 0:
            this.drawSprite();
            break;
         case 1:
            // Skips applyColor when Painter already holds this shade.
            if(Painter.lastColor != this.shade) {
               Painter.colorIndex = this.shade;
               Painter.applyColor();
            }

            Painter.graphics.fillOval(drawX, drawY, this.size, this.size);
            // Flag bit 30 adds a half-size oval in color 0, offset halfSize/2 pixels along the
            // heading; with size 18, scratch is 4, and at heading 0 the oval's left edge is at
            // screenX.
            if((this.flags & 1073741824) != 0) {
               Painter.colorIndex = 0;
               Painter.applyColorIfChanged();
               scratch = this.halfSize >> 1;
               Painter.graphics.fillOval(this.screenX - scratch + (cosTable[this.heading] * scratch >> trigShift), this.screenY - scratch + (sinTable[this.heading] * scratch >> trigShift), this.halfSize, this.halfSize);
            }

            if(!Shoals.compactMode && !Shoals.wrapEdges) {
               // 2x2 marker index pixels from the center along the heading, omitted in compact or
               // wrapping mode.
               Painter.graphics.drawRect(this.screenX - 1 + (cosTable[this.heading] * index >> trigShift), this.screenY - 1 - (sinTable[this.heading] * index >> trigShift), 2, 2);
            }
            break;
         case 2:
            if(Painter.lastColor != this.shade) {
               Painter.colorIndex = this.shade;
               Painter.applyColor();
            }

            Painter.graphics.drawOval(drawX, drawY, this.size, this.size);
            if((this.flags & 1073741824) != 0) {
               scratch = this.halfSize >> 1;
               Painter.graphics.drawOval(this.screenX - scratch + (cosTable[this.heading] * scratch >> trigShift), this.screenY - scratch + (sinTable[this.heading] * scratch >> trigShift), this.halfSize, this.halfSize);
            }

            if(!Shoals.compactMode && !Shoals.wrapEdges) {
               Painter.graphics.drawRect(this.screenX - 1 + (cosTable[this.heading] * index >> trigShift), this.screenY - 1 - (sinTable[this.heading] * index >> trigShift), 2, 2);
            }
            break;
         case 3:
            if(Painter.lastColor != this.shade) {
               Painter.colorIndex = this.shade;
               Painter.applyColor();
            }

            // Levels 3 and 4 draw a square with side halfSize centered on the body.
            Painter.graphics.drawRect(this.screenX - (this.halfSize >> 1), this.screenY - (this.halfSize >> 1), this.halfSize, this.halfSize);
            break;
         case 4:
            if(Painter.lastColor != this.shade) {
               Painter.colorIndex = this.shade;
               Painter.applyColor();
            }

            Painter.graphics.fillRect(this.screenX - (this.halfSize >> 1), this.screenY - (this.halfSize >> 1), this.halfSize, this.halfSize);
         }
      }

      // Flag bit 25 draws a ring 8 pixels beyond the body on every side, even when shade is 0.
      if((this.flags & 33554432) != 0) {
         Painter.useHighlightColor();
         Painter.graphics.drawOval(drawX - 8, drawY - 8, this.size + 16, this.size + 16);
      }

   }

   /**
    * Uses the screenX and screenY stored by the last draw, not the current position, so erasing
    * after update still covers the old image.
    */
   public void erase() {
      if(this.shade != 0) {
         drawX = this.screenX - this.halfSize;
         drawY = this.screenY - this.halfSize;
         index = this.halfSize + 2;
         switch(Shoals.qualityLevel) {
         case 0:
            // Level 0 clears the sprite's box to the background; level 1 paints the oval in the
            // base color.
            Painter.graphics.clearRect(drawX, drawY, this.size, this.size);
            break;
         case 1:
            Painter.useBaseColor();
            Painter.graphics.fillOval(drawX, drawY, this.size, this.size);
            break;
         case 2:
            Painter.graphics.drawOval(drawX, drawY, this.size, this.size);
            if((this.flags & 1073741824) != 0) {
               scratch = this.halfSize >> 1;
               Painter.graphics.drawOval(this.screenX - scratch + (cosTable[this.heading] * scratch >> trigShift), this.screenY - scratch + (sinTable[this.heading] * scratch >> trigShift), this.halfSize, this.halfSize);
            }

            if(!Shoals.compactMode && !Shoals.wrapEdges) {
               Painter.graphics.drawRect(this.screenX - 1 + (cosTable[this.heading] * index >> trigShift), this.screenY - 1 - (sinTable[this.heading] * index >> trigShift), 2, 2);
            }
            break;
         case 3:
            Painter.graphics.drawRect(this.screenX - (this.halfSize >> 1), this.screenY - (this.halfSize >> 1), this.halfSize, this.halfSize);
            break;
         case 4:
            Painter.graphics.fillRect(this.screenX - (this.halfSize >> 1), this.screenY - (this.halfSize >> 1), this.halfSize, this.halfSize);
         }
      }

      if((this.flags & 33554432) != 0) {
         Painter.useBaseColor();
         Painter.graphics.drawOval(drawX - 8, drawY - 8, this.size + 16, this.size + 16);
      }

   }

   /**
    * radius is (halfSize + 1) * 256 because + binds tighter than <<: size 18 gives halfSize 9 and
    * radius 2560, which is 10 pixels.
    */
   public final void setSize(int newSize) {
      this.size = newSize;
      this.halfSize = this.size >>> 1;
      this.radius = this.halfSize + 1 << 8;
   }

   /**
    * Order matters: velocity is clamped before the move, drag and wall bounces act on the new
    * position, and steering and the countdown run last.
    */
   public final void update() {
      index = sharedRng.nextInt();
      this.clampVelocity();
      // With the sign bit set, position stays put, but velocity is still clamped, dragged and
      // bounced.
      if((this.flags & -2147483648) == 0) {
         this.posX += this.velX;
         this.posY += this.velY;
      }

      this.applyDrag();
      this.clampToBounds();
      this.steer();
      // The low byte of the flags counts down; when it reaches zero the particle bursts and is removed.
      if((this.flags & 255) != 0) {
         // The low byte is nonzero here, so decrementing the whole word changes only the low byte
         // and the higher flag bits survive.
         --this.flags;
         // Makes shade flicker: with bit 3 clear it is 0..7, otherwise a random 9-bit index from 0
         // to 511.
         this.shade = (this.flags & 8) == 0?this.flags & 7:this.rng.nextInt() >>> 23;
         if((this.flags & 255) == 0) {
            if(Shoals.showExhaust) {
               // Each pass covers two adjacent angles, because index also advances inside the loop
               // body, so 16 passes spawn 64 pieces: kind 0 twice at even angles, and kinds 1 and
               // 2 at odd ones. Pieces start halfSize pixels back along the angle and fly the
               // opposite way at 1 to 2 pixels per tick. The speed is 256 plus a byte of
               // packedBits, and signed jitter is cut from other bits of the same random word.
               for(index = 0; index < angleCount; ++index) {
                  packedBits = this.rng.nextInt();
                  spriteSize = 256 + (packedBits & 255);
                  drawX = packedBits >> 24;
                  drawY = packedBits << 8 >> 24;
                  ParticlePool.spawn(this.posX - cosTable[index] * this.halfSize, this.posY - sinTable[index] * this.halfSize, this.velX - (cosTable[index] * spriteSize >> trigShift) + drawX, this.velY - (sinTable[index] * spriteSize >> trigShift) + drawY, 0);
                  spriteSize = 256 + (packedBits >> 8 & 255);
                  drawX = packedBits << 22 >> 24;
                  drawY = packedBits << 18 >> 24;
                  ParticlePool.spawn(this.posX - cosTable[index] * this.halfSize, this.posY - sinTable[index] * this.halfSize, this.velX - (cosTable[index] * spriteSize >> trigShift) + drawX, this.velY - (sinTable[index] * spriteSize >> trigShift) + drawY, 0);
                  ++index;
                  spriteSize = 256 + (packedBits >> 10 & 255);
                  drawX = packedBits << 12 >> 24;
                  drawY = packedBits << 4 >> 24;
                  ParticlePool.spawn(this.posX - cosTable[index] * this.halfSize, this.posY - sinTable[index] * this.halfSize, this.velX - (cosTable[index] * spriteSize >> trigShift) + drawX, this.velY - (sinTable[index] * spriteSize >> trigShift) + drawY, 1);
                  spriteSize = 256 + (packedBits >> 12 & 255);
                  drawX = packedBits << 16 >> 24;
                  drawY = packedBits << 20 >> 24;
                  ParticlePool.spawn(this.posX - cosTable[index] * this.halfSize, this.posY - sinTable[index] * this.halfSize, this.velX - (cosTable[index] * spriteSize >> trigShift) + drawX, this.velY - (sinTable[index] * spriteSize >> trigShift) + drawY, 2);
               }

               // Then 16 sparks, one at every other angle, with no jitter.
               for(index = 0; index < angleCount; index += 2) {
                  packedBits = this.rng.nextInt();
                  spriteSize = 256 + (packedBits & 255);
                  drawX = 0;
                  drawY = 0;
                  SparkPool.spawn(this.posX - cosTable[index] * this.halfSize, this.posY - sinTable[index] * this.halfSize, this.velX - (cosTable[index] * spriteSize >> trigShift) + drawX, this.velY - (sinTable[index] * spriteSize >> trigShift) + drawY);
               }
            }

            // Detaches and deregisters the particle once the countdown ends, whether or not debris
            // was spawned.
            StickPool.removeAttached(this);
            GameWorld.removeUnit(this);
         }
      }

   }

   /**
    * Bit 29 pushes along the heading and bit 27 against it, and both act only while heading is
    * within 7 steps of lastHeading. The shift is 16 because + binds tighter than >>: at heading 0
    * with force 512, velX gains 256 * 512 >> 16 = 2.
    */
   public final void thrust(int force) {
      if((this.flags & 536870912) != 0) {
         headingDelta = this.heading - this.lastHeading & angleMask;
         if(headingDelta < 8 || headingDelta > angleMask - 7) {
            this.velX += cosTable[this.heading] * force >> 8 + trigShift;
            this.velY += sinTable[this.heading] * force >> 8 + trigShift;
         }
      }

      if((this.flags & 134217728) != 0) {
         headingDelta = this.heading - this.lastHeading & angleMask;
         if(headingDelta < 8 || headingDelta > angleMask - 7) {
            this.velX -= cosTable[this.heading] * force >> 8 + trigShift;
            this.velY -= sinTable[this.heading] * force >> 8 + trigShift;
         }
      }

   }

   /**
    * Acts only when the low two bits of posX + posY are zero, and moves heading one step the short
    * way toward lastHeading. With lastHeading 5 and heading 25 the difference is 20, above
    * halfTurn, so heading rises through 31, wraps to 0 and reaches 5. Once equal, heading
    * alternates between lastHeading and one below it; a difference of exactly 16 leaves it
    * unchanged.
    */
   public final void steer() {
      if((this.posX + this.posY & 3) == 0) {
         index = this.heading - this.lastHeading & angleMask;
         if(index > halfTurn) {
            ++this.heading;
            this.heading &= angleMask;
         } else if(index < halfTurn) {
            --this.heading;
            this.heading &= angleMask;
         }
      }

   }

   /**
    * Acts only when a component exceeds maxSpeed, and maxSpeed 0 then stops the body. Otherwise
    * each component is limited to 4 * maxSpeed, then both are halved until the squared speed is at
    * most 2 * maxSpeed squared. With maxSpeed 100 and velocity (300, 0), 90000 and then 22500
    * exceed 20000, so two halvings give 75 and bounceCount 2.
    */
   public final void clampVelocity() {
      this.bounceCount = 0;
      if(this.velX > maxSpeed || this.velX < -maxSpeed || this.velY > maxSpeed || this.velY < -maxSpeed) {
         if(maxSpeed != 0) {
            if(this.velX > maxSpeed << 2) {
               this.velX = maxSpeed << 2;
            }

            if(this.velX < -(maxSpeed << 2)) {
               this.velX = -(maxSpeed << 2);
            }

            if(this.velY > maxSpeed << 2) {
               this.velY = maxSpeed << 2;
            }

            if(this.velY < -(maxSpeed << 2)) {
               this.velY = -(maxSpeed << 2);
            }

            while(this.velX * this.velX + this.velY * this.velY > maxSpeed * maxSpeed << 1) {
               this.velX >>= 1;
               this.velY >>= 1;
               ++this.bounceCount;
            }
         } else {
            this.velX = 0;
            this.velY = 0;
         }
      }

   }

   public final void clampToBounds() {
      // Each wall pins the rim to the edge and reverses only an outward component, at 95 percent,
      // so a body already moving back inside is not flipped.
      if(this.posX + this.radius >> 8 > ShoalsCanvas.canvasWidth) {
         this.posX = (ShoalsCanvas.canvasWidth << 8) - this.radius;
         if(this.velX > 0) {
            this.velX = -((int)(this.velX * 0.95D));
         }
      }

      if(this.posX < this.radius) {
         this.posX = this.radius;
         if(this.velX < 0) {
            this.velX = -((int)(this.velX * 0.95D));
         }
      }

      // The floor scales with floorLevel: at 1000 it is the full canvas height, 480 * 1050 / 1050
      // = 480.
      index = ShoalsCanvas.canvasHeight * (GameWorld.floorLevel + 50) / 1050;
      if(this.posY + this.radius >> 8 > index) {
         this.posY = (index << 8) - this.radius;
         if(this.velY > 0) {
            this.velY = -((int)(this.velY * 0.95D));
         }
      }

      if(this.posY < this.radius) {
         this.posY = this.radius;
         if(this.velY < 0) {
            this.velY = -((int)(this.velY * 0.95D));
         }
      }

   }

   /**
    * Flag bit 28 scales velocity by (512 - friction) / 512; friction 16 turns 512 into 496, and
    * friction 0 leaves velocity unchanged.
    */
   public final void applyDrag() {
      if((this.flags & 268435456) != 0) {
         this.velX = this.velX * (512 - friction) >> 9;
         this.velY = this.velY * (512 - friction) >> 9;
      }

   }

   /**
    * Cell coordinates are the position >>> SpatialGrid.shift. The particle joins the new cell
    * before leaving the old one, and addToCell has no bounds check, so positions must stay inside
    * the canvas-sized grid.
    */
   public final void updateCell() {
      newCellX = this.posX >>> SpatialGrid.shift;
      newCellY = this.posY >>> SpatialGrid.shift;
      if(this.lastCellX != newCellX || this.lastCellY != newCellY) {
         SpatialGrid.addToCell(newCellX, newCellY, this);
         SpatialGrid.removeFromCell(this.lastCellX, this.lastCellY, this);
         this.lastCellX = newCellX;
         this.lastCellY = newCellY;
      }

   }
}
