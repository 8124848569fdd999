/*
 * Drives the stopwatch MIDlet inside a headless MicroEmulator, pressing its commands and keys as a
 * user would and checking the pixels it draws. Each test starts with launch, which waits for the
 * canvas to appear; command, thread and the asserts all read the canvas, so they need that step to
 * have finished. Private commands, fields and methods are reached by reflection. Expected images
 * are made by drawing the time text the same way the MIDlet does, then compared pixel by pixel.
 * Sleeps set the elapsed time, and the expected seconds are the whole seconds that have passed, so
 * 2500 ms shows 00:00:02.
 */
package com.dorvilix.midlets.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode and drives it as a user does. */
public class StopWatchTest {

    /**
     * Stays null until the host shows the MIDlet's canvas; launch sets it again after each
     * restart.
     */
    private StopWatchCanvas canvas;

    @Before
    public void launch() throws Exception {
        // The emulator returns before the MIDlet is on screen, so the loop below polls for about
        // ten seconds at most.
        Headless.main(new String[] {"--appclassloader", "system", StopWatch.class.getName()});
        // The host shows the canvas on its own thread.
        for (int i = 0; i < 100 && canvas == null; i++) {
            Thread.sleep(100);
            if (MIDletBridge.getCurrentMIDlet() instanceof StopWatch) canvas = (StopWatchCanvas) display().getCurrent();
        }
    }

    @After
    public void exit() throws Exception {
        // Skipped when a test has already exited the MIDlet itself.
        if (MIDletBridge.getCurrentMIDlet() instanceof StopWatch) command("cmExit");
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Looks only at fields declared on the runtime class itself, not on its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void command(String name) throws Exception {
        // Passes the canvas's own Command instance, so the listener sees exactly the object it
        // registered.
        display().commandAction((Command) field(canvas, name), canvas);
    }

    private StopWatchThread thread() throws Exception {
        return (StopWatchThread) field(canvas, "thread");
    }

    /** The text drawn black on white in the middle of a w x h image, as the MIDlet draws it. */
    private static int[] drawn(int w, int h, String text) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(text, w / 2, h / 2, Graphics.HCENTER | Graphics.BASELINE);
        return rgb(image);
    }

    private static int[] rgb(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** The thread's last frame shows text. */
    private void assertFrame(String text) throws Exception {
        Image frame = (Image) field(canvas, "image");
        // The thread's frame is compared as a 176x144 image.
        assertTrue("frame shows " + text, Arrays.equals(drawn(176, 144, text), rgb(frame)));
    }

    /** The canvas, painted over a black screen, shows only text on white. */
    private void assertScreen(String text) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics g = screen.getGraphics();
        // A new Graphics draws in black by default, so any pixel that paint leaves untouched stays
        // black and cannot match the white expected image.
        g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
        canvas.paint(g);
        assertTrue("screen shows " + text, Arrays.equals(drawn(screen.getWidth(), screen.getHeight(), text), rgb(screen)));
    }

    private void assertExits() throws Exception {
        StopWatchThread thread = thread();
        command("cmExit");
        // Waits up to one second for the update thread to end.
        thread.join(1000);
        assertFalse("update thread ended", thread.isAlive());
        assertFalse("MIDlet destroyed", MIDletBridge.getCurrentMIDlet() instanceof StopWatch);
    }

    @Test
    public void launchShowsZeroOnWhiteWithItsCommands() throws Exception {
        assertScreen("00:00:00");
        // getCommands is not public, so it is opened by reflection; the labels must come back in
        // the order they were added.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        String labels = "";
        for (Object c : (java.util.Vector<?>) getCommands.invoke(canvas)) labels += ((Command) c).getLabel() + " ";
        assertEquals("Exit Start Stop Reset ", labels);
    }

    @Test
    public void startThenStopShowsTheElapsedTimeAndHoldsIt() throws Exception {
        command("cmStart");
        Thread.sleep(2500);
        command("cmStop");
        assertFrame("00:00:02");
        // Checking again after a further second shows that the frame does not move on while
        // stopped.
        Thread.sleep(1000);
        assertFrame("00:00:02");
        // Only the time on white: nothing drawn before stays around the 176x144 frame.
        assertScreen("00:00:02");
    }

    @Test
    public void startAgainAddsToTheTotalAndKeepsARunningSegment() throws Exception {
        command("cmStart");
        Thread.sleep(1500);
        command("cmStop");
        command("cmStart");
        Thread.sleep(1000);
        // Pressing Start while running must not restart the segment: 1500 + 1000 + 1000 ms make
        // 3500 ms, shown as 00:00:03.
        command("cmStart");
        Thread.sleep(1000);
        command("cmStop");
        assertFrame("00:00:03");
    }

    @Test
    public void fireKeyStartsAndPauses() throws Exception {
        display().keyPressed(canvas.fireKey);
        Thread.sleep(1500);
        assertFalse(thread().isPaused());
        display().keyPressed(canvas.fireKey);
        // The host hands key events on from its own event thread.
        for (int i = 0; i < 10 && !thread().isPaused(); i++) Thread.sleep(100);
        assertTrue(thread().isPaused());
        assertFrame("00:00:01");
    }

    @Test
    public void resetOfARunningWatchPausesShowsZeroAndCountsFromZero() throws Exception {
        command("cmStart");
        Thread.sleep(1500);
        command("cmReset");
        assertTrue(thread().isPaused());
        // Reset drops the frame, so the canvas paints zero directly.
        assertNull(field(canvas, "image"));
        assertScreen("00:00:00");
        command("cmStart");
        Thread.sleep(1500);
        command("cmStop");
        assertFrame("00:00:01");
    }

    @Test
    public void elapsedHoursShowWhateverTheMachinesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset would shift both the hours and the minutes if the elapsed
        // time were formatted as local clock time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Field total = StopWatchThread.class.getDeclaredField("totaltime");
            total.setAccessible(true);
            // 3722000 ms is 1 h 2 min 2 s; the 1.5 s run brings it to 01:02:03.
            total.setLong(thread(), 3722000L);
            command("cmStart");
            Thread.sleep(1500);
            command("cmStop");
            assertFrame("01:02:03");
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void exitEndsThePausedOrRunningWatchAndDestroysTheMIDlet() throws Exception {
        Thread.sleep(500);
        assertExits();
        // Clearing the canvas makes launch poll for the new instance instead of ending its loop at
        // once.
        canvas = null;
        launch();
        command("cmStart");
        Thread.sleep(500);
        assertExits();
    }
}
