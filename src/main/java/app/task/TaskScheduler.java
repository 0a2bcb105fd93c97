package app.task;

import com.calvotor.mobile.framework.c.Graphics;

import java.util.Vector;

public final class TaskScheduler
implements TaskCallback
{
	private static TaskScheduler INSTANCE = new TaskScheduler();
	
	public static TaskScheduler getInstance()
	{
		return INSTANCE;
	}
	
	private Vector m_tasks;
	private Vector m_sortedTasks;
	
	private TaskScheduler()
	{
		m_sortedTasks = new Vector();
		m_tasks = new Vector();
	}
	
	/**
	 * Duplicates are ignored, so dispose reaches each task once.
	 */
	protected final void register(ManagedTask inTask)
	{
		if (!m_tasks.contains(inTask))
		{
			m_tasks.addElement(inTask);
		}
	}
	
	@Override
	public final void render(Graphics inGraphics, int inX,
			int inY)
	{
		// Rebuilt every frame from tasks that are neither dead nor inactive.
		m_sortedTasks.removeAllElements();
		
		//sort tasks by priority
		for (int taskIdx = m_tasks.size() - 1; taskIdx >= 0; taskIdx--)
		{
			ManagedTask task = (ManagedTask)m_tasks.elementAt(taskIdx);
			if (!task.isDead() && task.isActive())
			{
				int sortedIdx;
				for (sortedIdx = m_sortedTasks.size() - 1; sortedIdx >= 0; sortedIdx--)
				{
					ManagedTask other = 
						(ManagedTask)m_sortedTasks.elementAt(sortedIdx);
					// The list stays in descending priority: a task goes after the last strictly
					// higher one. Priorities 1, 3, 2 give [3, 2, 1]. Among equal priorities, the
					// earlier-registered task ends up first and is painted last, on top.
					if (task.getPriority() < other.getPriority())
					{
						m_sortedTasks.insertElementAt(task, sortedIdx + 1);
						break;
					}
				}
				
				//priority is the "largest" in the list
				if (sortedIdx == -1)
				{
					m_sortedTasks.insertElementAt(task, 0);
				}
			}
		}
		
		//rendering tasks from lowest priority to highest to paint 
		//higher priorities over the lower ones
		for (int sortedIdx = m_sortedTasks.size() - 1; sortedIdx >= 0; sortedIdx--)
		{
			ManagedTask task = 
				(ManagedTask)m_sortedTasks.elementAt(sortedIdx);
			task.render(inGraphics, inX, inY);
		}
	}
	
	@Override
	public final void dispose()
	{
		//disposing tasks in reverse registration order
		for (int idx = m_tasks.size() - 1; idx >= 0; idx--)
		{
			ManagedTask task =
				(ManagedTask)m_tasks.elementAt(idx);
			// Every registered task is disposed, dead or not. Tasks only register from their
			// constructor, so cleared ones never come back.
			task.disposeTask();
		}
		m_tasks.removeAllElements();
		m_sortedTasks.removeAllElements();
	}
	
	@Override
	public final void pause()
	{
		//pausing tasks in reverse registration order
		for (int idx = m_tasks.size() - 1; idx >= 0; idx--)
		{
			ManagedTask task =
				(ManagedTask)m_tasks.elementAt(idx);
			// Unlike resume, this pauses dead and paused-flagged tasks too.
			task.pauseTask();
		}
	}
	
	@Override
	public final void resume()
	{
		//resuming live, unpaused tasks in reverse registration order
		for (int idx = m_tasks.size() - 1; idx >= 0; idx--)
		{
			ManagedTask task =
				(ManagedTask)m_tasks.elementAt(idx);
			// Tasks flagged paused stay suspended across a scheduler resume.
			if (!task.isDead() && !task.isPaused())
			{
				task.resumeTask();
			}
		}
		
		//disposing and removing dead tasks
		for (int idx = m_tasks.size() - 1; idx >= 0; idx--)
		{
			ManagedTask task =
				(ManagedTask)m_tasks.elementAt(idx);
			// Iterating backwards keeps removeElementAt from skipping the next task. Dead tasks
			// leave the list only here.
			if (task.isDead())
			{
				task.disposeTask();
				m_tasks.removeElementAt(idx);
			}
		}
	}
}
