/*
 * Keeps a rectangle within bounds and moves it toward a target in steps of 7 units per advance
 * call. SceneProp.draw passes one as the camera, and its rectangle decides which props are drawn.
 * moveToY sets the target, and advance is then called repeatedly until it returns true.
 */
package game;

public final class Mover
{
	private short settledX;
    private short settledY;
    private short targetX;
    private short targetY;
    private short minX;
    private short minY;
    private short maxX;
    private short maxY;
    public short x;
    public short y;
    public short width;
    public short height;
    private boolean xMoving;
    private boolean yMoving;

	public Mover(int xPos, int yPos, int widthPx, int heightPx, int minXBound, int minYBound, int maxXBound, int maxYBound) 
	{
		x = (short) xPos;
		y = (short) yPos;
		width = (short) widthPx;
		height = (short) heightPx;
		minX = (short) minXBound;
		minY = (short) minYBound;
		maxX = (short) maxXBound;
		maxY = (short) maxYBound;
		settledX = x;
		settledY = y;
		targetX = x;
		targetY = y;
	}

    public final void moveToY(int yPos)
    {
		settledY = y;
		// The target is clamped to 0..maxY-height; the lower clamp uses 0, not minY.
		if ( yPos > maxY - height )
			yPos = maxY - height;
		else if ( yPos < 0 )
			yPos = 0;
		targetY = (short)yPos;
		yMoving = settledY != targetY;
	}

	// Steps 7 units toward the target on each axis; true once neither axis is moving
    public final boolean advance()
    {

		// The x target is never set, so only the y axis moves unless targetX
		// already differs from settledX.
		if ( targetX > settledX )
		{
			if ( maxX > x + width )
			{
				x += 7;
				if ( x > targetX )
				{
					xMoving = false;
					x = targetX;
					settledX = targetX;
				}
			}
			else
				xMoving = false;
		}
		else if ( targetX < settledX )
		{
			if ( minX < x )
			{
				x -= 7;
				if ( x < targetX )
				{
					xMoving = false;
					x = targetX;
					settledX = targetX;
				}
			}
			else
				xMoving = false;
		}
		// Example: from y 100 with target 120, steps give 107, 114, then 121. That passes the
		// target, so y is pulled back to 120 and the move ends.
		if ( targetY > settledY )
		{
			// At a bound the step is clipped. If the rectangle already touches the bound, yMoving
			// is cleared while settledY stays unchanged.
			if ( maxY > y + height )
			{
				y += 7;
				if ( maxY - height < y )
				{
					y = (short)(maxY-height);
				}
				if ( y > targetY )
				{
					yMoving = false;
					y = targetY;
					settledY = targetY;
				}
			}
			else
				yMoving = false;
		}
		else if ( targetY < settledY )
		{
			if ( minY < y )
			{
				y -= 7;
				if ( minY > y )
				{
					y = minY;
				}
				if ( y < targetY )
				{
					yMoving = false;
					y = targetY;
					settledY = targetY;
				}
			}
			else
				yMoving = false;
		}
        return !this.xMoving && !this.yMoving;
	}
}
