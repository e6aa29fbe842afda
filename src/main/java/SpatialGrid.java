/**
 * Buckets particles into a static 2D array of ParticleLists indexed by fixed-point position
 * shifted right by shift, so nearby particles share a list; Particle2.updateCell moves each
 * particle between cells.
 */
public class SpatialGrid {
   public static int cellsX = 10;
   public static int cellsY = 8;
   public static int shift;
   public static ParticleList[][] cells;
   public static int row;
   public static int col;

   public SpatialGrid() {
   }

   public SpatialGrid(int cellSize) {
      shift = cellSize;
      // One extra cell per axis keeps the canvas edge inside the array: width 640 and shift 12
      // give 163840 >> 12 = 40, plus 1 is 41 columns.
      cellsX = (ShoalsCanvas.canvasWidth << 8 >> shift) + 1;
      cellsY = (ShoalsCanvas.canvasHeight << 8 >> shift) + 1;
      log("Resized... new grid - X: " + cellsX + " Y:" + cellsY);
      createCells();
   }

   public final static void createCells() {
      cells = new ParticleList[cellsX][cellsY];

      for(row = 0; row < cellsX; ++row) {
         for(col = 0; col < cellsY; ++col) {
            cells[row][col] = new ParticleList();
         }
      }

   }

   public final static void addToCell(int cx, int cy, Particle2 particle) {
      cells[cx][cy].add(particle);
   }

   /**
    * Out-of-range coordinates, such as the initial -1, are ignored; the result is always 0.
    */
   public final static int removeFromCell(int cx, int cy, Particle2 particle) {
      if(cx >= cellsX) {
         return 0;
      } else if(cy >= cellsY) {
         return 0;
      } else if(cx < 0) {
         return 0;
      } else if(cy < 0) {
         return 0;
      } else {
         cells[cx][cy].remove(particle);
         return 0;
      }
   }

   public static final void log(String message) {
      System.out.println(message);
   }
}
