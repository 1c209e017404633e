/*
 * Opens the application before each test and disposes of it afterwards, then drives buttons, combo
 * boxes and mouse events. It checks the resulting state of Fieldlines and the view's border title.
 * Every UI action goes through invokeAndWait, so each assertion sees the finished effect of the
 * action. Tests of the running animation instead poll T from the test thread.
 */
package lorveto;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window that LorveTo.main opens, as a user would: buttons, combo boxes and mouse
 * events on the view. Needs a display (Xvfb when there is none).
 */
public class LorveToTest
{
    JFrame frame;
    LorveTo app;
    Fieldlines lines;
    
    @Before
    public void open() throws Exception
    {
	edt(() -> LorveTo.main(new String[0]));
	Frame[] frames = Frame.getFrames();
	// The newest entry of getFrames is taken to be the window main just opened.
	frame = (JFrame)frames[frames.length-1];
	app = (LorveTo)frame.getContentPane().getComponent(0);
	lines = app.lines;
    }
    
    @After
    public void close() throws Exception
    {
	// The animation is stopped before disposing, so no animation thread keeps stepping into the
	// next test.
	edt(() -> { app.stopAnimation(); frame.dispose(); });
    }
    
    static void edt(Runnable r) throws Exception
    {
	SwingUtilities.invokeAndWait(r);
    }
    
    String title()
    {
	// The view's border is a TitledBorder wrapping another TitledBorder, and the title is read
	// from the inner one.
	return ((TitledBorder)((TitledBorder)app.pnlCenter.getBorder()).getBorder()).getTitle();
    }
    
    String titleAt(double t)
    {
	// Uses the application's own formatter, so the expected number text matches exactly.
	return "Elektrické siločiary v čase t = " + app.format.format(t) + " m";
    }
    
    BufferedImage shot() throws Exception
    {
	// Paints the view on the event thread into an off-screen image of its current size.
	BufferedImage img = new BufferedImage(lines.getWidth(), lines.getHeight(), BufferedImage.TYPE_INT_RGB);
	edt(() -> lines.paint(img.getGraphics()));
	return img;
    }
    
    void mouse(int id, int x, int y) throws Exception
    {
	// Only drag events carry the button-1 down mask, which a drag needs.
	int mods = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
	edt(() -> lines.dispatchEvent(new MouseEvent(lines, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1)));
    }
    
    void waitForT(double above) throws Exception
    {
	// Polls up to 100 times at 20 ms each, about two seconds, before failing.
	for(int i=0; i<100 && lines.T<=above; i++) Thread.sleep(20);
	assertTrue(lines.T>above);
    }
    
    @Test
    public void startShowsTheWindowAtTimeZero()
    {
	assertTrue(frame.isShowing());
	assertTrue(lines.isShowing());
	for(ImageIcon ii : new ImageIcon[]{app.iiStart, app.iiStop, app.iiForward, app.iiZoomIn, app.iiZoomOut})
	    assertEquals(MediaTracker.COMPLETE, ii.getImageLoadStatus());
	assertSame(app.iiStart, app.btnStartStop.getIcon());
	assertEquals(titleAt(0), title());
	assertEquals(0, lines.currentIndex);
    }
    
    @Test
    public void stepForwardAdvancesTAndTitle() throws Exception
    {
	edt(() -> app.btnStepForward.doClick());
	edt(() -> app.btnStepForward.doClick());
	assertEquals(2*lines.dT, lines.T, 1e-12);
	assertEquals(2, lines.currentIndex);
	assertEquals(titleAt(lines.T), title());
    }
    
    @Test
    public void playThenStop() throws Exception
    {
	edt(() -> app.btnStartStop.doClick());
	Thread running = app.animationThread;
	waitForT(2*lines.dT);
	assertSame(app.iiStop, app.btnStartStop.getIcon());
	// Starting again while running must keep the same thread instead of adding a second one.
	app.startAnimation();
	assertSame(running, app.animationThread);
	
	edt(() -> app.btnStartStop.doClick());
	double stoppedAt = lines.T;
	// T unchanged 200 ms after stop shows no further step ran.
	Thread.sleep(200);
	assertEquals(stoppedAt, lines.T, 0);
	assertNull(app.animationThread);
	assertFalse(running.isAlive());
	assertSame(app.iiStart, app.btnStartStop.getIcon());
	assertEquals("Start", app.btnStartStop.getActionCommand());
	
	// Stop within the first sleep: the interrupted thread must end without a step.
	edt(() -> { app.btnStartStop.doClick(0); app.btnStartStop.doClick(0); });
	// A start followed at once by stop must leave T at the earlier value.
	assertEquals(stoppedAt, lines.T, 0);
    }
    
    @Test
    public void resetWhilePlaying() throws Exception
    {
	// Zooming in first lets the test check that reset also restores the 4 m view width.
	edt(() -> app.btnZoomIn.doClick());
	edt(() -> app.btnStartStop.doClick());
	waitForT(0);
	edt(() -> app.btnReset.doClick());
	assertNull(app.animationThread);
	assertEquals(0, lines.T, 0);
	assertEquals(0, lines.currentIndex);
	assertEquals(4, lines.sx2-lines.sx1, 1e-12);
	assertSame(app.iiStart, app.btnStartStop.getIcon());
	assertEquals(titleAt(0), title());
    }
    
    @Test
    public void zoomInAndOut() throws Exception
    {
	edt(() -> app.btnZoomIn.doClick());
	// Zooming in narrows the view from −2..2 to −1.6..1.6, a width of 3.2 instead of 4.
	assertEquals(-1.6, lines.sx1, 1e-12);
	assertEquals(1.6, lines.sx2, 1e-12);
	edt(() -> app.btnZoomOut.doClick());
	assertEquals(-2, lines.sx1, 1e-12);
	assertEquals(2, lines.sx2, 1e-12);
    }
    
    @Test
    public void numberOfLines() throws Exception
    {
	edt(() -> app.btnStepForward.doClick());
	// Index 0 selects 4 lines, and changing the count also resets T to 0.
	edt(() -> app.cbbNLines.setSelectedIndex(0));
	assertEquals(4, lines.nLines);
	assertEquals(4, lines.P.length);
	assertEquals(0, lines.T, 0);
	edt(() -> app.btnStepForward.doClick());
	assertNotNull(lines.P[3][0]);
    }
    
    @Test
    public void scenarioChoice() throws Exception
    {
	// Index 5 selects scenario 5, with n = 360, dT = 3/360 and a starting velocity of 0.75.
	edt(() -> app.cbbScenario.setSelectedIndex(5));
	assertEquals(5, lines.scenario);
	assertEquals(360, lines.n);
	assertEquals(360, lines.P[0].length);
	assertEquals(3.0/360, lines.dT, 1e-15);
	assertEquals(0.75, lines.vx[0], 0);
	edt(() -> app.cbbScenario.setSelectedIndex(3));
	assertEquals(3, lines.scenario);
	assertEquals(30, lines.n);
    }
    
    @Test
    public void dragPansTheView() throws Exception
    {
	// The view is painted before each reading of pixToX and pixToY, so both readings come from a
	// drawn frame.
	shot();
	double x0 = lines.pixToX(100), y0 = lines.pixToY(100);
	mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
	mouse(MouseEvent.MOUSE_DRAGGED, 120, 110);
	mouse(MouseEvent.MOUSE_DRAGGED, 140, 130);
	mouse(MouseEvent.MOUSE_RELEASED, 140, 130);
	shot();
	// The drag moved by (40, 30) pixels in total, so the point first under (100, 100) is now under
	// (140, 130), while the unchanged width shows a pan and not a zoom.
	assertEquals(x0, lines.pixToX(140), 1e-9);
	assertEquals(y0, lines.pixToY(130), 1e-9);
	assertEquals(4, lines.sx2-lines.sx1, 1e-12);
    }
    
    @Test
    public void cursorReadout() throws Exception
    {
	int h = lines.getHeight();
	// Pixel (5, h−10) in the bottom-left corner stays white until the cursor readout is drawn
	// there, and it is white again after the mouse exits.
	assertEquals(Color.white.getRGB(), shot().getRGB(5, h-10));
	mouse(MouseEvent.MOUSE_MOVED, 300, 60);
	assertEquals(lines.pixToX(300), lines.xCur, 0);
	assertEquals(lines.pixToY(60), lines.yCur, 0);
	assertTrue(lines.xCur>0 && lines.yCur>0);
	assertNotEquals(Color.white.getRGB(), shot().getRGB(5, h-10));
	mouse(MouseEvent.MOUSE_EXITED, 300, 60);
	assertEquals(Color.white.getRGB(), shot().getRGB(5, h-10));
    }
}
