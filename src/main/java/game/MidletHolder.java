/*
 * Starts the game: startApp records the MIDlet in instance and shows one GameView, which is kept
 * across pause and resume. exit relies on instance having been set by then.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MidletHolder extends MIDlet
{

	public static MidletHolder instance;

	private GameView view;


	protected void startApp()
	{
		instance = this;
		if (view == null)
			view = new GameView();
		Display.getDisplay(this).setCurrent(view);
	}


	protected void pauseApp()
	{
	}


	protected void destroyApp(boolean unconditional)
	{
	}


	public static void exit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
