/*
 * Mutable integer pair formatted as "WxH", with a test for fitting within another point on both
 * axes.
 */
package com.lorbeza.framework.tapjoy;

class	Point
{
	int x;
	int y;

	public Point()
	{
		this.x = 0;
		this.y = 0;
	}

	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final boolean fitsIn(Point other)
	{
		return x <= other.x && y <= other.y;
	}

	public final int diffCoeff(Point other)
	{
		// Squared Euclidean distance: (3,4) against (0,0) gives 9 + 16 = 25, truncated to int.
		return (int)(Math.pow(x - other.x, 2) + Math.pow(y - other.y, 2));
	}

	public final boolean			isEqual(Point other)
	{
		return x == other.x && y == other.y;
	}

	@Override
	public final String				toString()
	{
		return x + "x" + y;
	}

	@Override
	public final Point	clone()
	{
		return new Point(x, y);
	}
}
