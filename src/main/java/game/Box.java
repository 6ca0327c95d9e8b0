/*
 * Stores either a rectangle or, when mode is 0, a segment whose second endpoint is kept in width
 * and height, and tests such shapes for contact. hitsRect chooses rectangle overlap, a
 * segment-against-rectangle test or no hit, depending on the two modes. sweepTest moves both
 * shapes through one step of motion in ten fixed-point substeps and calls hitsRect after each. The
 * x distance covered up to a hit is kept in a static counter that lastSweepSteps reads back.
 */
package game;

import java.io.DataInputStream;

public final class Box 
{
	public byte type;

	public int x;

	public int y;

	public int width;
	
	public int height;

	public byte mode;

	private static int sweepSteps = 0;

	// Tests a segment against one edge: 3 when they are taken to meet, 2 otherwise.
	private static int segmentSide(int segX1, int segY1, int segX2, int segY2, int testX1, int testY1, int testX2, int testY2)
	{
		// denom is the cross product of the two directions, and side1 and side2 are the numerators
		// of each line's crossing parameter. An integer denom/side of 1 or more means that
		// parameter lies in (0,1], and a zero numerator means 0. Example: segment (0,0)-(10,0)
		// against edge (5,-5)-(5,5) gives denom 100, side1 50 and side2 50, so both ratios are 2
		// and the result is 3.
		int oppside, side1, side2, denom;
		denom = (testY2-testY1)*(segX2-segX1) - (testX2-testX1)*(segY2-segY1);
		side1 = (testX2-testX1)*(segY1-testY1) - (testY2-testY1)*(segX1-testX1);
		side2 = (segX2-segX1)*(segY1-testY1) - (segY2-segY1)*(segX1-testX1);
		if ( 0 == denom )
		{
			if ( 0 == side1 && 0 == side2 )
			{
				return 3;
			}
			else
			{
				return 2;
			}
		}
		else
		{
			if ( 0 == side1 && 0 == side2 )
			{
				return 3;
			}
			else if ( 0 == side1 )
			{
				oppside = denom / side2;
				if ( oppside >= 1 )
				{
					return 3;
				}
				else
				{
					return 2;
				}
			}
			else if ( 0 == side2 )
			{
				oppside = denom / side1;
				if ( oppside >= 1 )
				{
					return 3;
				}
				else
				{
					return 2;
				}
			}
			else
			{
				oppside = denom / side2;
				side1 = denom / side1;
				if ( side1 >= 1 && oppside >= 1 )
				{
					return 3;
				}
				else
				{
					return 2;
				}
			}
		}
	}

	private static boolean segmentHits(int thisX1, int thisY1, int thisX2, int thisY2, Box other)
	{
		// Each edge of other is tested in turn as a segment; a 3 on any edge counts as a hit.
		int topSide = segmentSide(thisX1,thisY1,thisX2,thisY2,other.x,other.y,other.x+other.width,other.y);
		int rightSide = segmentSide(thisX1,thisY1,thisX2,thisY2,other.x+other.width,other.y,other.x+other.width,other.y+other.height);
		int bottomSide = segmentSide(thisX1,thisY1,thisX2,thisY2,other.x,other.y+other.height,other.x+other.width,other.y+other.height);
		int leftSide = segmentSide(thisX1,thisY1,thisX2,thisY2,other.x,other.y,other.x,other.y+other.height);
		if ( 2 == topSide && 2 == rightSide && 2 == bottomSide && 2 == leftSide )  // segment not crossing any edge
		{
			// With no edge crossed, the segment lies wholly inside or wholly outside. The strict
			// bounds check on both endpoints tells the two cases apart.
			if ( other.x < thisX1 && thisX1 < other.x+other.width && other.y < thisY1 && thisY1 < other.y+other.height &&
					other.x < thisX2 && thisX2 < other.x+other.width && other.y < thisY2 && thisY2 < other.y+other.height )
				// Two end points inside the rect
				return true;
			else
				return false;
		}
		else
		{
			return true;
		}
	}

	// Public AABB intersection.
	public static boolean intersects(Box a, Box b) {
		// When the x values tie, left and right both resolve to b. Touching edges count as
		// overlap: a at x 0 with width 10 and b at x 10 pass, since 10 > 10 is false.
		Box left = a.x < b.x ? a : b;
		Box right = a.x > b.x ? a : b;
		Box top = a.y < b.y ? a : b;
		Box bottom = a.y > b.y ? a : b;
		if ( right.x > left.x + left.width )
			return false;
		else if ( bottom.y > top.y + top.height )
			return false;
		else
			return true;
	}

	// Public overlap width helper.
	public static int overlapWidth(Box a, Box b) {
		Box max;
		Box min;
		int a_left, a_right;
		if ( a.x < b.x )
			a_left = (max=b).x;
		else
			a_left = (max=a).x;

		if ( a.x+a.width < b.x+b.width )
			a_right = a.x+(min=a).width;
		else
			a_right = b.x+(min=b).width;
		// Counts the overlap inclusively: a at x 0 with width 10 and b at x 5 with width 10 give
		// 10 - 5 + 1 = 6. Boxes that are apart give zero or less.
		return a_right-a_left+1;
	}

    public final void readFrom(DataInputStream dataInputStream)
    {
        try {
            this.x = dataInputStream.readShort();
            this.y = dataInputStream.readShort();
            this.width = dataInputStream.readShort();
            this.height = dataInputStream.readShort();
            this.type = dataInputStream.readByte();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

    public final void setBounds(int xValue, int yValue, int widthValue, int heightValue)
    {
		// The short casts wrap values outside -32768..32767, so 40000 becomes -25536.
		this.x = (short)xValue;
		this.y = (short)yValue;
		this.width = (short)widthValue;
		this.height = (short)heightValue;
	}

	public final void setOffsetFrom(int xOffset, int yOffset, Box box)
    {
		this.x = xOffset + box.x;
		this.y = yOffset + box.y;
		// For a segment both endpoints shift by the offset; a rectangle keeps its size.
		if ( 0 == box.mode )
		{
			this.width = (short)(xOffset+box.width);
			this.height =(short)(yOffset+box.height);
		}
		else
		{
			this.width = box.width;
			this.height = box.height;
		}
		this.type = box.type;
		this.mode = box.mode;
	}

    private boolean hitsRect(Box other) {
		if ( 0 == mode )
		{
			if ( 1 == other.mode )
			{
				// this:mode==0   other:mode==1
				return segmentHits(x,y,width,height,other);
			}
			else
			{
				// this:mode==0   other:mode!=1
				return false;
			}
		}
		else if ( 0 == other.mode )
		{
			// this:mode!=0   other:mode==0
			return segmentHits(other.x,other.y,other.width,other.height,this);
		}
		else
		{
			// this:mode!=0   other:mode!=0
			return intersects(this,other);
		}
	}

	public final boolean sweepTest(Box other, int thisVelX, int thisVelY, int otherVelX, int otherVelY) {
		sweepSteps = 0;
		boolean hit = false;
		int thisX = x;
		int thisY = y;
		int thisWidth = width;
		int thisHeight = height;
		int otherX = other.x;
		int otherY = other.y;
		int otherWidth = other.width;
		int otherHeight = other.height;
		// Both shapes are scaled by 10, so each of the ten substeps moves one tenth of the
		// velocity. A velX of 3 adds 3 per step to the scaled x, 30 in all, which is 3 once scaled
		// back.
		int velX = thisVelX * 10;
		int velY = thisVelY * 10;
		int otherVelX10 = otherVelX * 10;
		int otherVelY10 = otherVelY * 10;
		x *= 10;
		y *= 10;
		width *= 10;
		height *= 10;
		other.x *= 10;
		other.y *= 10;
		other.width *= 10;
		other.height *= 10;
		int t = 0;
		for ( ;  t < 10;  t++ )
		{
			x += velX/10;
			y += velY/10;
			if ( 0 == mode )
			{
				// a segment's far endpoint moves with it
				width += velX/10;
				height += velY/10;
			}
			other.x += otherVelX10/10;
			other.y += otherVelY10/10;
			if ( 0 == other.mode )
			{
				other.width += otherVelX10/10;
				other.height += otherVelY10/10;
			}
			sweepSteps += velX/10;  // sum the moving distance of this
			if ( hitsRect(other) )
			{
				hit = true;  // collided
				break;
			}
		}
		// The fields were changed in place, so they are restored whether or not a hit ended the
		// loop. other is modified during the call as well.
		this.x = thisX;
		this.y = thisY;
		this.width = thisWidth;
		this.height = thisHeight;
		other.x = otherX;
		other.y = otherY;
		other.width = otherWidth;
		other.height = otherHeight;
		return hit;
	}

	/**
	 * Holds only for the latest sweepTest on any Box. With velX 3 and a hit on the fifth substep
	 * the counter is 15, which is returned as 1.
	 */
	public static int lastSweepSteps() {
		return sweepSteps/10;
	}
}
