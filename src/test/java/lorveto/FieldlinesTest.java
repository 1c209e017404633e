/*
 * Tests three parts of Fieldlines: the point where a line from a start point meets a circle, the
 * scenario velocity that reverses smoothly, and the step that integrates a path and then slides a
 * fixed-length window. JUnit makes a new test-class instance for each test method, so every test
 * starts from a freshly constructed Fieldlines in field f.
 */
package lorveto;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules the view rests on: where a field line crosses its circle, the bouncing velocity and
 * the time step.
 */
public class FieldlinesTest
{
    Fieldlines f = new Fieldlines();
    
    static double dist(Point a, Point b)
    {
	return Math.hypot(a.getX()-b.getX(), a.getY()-b.getY());
    }
    
    @Test
    public void intersectionIsOnTheCircleOnTheLineOnTheDirectionSide()
    {
	Point C = new Point(0.3, -0.2);
	Point A = new Point(0.5, 0.1);
	double r = 1.5;
	// general with py > 0 and py < 0, then both signs near each axis
	double[][] dirs = {{0.6, 0.8}, {-0.8, -0.6}, {0.005, 1}, {0.005, -1}, {1, 0.005}, {-1, -0.005}};
	for(double[] d : dirs)
	{
	    Point P = f.getIntersectionP(C, A, r, d[0], d[1]);
	    double dx = P.getX()-A.getX(), dy = P.getY()-A.getY();
	    assertEquals(r, dist(P, C), 1e-3);
	    // Dividing the cross product by the direction's length gives P's perpendicular distance
	    // from the line through A.
	    assertEquals(0, (dx*d[1]-dy*d[0])/Math.hypot(d[0], d[1]), 1e-2);
	    // A positive dot product puts P ahead of A in the given direction, not behind it.
	    assertTrue(dx*d[0]+dy*d[1]>0);
	}
	// With C and A both at the origin, r = 1 and direction (1, 1), the point one unit along the
	// diagonal is (√0.5, √0.5).
	Point P = f.getIntersectionP(new Point(0, 0), new Point(0, 0), 1, 1, 1);
	assertEquals(Math.sqrt(0.5), P.getX(), 1e-12);
	assertEquals(Math.sqrt(0.5), P.getY(), 1e-12);
    }
    
    @Test
    public void bouncingVelocityTurnsContinuously()
    {
	for(int sc : new int[]{2, 5})
	{
	    f.scenario = sc;
	    double v0 = sc==2 ? 0.25 : 0.75;
	    assertEquals(v0, f.getVX(0.5), 1e-12);
	    assertEquals(0, f.getVX(0.75), 1e-12);
	    assertEquals(-v0, f.getVX(1.5), 1e-12);
	    assertEquals(v0, f.getVX(2.9), 1e-12);
	    assertEquals(0, f.getVY(1.5), 0);
	    // Comparing values 2e-9 apart around each time checks that the velocity has no jump there.
	    for(double tb : new double[]{0.7, 0.8, 2.2, 2.3})
		assertEquals(f.getVX(tb-1e-9), f.getVX(tb+1e-9), 1e-6);
	}
    }
    
    @Test
    public void stepIntegratesThenSlidesTheWindow()
    {
	f.doStep();
	f.doStep();
	// After two steps, E[1] equals the trapezoid area of the first two velocities times dT.
	assertEquals(0.5*(f.vx[0]+f.vx[1])*f.dT, f.E[1].getX(), 1e-15);
	assertEquals(0.5*(f.vy[0]+f.vy[1])*f.dT, f.E[1].getY(), 1e-15);
	assertEquals(f.dT, dist(f.P[3][0], f.E[0]), 1e-3);
	
	// Once n steps have run, currentIndex stays at n and further steps shift the arrays.
	for(int i=2; i<f.n; i++) f.doStep();
	assertEquals(f.n, f.currentIndex);
	Point third = f.E[2];
	f.doStep();
	f.doStep();
	assertEquals(f.n, f.currentIndex);
	assertEquals((f.n+2)*f.dT, f.T, 1e-9);
	// Two extra steps move the same Point object from E[2] down to E[0].
	assertSame(third, f.E[0]);
	assertEquals(f.T-f.dT, f.t[f.n-1], 1e-9);
	assertEquals(f.getVX(0), f.vx[f.n-2], 1e-12);
    }
}
