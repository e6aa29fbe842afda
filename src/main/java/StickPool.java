/**
 * Manages a growable table of Spring sticks whose live entries fill the first nSticks slots. The
 * add methods reuse Spring objects left past nSticks, and deletions swap the removed stick to the
 * end. Drawing, erasing, relaxing and stepping all walk the live range. The loop indices are
 * static fields shared between methods. Hit testing works on positions with 8 fractional bits.
 */
public
class StickPool
{
	//
	// Some temporary variables used later for almost "register" stuff.
	//

public static int ind, srcIndex, drawIndex;

	//
	// Stick tables.
	//

public static Spring[] mSticks;
public static Spring[] mSticksB;
public static int mMaxSticks = 128;
public static int nSticks;

	//
	// Used for array swapping in deleteStick(), and as the match in findStickNear().
	//

public static Spring aTempStk;

	//
	// The node created by the latest addAnchor().
	//

public static Particle2 savedNode;

	// **********************************************************
	// addStick()
	// add a new stick to the stick tree
	// **********************************************************

public static
final	void addStick(Particle2 iA, Particle2 iB, int iRestLength, int iStrength)
	{
		// The table is grown before the write so mSticks[nSticks] is in range; mSticks must
		// already hold mMaxSticks slots.
		if(nSticks >= mMaxSticks) {		    // if we're too small,
			growSticks();
		}
		// Slots past nSticks may keep Spring objects left by deleteStick, and init reuses them
		// instead of allocating.
		if (mSticks[nSticks] == null) {
			mSticks[nSticks++] = new Spring(iA, iB, iRestLength, iStrength);
		} else {
			mSticks[nSticks++].init(iA, iB, iRestLength, iStrength);
		}
	}

	// **********************************************************
	// addAnchor()
	// make a "stationary" node.
	// **********************************************************

public static
final	void addAnchor()
	{
		if(nSticks >= mMaxSticks) {		    // if we're too small,
			growSticks();
		}
		// An anchor is a zero-length, zero-strength stick from a new node to itself, and savedNode
		// keeps that node for the caller.
		savedNode = new Particle2();
		if (mSticks[nSticks] == null) {
			mSticks[nSticks++] = new Spring(savedNode, savedNode, 0, 0);
		} else {
			mSticks[nSticks++].init(savedNode, savedNode, 0, 0);
		}
	}

	// **********************************************************
	// growSticks()
	// enlarge the stick table by one slot.
	// **********************************************************

public static
final	void growSticks()
	{
		// Each call adds exactly one slot and copies all earlier references; e.g. going from 128
		// to 131 sticks runs this three times.
		mMaxSticks = mMaxSticks + 1;		    // bump up size,
		mSticksB = new Spring[mMaxSticks];
		for (ind = 0; ind < mMaxSticks - 1; ind++) {
			mSticksB[ind] = mSticks[ind];
		}
		mSticks = mSticksB;			// switch tables.
	}

	// **********************************************************
	// removeAttached()
	// remove a node from the stick table.
	// **********************************************************


public static
final void removeAttached (Particle2 iNode)
	{
		// A matching stick is swapped with the last one, so nSticks shrinks and the loop still
		// ends.
		for(ind = 0; ind < nSticks; ind++) {
			if(mSticks[ind].end1 == iNode || mSticks[ind].end2 == iNode) {
				deleteStick(ind);
				// The last stick was swapped into this slot; look at it again.
				ind--;
			}
		}
	}

	// **********************************************************
	// removeFirstStickFromNode()
	// remove the first stick attached to this node
	// **********************************************************

public static
final	boolean removeFirstStickFromNode (Particle2 iNode)
	{
		// The scan runs from the end down, so the stick removed is the highest-indexed match, and
		// the method returns false if none touches the node.
		for(ind = nSticks; --ind >= 0;) {
			if(mSticks[ind].end1 == iNode || mSticks[ind].end2 == iNode) {
				deleteStick(ind);
				return true;
			}
		}
		return	false;
	}

	// **********************************************************
	// removeSticksBetween()
	// remove any sticks between the two given nodes
	// **********************************************************

public static
final	void removeSticksBetween (Particle2 iNode1,
			    Particle2 iNode2)
	{
		for(ind = nSticks; --ind >= 0;) {
			int repeat;
			// repeat stays 0, so the body runs once per slot, testing the pair in both orders.
			do {
				repeat = 0;
				if(mSticks[ind].end1 == iNode1 && mSticks[ind].end2 == iNode2) {
					deleteStick(ind);
				}
				// After a delete at ind, this test looks at whatever stick deleteStick moved into
				// that slot.
				if(mSticks[ind].end1 == iNode2 && mSticks[ind].end2 == iNode1) {
					deleteStick(ind);
				}
			} while (repeat != 0);
		}
	}

public static
final	void deleteStick (int iStick)
	{
		// The stick is erased from the screen before its slot is vacated.
		mSticks[iStick].erase();
		if(nSticks > 0) {
			// Swapping with the last live stick keeps the live range contiguous; e.g. deleting
			// slot 2 of 5 moves slot 4 into slot 2, parks the deleted Spring in slot 4 for reuse,
			// and leaves nSticks at 4.
			aTempStk = mSticks[iStick];
			mSticks[iStick] = mSticks[nSticks-1];
			mSticks[--nSticks] = aTempStk;
		} else {
			nSticks--;
		}
	}

	// **********************************************************
	// drawSticks()
	// **********************************************************

public static
final	void drawSticks()
	{
		Painter.graphics.setColor(Painter.whiteColor);
		for(drawIndex = 0; drawIndex < nSticks; drawIndex++)
			mSticks[drawIndex].draw();
	}

public static
final	void relaxSticks()
	{
		for(drawIndex = 0; drawIndex < nSticks; drawIndex++)
			mSticks[drawIndex].relax();
	}

public static
final	void eraseSticks()
	{
		// The colour is set once here for every erase call in the loop.
		Painter.graphics.setColor(Painter.blackColor);
		for(drawIndex = 0; drawIndex < nSticks; drawIndex++) {
			mSticks[drawIndex].erase();
		}
	}

public static
final	void stepSticks()
	{
		// Each stick is erased before relax runs and redrawn after it, one stick at a time.
		for(drawIndex = 0; drawIndex < nSticks; drawIndex++) {
			mSticks[drawIndex].erase();
			mSticks[drawIndex].relax();
			mSticks[drawIndex].draw();
		}
	}

/**
 * hitRadius is in pixels, and hitRadius1 is the same radius with 8 fractional bits (8 << 8 = 2048)
 * to match posX and posY.
 */
public static int hitRadius = 8, hitRadius1 = hitRadius << 8;

public static
final	Spring findStickNear(int iX, int iY)
	{

		for(srcIndex = 0; srcIndex < nSticks; srcIndex++) {
			aTempStk = mSticks[srcIndex];
			// Only sticks with nonzero alpha are tested, unless Spring.drawMode is 4.
			if(aTempStk.alpha != 0 || Spring.drawMode == 4) {

				// Check to make sure point is in the general area

				if(iX >= aTempStk.end1.posX - hitRadius1
				    && iX <= aTempStk.end2.posX + hitRadius1)

				{

					if(iY >= aTempStk.end1.posY - hitRadius1
					    && iY <= aTempStk.end2.posY + hitRadius1) 
					{
						// The box tests try both endpoint orders on each axis, since either end
						// may lie to the left of or above the other. A point inside the widened
						// box must also lie under hitRadius pixels from the stick's line.
						if(distancePointToStick(iX, iY, aTempStk.end1.posX, aTempStk.end1.posY,
							 aTempStk.end2.posX, aTempStk.end2.posY) < hitRadius) {
							return aTempStk;
						}
					}
					if(iY >= aTempStk.end2.posY - hitRadius1
					    && iY <= aTempStk.end1.posY + hitRadius1) 
					{
						if(distancePointToStick(iX, iY, aTempStk.end1.posX, aTempStk.end1.posY,
							aTempStk.end2.posX, aTempStk.end2.posY)
						    < hitRadius) {
							return aTempStk;
						}
					}
				}

				// Try again with points reversed

				if(iX >= aTempStk.end2.posX - hitRadius1
				    && iX <= aTempStk.end1.posX + hitRadius1)

				{

					if(iY >= aTempStk.end1.posY - hitRadius1
					    && iY <= aTempStk.end2.posY + hitRadius1) {
						if(distancePointToStick(iX, iY, aTempStk.end1.posX, aTempStk.end1.posY,
							 aTempStk.end2.posX, aTempStk.end2.posY) < hitRadius) {
							return aTempStk;
						}
					}
					if(iY >= aTempStk.end2.posY - hitRadius1
					    && iY <= aTempStk.end1.posY + hitRadius1) 
					{
						if(distancePointToStick(iX, iY, aTempStk.end1.posX, aTempStk.end1.posY,
							 aTempStk.end2.posX, aTempStk.end2.posY) < hitRadius) 
						{
							return aTempStk;
						}
					}
				}
			}
		}
		// The result is null when no stick is close enough, and otherwise aTempStk also holds the
		// match.
		return null;
	}

public static
final int distancePointToStick(int iX, int iY, int iAX, int iAY, int iBX, int iBY)
{
		// The segment's normal is taken in whole pixels by dropping the 8 fraction bits, and the
		// added 1 keeps the root's argument at least 1 for a zero-length stick.
		int normalX = iAY - iBY >> 8;
		int normalY = iBX - iAX >> 8;
		int length = MathUtil.sqrt(1 + normalX*normalX + normalY*normalY);
		// The normal is scaled to 256 per unit, dotted with the point's pixel offset and shifted
		// back, giving the distance to the line through both ends. E.g. ends (0,0) and (10,0) in
		// pixels, point (5,3), and a root of 10: (10<<8)/10 = 256, and 256*3>>8 = 3.
		int dist = (normalX << 8) / length * (iX - iAX >> 8) + (normalY << 8) / length * (iY - iAY >> 8) >> 8;
		if(dist < 0)
			return -dist;
		else
			return dist;
	}

public static
final	void removeFlaggedSticks()
	{
	    // Each stick whose 0x2000000 flag is set is erased and the flag cleared, but the stick
	    // stays in the table.
	    for(ind = 0; ind < nSticks; ind++) {
	    	if((mSticks[ind].flags & 0x2000000) != 0) {
	    		mSticks[ind].erase();
	    		mSticks[ind].flags &= 0xFDFFFFFF;
	    	}
	    }
	}

}
