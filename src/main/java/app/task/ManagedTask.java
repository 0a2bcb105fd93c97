/*
 * Wraps a TaskCallback with priority, active, paused and dead flags, registering itself with the
 * TaskScheduler singleton when constructed. The scheduler reads these flags to pick which tasks to
 * render or resume and which to dispose. It then calls the protected methods, which forward to the
 * callback.
 */
package app.task;

import com.calvotor.mobile.framework.c.Graphics;

public final class ManagedTask
{
	private TaskCallback m_callback;
	private int m_priority;
	private boolean m_active;
	private boolean m_paused;
	private boolean m_dead;
	
	public ManagedTask(TaskCallback inCallback)
	{
		m_callback = inCallback;
		TaskScheduler.getInstance().register(this);
		m_active = true;
	}
	
	protected final void disposeTask()
	{
		// The callback is nulled afterwards, so any later render, pause or resume call throws.
		m_callback.dispose();
		m_callback = null;
	}
	
	public final void setPriority(int inValue)
	{
		m_priority = inValue;
	}
	
	protected final void render(Graphics inGraphics, int inX, int inY)
	{
		m_callback.render(inGraphics, inX, inY);
	}
	
	public final void setActive(boolean inValue)
	{
		m_active = inValue;
	}
	
	protected final void pauseTask()
	{
		m_callback.pause();
	}
	
	public final void setPaused(boolean inValue)
	{
		m_paused = inValue;
	}
	
	protected final void resumeTask()
	{
		m_callback.resume();
	}
	
	public final int getPriority()
	{
		return m_priority;
	}
	
	public final boolean isActive()
	{
		return m_active;
	}
	
	public final boolean isPaused()
	{
		return m_paused;
	}
	
	public final void kill()
	{
		// Only marks the task; the scheduler skips it when rendering and disposes and removes it
		// at the end of its resume.
		m_dead = true;
	}
	
	public final boolean isDead()
	{
		return m_dead;
	}
}
