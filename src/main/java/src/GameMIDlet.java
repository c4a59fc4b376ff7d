/*
 * Shows a single GameCanvas and drives it from a background thread that asks for a repaint about
 * every 100 ms, with no end. The static instance lets other code close the application through
 * quit.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet implements Runnable {

	/**
	 * Set by the constructor so quit can reach the running MIDlet without holding a reference to
	 * it.
	 */
	public static GameMIDlet instance;
    private GameCanvas canvas = new GameCanvas();
    public Thread thread = new Thread(this);

    public GameMIDlet() {
        GameMIDlet.instance = this;
    }
	
    public final void startApp() {   	// 新线程启动了
    	  Display.getDisplay(this).setCurrent(canvas);
          // startApp can run again after a pause, and starting the same Thread twice throws
          // IllegalThreadStateException.
          if (!thread.isAlive()) {
              thread.start();
          }
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {}
    
    public static void quit() {
        instance.notifyDestroyed();
        instance = null;
    }

    public final void run() {
        while (true) {
        	try {
            	Thread.sleep(100L);
            } catch (Exception e) {
            }
        	
        	
        	// repaint only queues a paint request, so the 100 ms sleep sets the frame rate.
        	canvas.repaint();
        }
    }
}
