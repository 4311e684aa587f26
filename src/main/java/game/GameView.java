/*
 * Full-screen game canvas whose own thread drives a list of scenes. run calls update on every
 * scene at most once per 40 ms, paint draws them in list order, and key events go to the last
 * scene. The first paint in the designed orientation creates and starts a GameScene; until then
 * run only requests repaints. When the screen orientation differs from the 320x240 base, paint
 * shows a rotate image, updates stop and keys are ignored. hideNotify and showNotify stop audio
 * and pause or resume the last scene.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import app.input.KeyInput;
import app.audio.SoundPool;
import app.scene.GameScene;
import app.scene.Scene;

public final class GameView extends GameCanvas implements Runnable
{

	public static int screenWidth = 0;
	
	public static int screenHeight = 0;
	
	
	private static int baseWidth = 0;
	
	private static int baseHeight = 0;
	
	/**
	 * Parses "320x240" into a base of 320 by 240, which also seeds the screen size. A parse
	 * failure would leave all four values at 0.
	 */
	static
	{
		String resolution = "320x240";
		try
		{
			baseWidth = screenWidth = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
			baseHeight = screenHeight = Integer.valueOf(resolution.substring(resolution.indexOf("x") + 1));
		}
		catch (Exception e)  {}
	}
	
	
	/**
	 * run loops only while the running thread is the one stored here, so replacing this field ends
	 * the loop.
	 */
	private static Thread thread;

	private Vector screens = new Vector();
	
	private long lastFrameTime;
	
	private boolean paused;
	
	private boolean rotated;
	
	private boolean started;
	
	public static SoundPool audio;

	
	public GameView()
	{
		super(false);

		setFullScreenMode(true);
		
		thread = new Thread(this);
		thread.start();
		
		paused = false;
		started = false;
		lastFrameTime = 0;
		
		KeyInput.canvas = this;
		rotated = false;
		
		// The sound pool is created with 2 and loaded from the Constants tables before any scene
		// exists.
		GameView.audio = new SoundPool(2);
		GameView.audio.load(Constants.soundFiles, Constants.soundFormats, Constants.soundSettings);
	}


	public final void hideNotify()
	{
		if (paused)
			return;
		
		paused = true;
		audio.stop();
		if (screens.size() > 0)
			((Scene)screens.lastElement()).pause();
	}

	
	public final void showNotify()
	{
		if (!paused)
			return;
		
		paused = false;
		if (screens.size() > 0)
			((Scene)screens.lastElement()).resume();
		this.repaint();
	}
	
	
	public final boolean isPaused()
	{
		return paused;	
	}
	
	
	public final void run()
	{
		while (Thread.currentThread() == thread)
		{
			Thread.yield();

			long time = System.currentTimeMillis();

			// Ticks run at least 40 ms apart, which is at most 25 per second. Each scene gets the
			// elapsed milliseconds; a tick at 1000 after a frame at 950 passes 50.
			if (time - lastFrameTime >= 40)
			{
				// lastTickTime stays 0 until the first scene update, so the fps count starts only
				// once scenes run. fps takes the tick count once the accumulated time reaches 1000
				// ms.
				if (lastTickTime != 0)
				{
					fpsAccumTime += time - lastTickTime;
					fpsFrames++;
					if (fpsAccumTime >= 1000)
					{
						fps = fpsFrames;
						fpsFrames = 0;
						fpsAccumTime = 0;
					}
				}
				
				
				if (!started)
				{
					this.repaint();
					lastFrameTime = time;
					continue;
				}

				if (rotated)
				{
					repaint();
					lastFrameTime = time;
					continue;
				}
				
				for (int i= 0, size = screens.size(); i < size; i++)
					((Scene)screens.elementAt(i)).update(time - lastFrameTime);

				// The time is read again after the updates, so the next delta is measured from the
				// end of this tick.
				lastFrameTime = System.currentTimeMillis();
				lastTickTime = lastFrameTime;
			}
		}
	}
	
	
	public final void paint(Graphics g)
	{
		// The clip size of the paint call is taken as the real screen size.
		screenHeight = g.getClipHeight();
		screenWidth = g.getClipWidth();
		
		// Screen orientation differs from the designed one: show the rotate hint only
		if ((baseWidth < baseHeight && screenWidth > screenHeight || baseWidth > baseHeight && screenWidth < screenHeight))
		{
			rotated = true;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// The first rotated paint only loads the image. Because run keeps repainting while
			// rotated is true, the image is drawn on a later paint.
			if (Assets.images[Assets.IMG_ROTATE] == null)
				Assets.loadImage(Assets.IMG_ROTATE);
			else
				g.drawImage(Assets.images[Assets.IMG_ROTATE], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			int buffer = screenHeight;
			screenHeight = screenWidth;
			screenWidth = buffer;
			return;
		}
		else
			rotated = false;

		// Creating the scene here, after the orientation test, means it starts only once the
		// screen matches the base layout.
		if (!started)
		{
			started = true;
			
			Scene scene = new GameScene(this);

			KeyInput.clearKeys();
			
			scene.start();
			
			screens.addElement(scene);
		}

		if (screens.size() > 0)
		{
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.setColor(0xFFFFFF);
			g.setClip(0, 0, screenWidth, screenHeight);

			for (int i= 0, size = screens.size(); i < size; i++)
				((Scene)screens.elementAt(i)).paint(g);
		}
	}


	public final void keyPressed(int keyCode)
	{
		if (rotated)
			return;
		
		KeyInput.onKeyPressed(keyCode);
		
		if (screens.size() > 0)
			((Scene)screens.lastElement()).onKey(keyCode);
	}


	public final void keyReleased(int keyCode)
	{
		if (rotated)
			return;
		
		if (screens.size() > 0)
			((Scene)screens.lastElement()).onKeyChange();

		KeyInput.onKeyReleased(keyCode);
	}	

    
    private static int fps = 0;

	private static long fpsAccumTime = 0;
    private static int fpsFrames = 0;
    private static long lastTickTime = 0;

}
