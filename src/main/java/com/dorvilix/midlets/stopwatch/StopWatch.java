/*
 * Holds the MIDlet whose start shows a stopwatch canvas; the canvas runs its own timer thread and
 * calls exitMIDlet when Exit is chosen.
 */
package com.dorvilix.midlets.stopwatch;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class StopWatch extends MIDlet {

   private Display display = Display.getDisplay(this);
   /**
    * Building the canvas starts its timer thread right away, before startApp runs.
    */
   private StopWatchCanvas canvas = new StopWatchCanvas(this);
      
   public void startApp() throws MIDletStateChangeException {
       //Display the Canvas
       display.setCurrent(canvas);
   }

    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public void exitMIDlet () {
        destroyApp(true);
        notifyDestroyed();
    }
   
}
