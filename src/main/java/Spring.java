/**
 * Connects two Particle2 bodies with a fixed-point spring. relax compares their pixel distance
 * with the rest length, pushes or pulls their velocities along the line between them, then blends
 * the two velocities to damp relative motion. It also spreads flag bit 26 from one end to the
 * other, fading and finally disabling the spring as the ends' low-byte countdowns run down. draw
 * stores the screen endpoints it used so that erase can repaint the same pixels in the base color,
 * which means erase must follow a draw.
 */
public class Spring {
   public Particle2 end1;
   public Particle2 end2;
   public int startScreenX;
   public int startScreenY;
   public int endScreenX;
   public int endScreenY;
   /**
    * setRestLength gives restLength and restLengthCopy the same value, and restLengthSq and
    * restLengthSqMin the same square, so relax is idle only at exactly the rest length.
    */
   public int restLength;
   public int restLengthCopy;
   public int restLengthSq;
   public int restLengthSqMin;
   public int strength;
   public int flags;
   /**
    * Painter color index for the spring; 0 hides it and stops relax's flag handling.
    */
   public int alpha = 255;
   public static Hortensius32Fast rng = new Hortensius32Fast();
   public static int counter;
   public static int dist;
   public static int distSq;
   public static int dx;
   public static int dy;
   public static int ux;
   public static int uy;
   public static int forceX;
   public static int forceY;
   public static int sumX;
   public static int sumY;
   public static int drawMode = 1;
   public static int physicsMode = 1;

   public Spring(Particle2 particle1, Particle2 particle2, int restLength, int strength) {
      this.end1 = particle1;
      this.end2 = particle2;
      this.setRestLength(restLength);
      this.strength = strength;
      this.flags = 0;
   }

   public final void init(Particle2 particle1, Particle2 particle2, int restLength, int strength) {
      this.end1 = particle1;
      this.end2 = particle2;
      this.setRestLength(restLength);
      this.strength = strength;
   }

   public final void setRestLength(int restLength) {
      this.restLength = restLength;
      this.restLengthCopy = restLength;
      this.restLengthSqMin = restLength * restLength;
      this.restLengthSq = restLength * restLength;
   }

   public final void setStrength(int strength) {
      this.strength = strength;
   }

   public final void relax() {
      // dx and dy are end1 minus end2 in whole pixels, so forces act along the line from end2 to
      // end1.
      dx = this.end1.posX - this.end2.posX >> 8;
      dy = this.end1.posY - this.end2.posY >> 8;
      distSq = dx * dx + dy * dy;
      if(distSq > this.restLengthSq) {
         // Stretched: pull the ends together, then damp their relative velocity.
         dist = MathUtil.sqrt(1 + distSq);
         // ux and uy form a unit vector scaled by 256.
         ux = (dx << 8) / dist;
         uy = (dy << 8) / dist;
         // Force grows with stretch times strength: dx 30, dy 0, rest 20 and strength 4 give dist
         // about 30, ux 256 and (256 * 10 >> 10) * 4 = 8, so end1's velX drops by 8 and end2's
         // rises by 8.
         forceX = (ux * (dist - this.restLength) >> 10) * this.strength;
         forceY = (uy * (dist - this.restLength) >> 10) * this.strength;
         this.end1.velX -= forceX;
         this.end1.velY -= forceY;
         this.end2.velX += forceX;
         this.end2.velY += forceY;
         // Each end keeps 15/16 of its own velocity and takes 1/16 of the other's, with +8 for
         // rounding: velocities 32 and 0 become 30 and 2, keeping the total.
         sumX = this.end1.velX + this.end2.velX + 8;
         sumY = this.end1.velY + this.end2.velY + 8;
         this.end1.velX = this.end1.velX * 14 + sumX >> 4;
         this.end1.velY = this.end1.velY * 14 + sumY >> 4;
         this.end2.velX = this.end2.velX * 14 + sumX >> 4;
         this.end2.velY = this.end2.velY * 14 + sumY >> 4;
      } else if(distSq < this.restLengthSqMin) {
         // Compressed: push the ends apart, then damp their relative velocity.
         dist = MathUtil.sqrt(1 + distSq);
         ux = (dx << 8) / dist;
         uy = (dy << 8) / dist;
         forceX = (ux * (this.restLengthCopy - dist) >> 10) * this.strength;
         forceY = (uy * (this.restLengthCopy - dist) >> 10) * this.strength;
         this.end1.velX += forceX;
         this.end1.velY += forceY;
         this.end2.velX -= forceX;
         this.end2.velY -= forceY;
         sumX = this.end1.velX + this.end2.velX + 8;
         sumY = this.end1.velY + this.end2.velY + 8;
         this.end1.velX = this.end1.velX * 14 + sumX >> 4;
         this.end1.velY = this.end1.velY * 14 + sumY >> 4;
         this.end2.velX = this.end2.velX * 14 + sumX >> 4;
         this.end2.velY = this.end2.velY * 14 + sumY >> 4;
      }

      // Flag bit 26 on either end sets alpha to 7. Once that end's low byte falls below 192, the
      // other end is marked with bit 26 and has 224..255 ORed into its low byte, which
      // Particle2.update counts down. Strength then loses 1/16 per call and stops decaying below
      // 16, since 15 >> 4 is 0.
      if(this.alpha != 0) {
         if((this.end1.flags & 67108864) != 0) {
            this.alpha = 7;
            if((this.end1.flags & 255) < 192) {
               if((this.end2.flags & 67108864) == 0) {
                  this.end2.flags |= 67108864 | 255 - rng.nextInt(32);
               }

               this.strength -= this.strength >> 4;
               // Below 96 the spring becomes invisible and inert, and alpha 0 skips this whole
               // block from then on.
               if((this.end1.flags & 255) < 96) {
                  this.alpha = 0;
                  this.strength = 0;
               }
            }
         }

         if((this.end2.flags & 67108864) != 0) {
            this.alpha = 7;
            if((this.end2.flags & 255) < 192) {
               if((this.end1.flags & 67108864) == 0) {
                  this.end1.flags |= 67108864 | 255 - rng.nextInt(32);
               }

               this.strength -= this.strength >> 4;
               if((this.end2.flags & 255) < 96) {
                  this.alpha = 0;
                  this.strength = 0;
               }
            }
         }
      }

   }

   /**
    * Draw mode 4 draws even with alpha 0, always in color 511; other modes use alpha as the color
    * index.
    */
   public final void draw() {
      if(this.alpha != 0 || drawMode == 4) {
         counter = drawMode != 4?this.alpha:511;
         if(Painter.lastColor != counter) {
            Painter.colorIndex = counter;
            Painter.applyColor();
         }

         // physicsMode 1 trims the line to the bodies' rims by stepping halfSize pixels from each
         // center toward the other; any other value joins the centers.
         if(physicsMode == 1) {
            dx = this.end1.posX - this.end2.posX >> 8;
            dy = this.end1.posY - this.end2.posY >> 8;
            distSq = dx * dx + dy * dy;
            dist = MathUtil.sqrt(1 + distSq);
            ux = (dx << 8) / dist;
            uy = (dy << 8) / dist;
            this.startScreenX = this.end1.posX - ux * this.end1.halfSize >> 8;
            this.startScreenY = this.end1.posY - uy * this.end1.halfSize >> 8;
            this.endScreenX = this.end2.posX + ux * this.end2.halfSize >> 8;
            this.endScreenY = this.end2.posY + uy * this.end2.halfSize >> 8;
         } else {
            this.startScreenX = this.end1.posX >> 8;
            this.startScreenY = this.end1.posY >> 8;
            this.endScreenX = this.end2.posX >> 8;
            this.endScreenY = this.end2.posY >> 8;
         }

         switch(drawMode) {
         case 1:
         case 4:
            Painter.graphics.drawLine(this.startScreenX, this.startScreenY, this.endScreenX, this.endScreenY);
            break;
         case 2:
            // Dots at k/8 of the way from the end point toward the start point for k = 0..7, so
            // the start point itself gets no dot.
            for(counter = 0; counter < 8; ++counter) {
               Painter.graphics.fillRect(this.startScreenX * counter + this.endScreenX * (8 - counter) >> 3, this.startScreenY * counter + this.endScreenY * (8 - counter) >> 3, 1, 1);
            }

            break;
         case 3:
            // Mode 3 marks the midpoint with an 8x8 shape that follows the particle quality level.
            switch(Shoals.qualityLevel) {
            case 0:
            case 1:
               Painter.graphics.fillOval((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            case 2:
               Painter.graphics.drawOval((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            case 3:
               Painter.graphics.drawRect((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            case 4:
               Painter.graphics.fillRect((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         // Flag bit 25 adds the highlight in the highlight color.
         if((this.flags & 33554432) != 0) {
            Painter.useHighlightColor();
            this.drawArrowHead();
         }
      }

   }

   /**
    * In mode 3, draws a 16-pixel ring around the midpoint; otherwise, four lines parallel to the
    * spring, 8 and 4 pixels to each side. A horizontal spring from (0,0) to (100,0) gives normal
    * (0,100), length 101 and offset (0,7), then 3 after halving.
    */
   public final void drawArrowHead() {
      switch(drawMode) {
      case 3:
         Painter.graphics.drawOval((this.startScreenX + this.endScreenX >> 1) - 8, (this.startScreenY + this.endScreenY >> 1) - 8, 16, 16);
         break;
      default:
         // Parallel lines offset along the normal of the spring.
         int normalX = this.startScreenY - this.endScreenY;
         int normalY = this.endScreenX - this.startScreenX;
         int length = 1 + MathUtil.sqrt(normalX * normalX + normalY * normalY);
         int offsetX = (normalX << 3) / length;
         int offsetY = (normalY << 3) / length;
         Painter.graphics.drawLine(this.startScreenX + offsetX, this.startScreenY + offsetY, this.endScreenX + offsetX, this.endScreenY + offsetY);
         Painter.graphics.drawLine(this.startScreenX - offsetX, this.startScreenY - offsetY, this.endScreenX - offsetX, this.endScreenY - offsetY);
         offsetX >>= 1;
         offsetY >>= 1;
         Painter.graphics.drawLine(this.startScreenX + offsetX, this.startScreenY + offsetY, this.endScreenX + offsetX, this.endScreenY + offsetY);
         Painter.graphics.drawLine(this.startScreenX - offsetX, this.startScreenY - offsetY, this.endScreenX - offsetX, this.endScreenY - offsetY);
      }

   }

   /**
    * Repaints the endpoints stored by the last draw in the base color, so it must follow a draw;
    * before any draw they are all 0. At quality level 4 the midpoint square is cleared rather than
    * painted.
    */
   public final void erase() {
      if(this.alpha != 0 || drawMode == 4) {
         switch(drawMode) {
         case 1:
         case 4:
            Painter.useBaseColor();
            Painter.graphics.drawLine(this.startScreenX, this.startScreenY, this.endScreenX, this.endScreenY);
            break;
         case 2:
            Painter.useBaseColor();

            for(counter = 0; counter < 8; ++counter) {
               Painter.graphics.fillRect(this.startScreenX * counter + this.endScreenX * (8 - counter) >> 3, this.startScreenY * counter + this.endScreenY * (8 - counter) >> 3, 1, 1);
            }

            break;
         case 3:
            switch(Shoals.qualityLevel) {
            case 0:
            case 1:
               Painter.useBaseColor();
               Painter.graphics.fillOval((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            case 2:
               Painter.useBaseColor();
               Painter.graphics.drawOval((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            case 3:
               Painter.useBaseColor();
               Painter.graphics.drawRect((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            case 4:
               Painter.graphics.clearRect((this.startScreenX + this.endScreenX >> 1) - 4, (this.startScreenY + this.endScreenY >> 1) - 4, 8, 8);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         if((this.flags & 33554432) != 0) {
            Painter.useBaseColor();
            this.drawArrowHead();
         }
      }

   }
}
