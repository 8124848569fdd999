package com.dorvilix.midlets.stopwatch;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StopWatchThread extends Thread {

    private StopWatchCanvas canvas;
    /**
     * Starts paused, so run() waits until startWatch is called.
     */
    boolean paused = true;
    boolean stopped = false;
    private Date startTime;
    private long totaltime  = 0L;

    public StopWatchThread (StopWatchCanvas c) {
        canvas = c;
    }

    public synchronized void killThread() {
        stopped = true;
        // Wakes run() if it is waiting in the paused branch, so its loop ends.
        notifyAll();
    }

    public synchronized boolean runThread() {
        return !stopped;
    }
    
   public synchronized void startWatch() {
        // Keeps an existing segment start, so repeated Start commands do not restart the segment.
        if(startTime == null) startTime = new Date();
        paused = false;
        // Wakes run() if it is waiting in the paused branch.
        notifyAll();
    }

    public synchronized void pauseWatch() {
        paused = true;
        // Only a running watch has elapsed time to add.
        if(startTime != null) {
            // Adds the finished segment, e.g. running 3000 ms, pausing, then running 2000 ms
            // leaves totaltime at 5000.
            totaltime += (new Date()).getTime()-startTime.getTime();
        }
        startTime = null;
    }

    public synchronized void resetWatch() {
        if(startTime != null) {
            startTime= null;
        }
        totaltime = 0L;
    }

    public synchronized boolean isPaused() {
        return paused;
    }
    
    /**
     * Needs a non-null startTime, so it is only called while running.
     */
    private String getTime(){
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long deltatime = new Date().getTime() - startTime.getTime();
        c.setTime(new Date(deltatime+totaltime));
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes =c.get(Calendar.MINUTE);
        int seconds =c.get(Calendar.SECOND);
        String sec;
        String min;
        String hour;

        // Single digits get a leading zero, e.g. 7 becomes "07".
        if(hours < 10)
            hour = "0"+hours;
        else
            hour = String.valueOf(hours);

        if(minutes < 10)
            min = "0"+minutes;
        else
            min = String.valueOf(minutes);

        if(seconds < 10)
            sec = "0"+seconds;
        else
            sec = String.valueOf(seconds);

        return hour +":"+min+":"+sec;
    }

    public void run () {
        while(runThread()) {
            try {
                // The flags are read through synchronized methods so changes made from the UI
                // thread are seen here.
                if(!isPaused()) {
                     try{
                         // A fresh 176x144 frame every tick; paint centres it on the canvas.
                         Image image = Image.createImage(176, 144);
                         Graphics g = image.getGraphics();
                         g.setFont (Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
                         g.drawString(getTime(), image.getWidth() / 2, image.getHeight() / 2,Graphics.HCENTER
                                  | Graphics.BASELINE);
                         // Hand the rendered frame to the canvas, unless Reset cleared the segment
                         // and the total while it was drawn, so the reset display stays.
                         synchronized(this) {
                              if(startTime != null || totaltime != 0L) canvas.setImage(image);
                         }
                         canvas.repaint();
                     }
                     catch (Exception e) {/*suppress the exception here*/}
                     //sleep tells the thread to sleep for 200 millisecond
                     sleep (200);
                }
                else{
                     // Waits for notifyAll only if still paused and not stopped, checked under the
                     // lock so a Start or Exit landing after isPaused() is not missed.
                     synchronized(this) {
                          if(paused && !stopped) wait();
                     }
               }
           }
           catch (InterruptedException ie) {}
        }
    }

}
