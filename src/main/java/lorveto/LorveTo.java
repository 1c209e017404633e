/*
 * Builds the applet window around a Fieldlines view, with scenario and line-count combos, zoom
 * buttons, and start/stop, step and reset buttons. actionPerformed dispatches every control by its
 * action command. Starting creates a thread whose run loop calls doStep about every 66 ms and
 * refreshes the border title showing the time; stopping clears animationThread, interrupts it and
 * joins it. Changing a scenario or the line count stops the animation, sets the matching fields in
 * Fieldlines, calls its reset, then resetAnimation to restore the button and view. main runs the
 * same applet in a JFrame by calling init itself.
 */
package lorveto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LorveTo extends JApplet implements Runnable, ActionListener
{
    Container cp;
    
    JPanel pnlCenter, pnlSouth, pnlSliders, pnlBtns, pnlCombos;
    JComboBox cbbScenario, cbbNLines;
    
    JButton btnStartStop, btnStepForward, btnReset, btnZoomIn, btnZoomOut; 
    ImageIcon iiStart, iiStop, iiForward, iiZoomIn, iiZoomOut;
    
    /**
     * The running animation thread or null; run keeps looping only while this field still refers
     * to its own thread.
     */
    Thread animationThread;
    
    DecimalFormat format = new DecimalFormat("0.00");
    /**
     * The single view shared by the controls and the animation thread.
     */
    Fieldlines lines = new Fieldlines();
    
    public void init()
    {
	String imgLocation;
	
	imgLocation = "/resources/";
	
	// Icons load from the classpath root; a missing file yields null and the button shows no
	// image.
	iiStart = createImageIcon(imgLocation+"Play.gif");
	iiStop = createImageIcon(imgLocation+"Stop.gif");
	iiForward = createImageIcon(imgLocation+"StepForward.gif");
	iiZoomIn = createImageIcon(imgLocation+"ZoomIn.gif");
	iiZoomOut = createImageIcon(imgLocation+"ZoomOut.gif");

	btnStartStop = new JButton(iiStart);
	// The action command toggles between Start and Stop, which actionPerformed uses to tell the
	// two states apart.
	btnStartStop.setActionCommand("Start");
	btnStartStop.addActionListener(this);
	
	btnStepForward = new JButton(iiForward);
	btnStepForward.setActionCommand(">>");
	btnStepForward.addActionListener(this);
	
	// With no action command set, Swing uses the button text, so the command is Reset, as checked
	// in actionPerformed.
	btnReset = new JButton("Reset");
	btnReset.addActionListener(this);

	btnZoomIn = new JButton(iiZoomIn);
	btnZoomIn.setActionCommand("Zoom in");
	btnZoomIn.addActionListener(this);
	
	btnZoomOut = new JButton(iiZoomOut);
	btnZoomOut.setActionCommand("Zoom out");
	btnZoomOut.addActionListener(this);

	String sScenarios[] = {"Rovnomerný pohyb po kružnici (v = 0,25)", 
			"Kmitavý pohyb (vm = 0,25)", 
			"Vodorovné odrážanie (v = 0,25)",
			"Rovnomerný pohyb po kružnici (v = 0,75)", 
			"Kmitavý pohyb (vm = 0,75)", 
			"Vodorovné odrážanie (v = 0,75)"};
	
	cbbScenario = new JComboBox(sScenarios);
	cbbScenario.setActionCommand("sc");
	// The initial selections happen before the listeners are added, so they trigger no reset; the
	// view keeps Fieldlines' default n of 60, and index 2 matches its 20 lines.
	cbbScenario.setSelectedIndex(0);
	cbbScenario.addActionListener(this);
	
	String sNLines[] = {"n = 4", "n = 10", "n = 20", "n = 60"};
	cbbNLines = new JComboBox(sNLines);
	cbbNLines.setActionCommand("nLines");
	cbbNLines.setSelectedIndex(2);
	cbbNLines.addActionListener(this);
	
	lines.setBackground(Color.white);	
	lines.repaint();

	pnlCombos = new JPanel();
	pnlCombos.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	cbbScenario.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	pnlCombos.setLayout(new GridLayout(1,3));
	
	pnlCombos.add(cbbNLines);
	pnlCombos.add(btnZoomIn);
	pnlCombos.add(btnZoomOut);
	
	pnlCombos.setPreferredSize(new Dimension(400, 35));
	
	pnlBtns = new JPanel();
	pnlBtns.setBorder(BorderFactory.createTitledBorder( BorderFactory.createTitledBorder( "Ovládanie" ) ));
	pnlBtns.setLayout(new GridLayout(1,3));

	pnlBtns.add(btnStartStop);
	pnlBtns.add(btnStepForward);
	pnlBtns.add(btnReset);
	
	pnlBtns.setPreferredSize(new Dimension(400, 60));
	
	pnlSouth = new JPanel();
	pnlSouth.setLayout(new BoxLayout(pnlSouth, BoxLayout.Y_AXIS));
	
	pnlSouth.add(pnlCombos);
	pnlSouth.add(cbbScenario);
	pnlSouth.add(pnlBtns);
	pnlCenter = new JPanel();
	
	pnlCenter.setLayout(new BorderLayout());
	pnlCenter.add(lines, BorderLayout.CENTER);
	// The title shows lines.T with two decimals and is rebuilt the same way after each step and
	// reset.
	pnlCenter.setBorder(BorderFactory.createTitledBorder( BorderFactory.createTitledBorder( "Elektrické siločiary v čase t = ".concat(format.format(lines.T)).concat(" m") ) ));
	
	cp = getContentPane();
	cp.setLayout(new BorderLayout());
	cp.add(pnlCenter, BorderLayout.CENTER);
	cp.add(pnlSouth, BorderLayout.SOUTH);
	cp.validate();
	cp.repaint();

	// Only the x range matters here; paintComponent derives the y range from the component height
	// on each repaint.
	lines.setPreferredMinMaxX(-2,2);
	lines.setPreferredMinMaxY(-2,2);
	lines.repaint();
    }

    // Returns an ImageIcon, or null if the path was invalid. 
    protected ImageIcon createImageIcon(String path) {
	URL imgURL = LorveTo.class.getResource(path);
	
	if (imgURL != null) {
	    return new ImageIcon(imgURL);
	} else {
	    System.err.println("Couldn't find file: " + path);
	    return null;
	}
    }
        
    public void actionPerformed(ActionEvent e) {
	if(e.getActionCommand().equals("Start"))
	{
	    btnStartStop.setIcon(iiStop);
	    btnStartStop.setActionCommand("Stop");
	    
	    startAnimation();
	}
	else if(e.getActionCommand().equals("Stop"))
	{
	    btnStartStop.setIcon(iiStart);
	    btnStartStop.setActionCommand("Start");
	    
	    stopAnimation();
	}
	else if(e.getActionCommand().equals(">>"))
	{
	    lines.doStep();

	    pnlCenter.setBorder(BorderFactory.createTitledBorder( BorderFactory.createTitledBorder( "Elektrické siločiary v čase t = ".concat(format.format(lines.T)).concat(" m") ) ));
	    lines.repaint();
	}
	else if(e.getActionCommand().equals("Reset"))
	{
	    stopAnimation();
	    lines.reset();
	    // Stops the thread first, so doStep cannot run while reset replaces the arrays.
	    resetAnimation();
	}
	else if(e.getActionCommand().equals("Zoom in"))
	{
	    lines.zoomIn();
	}
	else if(e.getActionCommand().equals("Zoom out"))
	{
	    lines.zoomOut();
	}
	else if(e.getActionCommand().equals("nLines"))
	{
	    stopAnimation();
	    if(cbbNLines.getSelectedIndex()==0) 
	    {
		lines.nLines = 4;
		lines.reset();
	    }
	    else if(cbbNLines.getSelectedIndex()==1) 
	    {
		lines.nLines = 10;
		lines.reset();
	    }
	    else if(cbbNLines.getSelectedIndex()==2)
	    {
		lines.nLines = 20;
		lines.reset();
	    }
	    else if(cbbNLines.getSelectedIndex()==3)
	    {
		lines.nLines = 60;
		lines.reset();
	    }
	    resetAnimation();
	}
	else if(e.getActionCommand().equals("sc"))
	{
	    stopAnimation();
	    if(cbbScenario.getSelectedIndex()==0)
	    {
		lines.scenario = 0;
		// Each scenario sets its own n: 30 for the circular and oscillating profiles, 120 and 360
		// for the bouncing ones, giving dT of 0.1, 0.025 and about 0.0083 with TTotal 3.
		lines.n = 30;
		lines.reset();
	    }
	    else if(cbbScenario.getSelectedIndex()==1) 
	    {
		lines.scenario = 1;
		lines.n = 30;
		lines.reset();
	    }
	    else if(cbbScenario.getSelectedIndex()==2) 
	    {
		lines.scenario = 2;
		lines.n = 120;
		lines.reset();
	    }
	    if(cbbScenario.getSelectedIndex()==3)
	    {
		lines.scenario = 3;
		lines.n = 30;
		lines.reset();
	    }
	    else if(cbbScenario.getSelectedIndex()==4) 
	    {
		lines.scenario = 4;
		lines.n = 30;
		lines.reset();
	    }
	    else if(cbbScenario.getSelectedIndex()==5) 
	    {
		lines.scenario = 5;
		lines.n = 360;
		lines.reset();
	    }
	    
	    resetAnimation();
	}
    }
    
    public void resetAnimation()
    {
	// Also returns the button to Start, so its icon matches the stopped thread, and puts both
	// ranges back to -2..2.
	stopAnimation();
	
	btnStartStop.setIcon(iiStart);
	btnStartStop.setActionCommand("Start");
	repaint();
	
	lines.setPreferredMinMaxX(-2,2);
	lines.setPreferredMinMaxY(-2,2);

	pnlCenter.setBorder(BorderFactory.createTitledBorder( BorderFactory.createTitledBorder( "Elektrické siločiary v čase t = ".concat(format.format(lines.T)).concat(" m") ) ));
	lines.repaint();
    }
    
    public void startAnimation()
    {
	if(animationThread!=null) return;
	
	animationThread = new Thread(this);
	animationThread.start();
    }
    
    public void stopAnimation()
    {
	// The field is cleared before interrupting, so run sees it no longer owns the animation;
	// interrupt cuts the sleep short, and join waits until the current step ends.
	Thread tempThread = animationThread;
	animationThread = null;
	
	if(tempThread!=null)
	{ 
	    // Wait for animation thread to notice that we've set
	    // the variable to null. The thread will end.
	    try
	    { 
		tempThread.interrupt();
		tempThread.join(); 
	    }
	    catch (InterruptedException e)
	    {}
	}
    }
        
    public void run()
    {
	// Ends when stopAnimation clears the field or interrupts the sleep.
	while( animationThread == Thread.currentThread())
	{
	    try
	    {    
		// 66 ms per step is roughly 15 steps per second.
		Thread.sleep(66);
	    }
	    catch(InterruptedException e)
	    {
		break;
	    }

	    lines.doStep();
	    
	    pnlCenter.setBorder(BorderFactory.createTitledBorder( BorderFactory.createTitledBorder( "Elektrické siločiary v čase t = ".concat(format.format(lines.T)).concat(" m") ) ));
	    lines.repaint();
	}
    }

    /**
     * Calls init directly, as no applet host does so here, then shows the applet in a 400x565
     * frame.
     */
    public static void main(String[] args) {
	JFrame frame = new JFrame("Siločiary zrýchleného náboja");
	frame.setSize(400, 565);
	frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
	LorveTo app = new LorveTo();
	app.init();
        
	frame.getContentPane().add(app);
	frame.setVisible(true);
    }
}
