/**
 * Unordered list of particles. The scratch fields index and grownItems are static, so all
 * instances share them.
 */
public class ParticleList {
   public Particle2[] items;
   public int capacity = 0;
   public int count = 0;
   public static int index;
   public static Particle2[] grownItems;

   public ParticleList() {
      this.items = new Particle2[this.capacity];
   }

   // Grows the backing array one slot at a time when it is full.
   public final void add(Particle2 item) {
      // Capacity grows by one per add past the end, so every add beyond capacity copies the whole
      // array.
      if(this.count >= this.capacity) {
         grownItems = new Particle2[++this.capacity];
         if(this.capacity > 1) {
            for(index = 0; index < this.capacity - 1; ++index) {
               grownItems[index] = this.items[index];
            }
         }

         this.items = grownItems;
      }

      this.items[this.count++] = item;
   }

   /**
    * Matches by reference, not equals; returns the first matching slot or -1.
    */
   public final int indexOf(Particle2 item) {
      for(index = 0; index < this.count; ++index) {
         if(this.items[index] == item) {
            return index;
         }
      }

      return -1;
   }

   // Moves the last item into the slot of the removed one.
   public final void remove(Particle2 item) {
      if(this.count > 0) {
         for(index = 0; index < this.count && this.items[index] != item; ++index) {
            ;
         }

         if(index < this.count) {
            this.items[index] = this.items[--this.count];
         }

      }
   }
}
