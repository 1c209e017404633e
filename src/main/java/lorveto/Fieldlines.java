/*
 * Animates the lines drawn from a moving charge whose velocity follows one of six time profiles,
 * and lets the user pan and zoom the view with the mouse. reset samples the velocity at n evenly
 * spaced times over one period TTotal. Each doStep call adds the next position E by integration,
 * then, for every stored sample, places nLines points on a circle of radius T-t[i] around E[i].
 * paintComponent joins point i to point i+1 of each line. After changing n, nLines, scenario or
 * TTotal, reset must run, because the arrays and samples depend on them.
 */
package lorveto;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

import javax.swing.JComponent;

public class Fieldlines extends JComponent
	implements MouseListener, MouseMotionListener
{
    /**
     * Current simulation time, advanced by dT on each doStep; sample i was taken at t[i], so its
     * circle has radius T-t[i].
     */
    double T=0;
    double TTotal = 3;
    int n = 60;
    double dT;
    /**
     * Length of the linear ramp in the bouncing profiles, during which the x velocity changes from
     * v0 to -v0 or back.
     */
    double t0 = 0.1;
    int nLines = 20;
    
    /**
     * Picks the profile in getVX and getVY; values 0 to 5 are handled and any other value gives
     * zero velocity.
     */
    int scenario=0; 
    
    double vx[], vy[], t[];
    
    /**
     * E holds the charge positions at the sample times, A each position carried forward to time T
     * at that sample's velocity, and P[k][i] the point of line k on the circle of sample i.
     */
    Point A[], E[];
    Point P[][];
    
    int currentIndex=0;
    
    /**
     * sx and sy are the visible world range, si and sj the pixel range; paintComponent rewrites
     * si, sj and sy from the component size on every repaint.
     */
    double sx1, sx2, sy1, sy2, si1, si2, sj1, sj2;
    boolean cursorOver = false;
    boolean isDragged = false; 
    double xOld, yOld, x, y, xCur, yCur;
    
    DecimalFormat format = new DecimalFormat("0.00");
    
    public Fieldlines()
    {
	
	setDoubleBuffered(true);
	addMouseListener(this);
	addMouseMotionListener(this);
	
	reset();
    }
    
    public void reset()
    {
	vx = new double[n]; 
	vy = new double[n]; 
	t = new double[n];
	A = new Point[n]; 
	E = new Point[n];
	P = new Point[nLines][n];
	// Reallocating discards all earlier points, so the trail restarts at T = 0; with n = 60 and
	// TTotal = 3, dT is 0.05 and the samples run from t = 0 to 2.95.
	dT = TTotal/n;
	currentIndex = 0;
	T=0;
	
	for(int i=0; i<n; i++)
	{
	    t[i] = i*dT;
	    vx[i] = getVX(t[i]);
	    vy[i] = getVY(t[i]);
	}
    }
    
    public double getVX(double t)
    {   
	if(scenario==0)	//rovnomerný pohyb po kružnici (-+-)
	{
	    // Together with getVY this gives a velocity of constant magnitude 0.25 that turns once per
	    // TTotal.
	    return 0.25*Math.cos(2*Math.PI/TTotal*t);
	}
	
	else if(scenario==1)	//kmitavý pohyb (+)
	{
	    // Same x velocity as scenario 0, but getVY returns 0, so the motion is back and forth
	    // along x.
	    return 0.25*Math.cos(2*Math.PI/TTotal*t);
	}
	
	else if(scenario==2)	//odrážanie (=_=)
	{
	    double v0 = 0.25;
	    double t1 = TTotal/4 - t0/2;
	    double t2 = TTotal/4 + t0/2;
	    double t3 = 3*TTotal/4 - t0/2;
	    double t4 = 3*TTotal/4 + t0/2;
	    
	    // The ramps are straight lines fitted to the plateaus: with TTotal = 3 and t0 = 0.1, t1 =
	    // 0.7 and t2 = 0.8, and the first ramp gives v0 at t1 and -v0 at t2; the second climbs
	    // from -v0 at 2.2 back to v0 at 2.3.
	    if(t<=t1) return v0;
	    else if(t<=t2) return -(2*v0/t0)*t + v0 + 2*v0*t1/t0;
	    else if(t<=t3) return -v0;
	    else if(t<=t4) return (2*v0/t0)*t + v0 - 2*v0*t4/t0;
	    else return v0;
	}
	
	else if(scenario==3)	//rovnomerný pohyb po kružnici (---)
	{
	    // Scenarios 3 to 5 repeat 0 to 2 with magnitude 0.75 instead of 0.25.
	    return 0.75*Math.cos(2*Math.PI/TTotal*t);
	}
	
	else if(scenario==4)	//kmitavý pohyb (+)
	{
	    return 0.75*Math.cos(2*Math.PI/TTotal*t);
	}
	
	else if(scenario==5)	//odrážanie (__=)
	{
	    double v0 = 0.75;
	    double t1 = TTotal/4 - t0/2;
	    double t2 = TTotal/4 + t0/2;
	    double t3 = 3*TTotal/4 - t0/2;
	    double t4 = 3*TTotal/4 + t0/2;
	    
	    if(t<=t1) return v0;
	    else if(t<=t2) return -(2*v0/t0)*t + v0 + 2*v0*t1/t0;
	    else if(t<=t3) return -v0;
	    else if(t<=t4) return (2*v0/t0)*t + v0 - 2*v0*t4/t0;
	    else return v0;
	}
	
	else return 0;
    }
    
    public double getVY(double t)
    {
	if(scenario==0)	//rovnomerný pohyb po kružnici (-+-)
	{
	    return 0.25*Math.sin(2*Math.PI/TTotal*t);
	}
	
	else if(scenario==1)	//kmitavý pohyb (+)
	{
	    return 0;
	}
	
	else if(scenario==2)	//odrážanie (=_=)
	{
	    return 0;
	}
	
	else if(scenario==3)	//rovnomerný pohyb po kružnici (---)
	{
	    return 0.75*Math.sin(2*Math.PI/TTotal*t);
	}
	
	else if(scenario==4)	//kmitavý pohyb (+)
	{
	    return 0;
	}
	
	else if(scenario==5)	//odrážanie (__=)
	{
	    return 0;
	}
	
	else return 0;
    }

    /**
     * Both axes use the x scale (si2-si1)/(sx2-sx1), so a world unit spans the same pixels in both
     * directions, e.g. 100 px per unit for a 400 px width over -2..2; y is flipped so larger y is
     * drawn higher.
     */
    public int xToPix(double x)
    {
	return Math.round((float)(si1+(x-sx1)*(si2-si1)/(sx2-sx1)));
    }

    public int yToPix(double y)
    {
	return Math.round((float)(sj1+(sy2-y)*(si2-si1)/(sx2-sx1)));
    }

    /**
     * Inverse of xToPix and yToPix without rounding, used to turn mouse positions into world
     * coordinates.
     */
    public double pixToX(int i)
    {
	return sx1+(i-si1)*(sx2-sx1)/(si2-si1);
    }

    public double pixToY(int j)
    {
	return sy2+(j-sj1)*(sx1-sx2)/(si2-si1);
    }    
    
    public void setPreferredMinMaxX(double sx1, double sx2)
    {
	this.sx1 = sx1;
	this.sx2 = sx2;
    }
    
    public void setPreferredMinMaxY(double sy1, double sy2)
    {
	this.sy1 = sy1;
	this.sy2 = sy2;
    }
        
    /**
     * Only the x range shrinks, to 0.8 of its width about the centre, and paintComponent rebuilds
     * y from it; zoomOut scales by 1.25, so one zoom in and one zoom out restore the width.
     */
    public void zoomIn()  //zoom in
    {
	double cx = (sx1+sx2)/2;
	double wx = sx2 - sx1;
	
	sx1 = cx - 0.4*wx;
	sx2 = cx + 0.4*wx;
	
	repaint();
    }
    
    public void zoomOut()  //zoom out
    {
	double cx = (sx1+sx2)/2;
	double wx = sx2 - sx1;
	
	sx1 = cx - 0.625*wx;
	sx2 = cx + 0.625*wx;
	
	repaint();
    }

    public synchronized void doStep()
    {
	if(currentIndex<n)
	{
	    // The first position is the origin; later ones add the trapezoid average of neighbouring
	    // velocities times dT, e.g. 0.5*(0.25+0.25)*0.05 = 0.0125.
	    if(currentIndex==0) E[0] = new Point(0,0);
	    
	    else E[currentIndex] = new Point(E[currentIndex-1].getX() + 0.5*(vx[currentIndex-1]+vx[currentIndex])*dT, E[currentIndex-1].getY() + 0.5*(vy[currentIndex-1]+vy[currentIndex])*dT);
	    
	    // All samples up to currentIndex are recomputed because every circle grows with T; the
	    // newest sample has t equal to T, so its circle has radius 0.
	    for(int i=0; i<=currentIndex; i++)
	    {
		A[i] = new Point(E[i].getX() + vx[i]*(T-t[i]), E[i].getY() + vy[i]*(T-t[i]));
		for(int k=0; k<nLines; k++)
		{
		    // Directions are spread evenly: with 20 lines they are 18 degrees apart.
		    double th = 2*Math.PI/nLines*k;
		    
		    double v = Math.sqrt(vx[i]*vx[i] + vy[i]*vy[i]);
		    
		    double cosAlpha = vx[i]/v;
		    double sinAlpha = vy[i]/v;
		    
		    double pxp = Math.cos(th);
		    double pyp = Math.sin(th);
		    
		    // The unit direction is rotated into axes aligned with the velocity, its component
		    // along the velocity is shrunk by sqrt(1-v*v) (about 0.66 for v = 0.75), then rotated
		    // back, so lines bunch towards the perpendicular of the motion.
		    double wxp = pxp*cosAlpha+pyp*sinAlpha;
		    double wyp = -pxp*sinAlpha + pyp*cosAlpha;
		    
		    double wx = wxp * Math.sqrt(1-v*v);
		    double wy = wyp;
		    
		    double px = wx*cosAlpha - wy*sinAlpha;
		    double py = wx*sinAlpha + wy*cosAlpha;
		    
		    P[k][i] = getIntersectionP(E[i], A[i], T-t[i], px, py);
		}
	    }
	    
	    currentIndex++;
	    T=T+dT;
	}
	else
	{    
	    // With every slot filled, the oldest sample is dropped and the first velocity is reused at
	    // the end; the samples span one period, so time n*dT repeats the value at 0, while t keeps
	    // rising so T-t[i] stays the radius.
	    double vx0 = vx[0];
	    double vy0 = vy[0];
	    
	    for(int i=1; i<n; i++)
	    {
		E[i-1] = E[i];
		vx[i-1] = vx[i];
		vy[i-1] = vy[i];
		t[i-1] = t[i];
	    }
	    
	    vx[n-1] = vx0;
	    vy[n-1] = vy0;
	    t[n-1] = t[n-2] + dT;
	    E[n-1] = new Point(E[n-2].getX() + 0.5*(vx[n-2]+vx[n-1])*dT, E[n-2].getY() + 0.5*(vy[n-2]+vy[n-1])*dT);
	
	    for(int i=0; i<n; i++)
	    {
		// A and P are not shifted; they are rebuilt from the shifted E, vx, vy and t.
		A[i] = new Point(E[i].getX() + vx[i]*(T-t[i]), E[i].getY() + vy[i]*(T-t[i]));
		for(int k=0; k<nLines; k++)
		{
		    double th = 2*Math.PI/nLines*k;
		    
		    double v = Math.sqrt(vx[i]*vx[i] + vy[i]*vy[i]);
		    
		    double cosAlpha = vx[i]/v;
		    double sinAlpha = vy[i]/v;
		    
		    double pxp = Math.cos(th);
		    double pyp = Math.sin(th);
		    
		    double wxp = pxp*cosAlpha+pyp*sinAlpha;
		    double wyp = -pxp*sinAlpha + pyp*cosAlpha;
		    
		    double wx = wxp * Math.sqrt(1-v*v);
		    double wy = wyp;
		    
		    double px = wx*cosAlpha - wy*sinAlpha;
		    double py = wx*sinAlpha + wy*cosAlpha;
		    
		    P[k][i] = getIntersectionP(E[i], A[i], T-t[i], px, py);
		}
	    }
	    T=T+dT;
	}
    }
    
    /**
     * Intersects the line through A with direction (px, py) and the circle of radius r around C,
     * returning the crossing ahead along the direction; components under eps are treated as
     * vertical or horizontal lines because the general formula divides by py and px.
     */
    public Point getIntersectionP(Point C, Point A, double r, double px, double py)
    {
	double eps = 0.01;
	
	double xC = C.getX();
	double yC = C.getY();
	double xA = A.getX();
	double yA = A.getY();
	double x, y;
	
	if(Math.abs(px)<eps)
	{
	    x = xA;

	    if(py<0)
		y = yC - Math.sqrt(r*r-(xA-xC)*(xA-xC));
	    else 
		y = yC + Math.sqrt(r*r-(xA-xC)*(xA-xC));
	}
	
	else if(Math.abs(py)<eps)
	{
	    y = yA;

	    if(px>0)
		x = xC + Math.sqrt(r*r-(yA-yC)*(yA-yC));
	    else
		x = xC - Math.sqrt(r*r-(yA-yC)*(yA-yC));
	}
	
	else
	{
	    double sqrt0 = py*py*(py*py*(r*r-(xA-xC)*(xA-xC)) + px*px*(r*r-(yA-yC)*(yA-yC)) + 2*px*py*(xA-xC)*(yA-yC));
	    double sqrt;

	    // A negative discriminant, where the line misses the circle, is clamped to zero instead of
	    // producing NaN.
	    if(sqrt0<0) sqrt = 0;
	    else sqrt = Math.sqrt(sqrt0);

	    // Example: C = A = origin, r = 1, px = py = 0.707 gives sqrt0 = 0.5; the root 0.707 is
	    // negated since py > 0, and x = y = 0.707, the crossing ahead.
	    if(py>0)
		sqrt = -sqrt;

	    x = 1/(py*(px*px+py*py)) * ( py*py*py*xA + px*px*py*xC - px*sqrt + px*py*py*(yC-yA) );
	    y = yA + (x-xA)*py/px;
	}
	return new Point(x, y);	
    }
        
    public void paintComponent(Graphics g)
    {
	Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); //Antialiasing
	Dimension d = getSize();
        
	si1 = 0;
	si2 = d.width;
	sj1 = 0;
	sj2 = d.height;
	
	// The y range is rebuilt around its centre to match the x scale, e.g. 400x300 pixels over x
	// -2..2 gives y from cy-1.5 to cy+1.5.
	double cy = (sy1+sy2)/2;
	
	sy1 = cy-0.5*(sx2-sx1)/(si2-si1)*d.height;
	sy2 = cy+0.5*(sx2-sx1)/(si2-si1)*d.height;
        
	g2.setColor(getBackground());
	g2.fillRect(0, 0, d.width, d.height);
        
	g2.setStroke(new BasicStroke(1));	
	g2.setColor(Color.black);
	g2.drawRect(0, 0, d.width-1, d.height-1);
        
	g2.setColor(new Color(0, 100, 0));
	g2.setStroke(new BasicStroke(1.5f));
	
	if(currentIndex>0)
	{
	    for(int k=0; k<nLines; k++)
		for(int i=0; i<currentIndex-1; i++){
		    g2.drawLine(xToPix(P[k][i].getX()), yToPix(P[k][i].getY()), xToPix(P[k][i+1].getX()), yToPix(P[k][i+1].getY()));
		}
    
	    g2.setColor(new Color(200, 0, 0));
	    g2.drawOval(xToPix(E[currentIndex-1].getX())-2, yToPix(E[currentIndex-1].getY())-2, 4, 4);
	    g2.fillOval(xToPix(E[currentIndex-1].getX())-2, yToPix(E[currentIndex-1].getY())-2, 4, 4);
	}
	
	else
	{
	    // Before the first step no points exist, so only the origin is marked.
	    g2.setColor(new Color(200, 0, 0));
	    g2.drawOval(xToPix(0.0)-2, yToPix(0)-2, 4, 4);
	    g2.fillOval(xToPix(0.0)-2, yToPix(0)-2, 4, 4);
	}
        
	if(cursorOver)
	{    
	    g2.setColor(new Color(255, 255, 220, 200));
	    g2.fillRect(0, d.height-20, 159, 19);
	    g2.setColor(Color.gray);
	    g2.drawRect(0, d.height-20, 159, 19);
	    g2.setColor(Color.black);

	    g2.drawString("x = ".concat(format.format(xCur)).concat(" m"), 10, d.height-5);
	    g2.drawString("y = ".concat(format.format(yCur)).concat(" m"), 90, d.height-5);
	}
    }
    
    /**
     * The range moves by the distance between the world point under the cursor and the one grabbed
     * on press; the grabbed point then lies under the cursor again, so xOld and yOld need no
     * update during the drag.
     */
    public void mouseDragged(MouseEvent e)  //mouse dragged
    {
	x = pixToX(e.getX());
	y = pixToY(e.getY());
				
	//Shift by (x, y)
	sx1 = sx1 - (1.0)*(x-xOld);
	sx2 = sx2 - (1.0)*(x-xOld);

	sy1 = sy1 - (1.0)*(y-yOld);
	sy2 = sy2 - (1.0)*(y-yOld);
	
	repaint();
    }
    
    public void mouseMoved(MouseEvent e)  //mouse moved
    {
	cursorOver = true;

	xCur = pixToX(e.getX());
	yCur = pixToY(e.getY());
	
	repaint();
    }
    
    public void mouseClicked(MouseEvent e)
    {}
    
    public void mouseEntered(MouseEvent e) //mouse has entered window
    {
	setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }
    
    public void mouseExited(MouseEvent e)  //mouse has exited window
    {
	cursorOver = false;
	repaint();
	
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    public void mousePressed(MouseEvent e)  //mouse pressed
    { 
	isDragged = true;
	
	setCursor(new Cursor(Cursor.MOVE_CURSOR));
								
	xOld = pixToX(e.getX());
	yOld = pixToY(e.getY());	
    }
    
    public void mouseReleased(MouseEvent e)  //mouse released
    {
	isDragged = false;
	
	setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }
}
