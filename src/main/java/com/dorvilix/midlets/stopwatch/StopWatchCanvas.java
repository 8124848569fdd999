package com.dorvilix.midlets.stopwatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Custom Canvas for the StopWatch MIDlet.
 */

public class StopWatchCanvas extends Canvas implements CommandListener {

    private StopWatch midlet;
    private StopWatchThread thread;
    protected int fireKey;
    private final String startValue = "00:00:00";
    private Image image = null;
    private Command cmExit, cmStart, cmStop, cmReset;

    /** Constructor */
    public StopWatchCanvas (StopWatch midlet) {
        this.midlet = midlet;
        // The thread that updates the Stopwatch changes...
        thread = new StopWatchThread(this);
        // The thread starts paused and waits until Start or the fire key wakes it.
        thread.start();
        // Returns the integer code for the fire key.
        fireKey = getKeyCode(Canvas.FIRE);
        // Commands.
        cmExit  = new Command("Exit",    Command.EXIT,   1);
        cmStart = new Command("Start",   Command.SCREEN, 1);
        cmStop  = new Command("Stop",    Command.SCREEN, 1);
        cmReset = new Command("Reset",    Command.SCREEN, 1);
        addCommand(cmExit);
        addCommand(cmStart);
        addCommand(cmStop);
        addCommand(cmReset);
        setCommandListener (this);
    }

    public void setImage(Image image) {
         this.image = image;
    }

    /** The paint method.
     *  Draws the current stopwatch image, or the initial value when there is none.
     *  @param g Graphics This is the graphics object associated with the canvas
     */
    protected void paint(Graphics g) {
        // The whole canvas is cleared white first, so nothing drawn before stays around a frame.
        g.setColor (255,255,255);//Colour RGB =  from 0 to 255
        g.fillRect (0,0,getWidth(),getHeight());//x=0,y=0,width=size,heigth=size
        // A frame from the update thread replaces the initial display until Reset clears it.
        if(image != null) {
            g.drawImage(image,getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        else {
            //Display the value for the Stopwatch.
            g.setColor (0,0,0);
            g.setFont (Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
            //x=width/2, y=height/2
            g.drawString(startValue, getWidth() / 2, getHeight() / 2,Graphics.HCENTER | Graphics.BASELINE);

            System.out.println("width = " + getWidth());
            System.out.println("height = " + getHeight());
        }
    }

    /** keyPressed method */
    protected void keyPressed (int keyCode) {
         if(keyCode == fireKey) {
             // The fire key toggles between running and paused.
             if(thread.isPaused()) thread.startWatch();
             else thread.pauseWatch();
         }
    }

    /** Respond to commands. */
    public void commandAction (Command c, Displayable d) {
        if(c == cmExit) {
            // Sets the stop flag that the update thread's loop checks before the MIDlet is
            // destroyed.
            thread.killThread();
            midlet.exitMIDlet();
        }
        else if(c == cmStart) thread.startWatch();
        else if(c == cmStop)  thread.pauseWatch();
        //RESET
        else {
            // Reset always leaves the watch paused, so the thread stops reading startTime once
            // reset clears it. Resetting a running watch pauses it first, which also adds the
            // current segment before the total is cleared.
            if(!thread.isPaused()) {
                 thread.pauseWatch();
                 thread.resetWatch();
            }
            else thread.resetWatch();
             //Set to null the Image
             setImage(null);
             //Update the canvas.
             repaint();
        }
    }

}
