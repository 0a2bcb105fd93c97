/*
 * Four lifecycle hooks that ManagedTask forwards to and that TaskScheduler implements to drive its
 * registered tasks.
 */
package app.task;

import com.calvotor.mobile.framework.c.Graphics;

public abstract interface TaskCallback
{
	public abstract void dispose();
	
	public abstract void pause();
	
	public abstract void render(Graphics g, int x, int y);
	
	public abstract void resume();
}
