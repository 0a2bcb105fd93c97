package app.task;

import com.calvotor.mobile.framework.c.Graphics;

/**
 * Hooks forwarded by the scheduler; render passes both ints through unchanged.
 */
public abstract interface TaskCallback
{
	public abstract void dispose();
	
	public abstract void pause();
	
	public abstract void render(Graphics g, int i, int j);
	
	public abstract void resume();
}
