package lorveto;

/**
 * A point of the plane with double coordinates, in metres.
 */
public class Point
{
    private final double x, y;
    
    public Point(double x, double y)
    {
	this.x = x;
	this.y = y;
    }
    
    public double getX()
    {
	return x;
    }
    
    public double getY()
    {
	return y;
    }
}
