/*
 * Hands out increasing ids from allocate, the first being 1, and keeps a current index that
 * setIndex accepts only within 0 to the last id and only while unlocked.
 */
package app.task;

public final class IndexCounter
{
	private int m_allocCount;
	private int m_value = 0;
	private boolean m_locked;
	
	public final int allocate()
	{
		return ++m_allocCount;
	}
	
	public final boolean setIndex(int inIndex)
	{
		if (m_locked)
			return false;
		if ((inIndex < 0) || (inIndex > m_allocCount))
			return false;
		
		m_value = inIndex;
		return true;
	}
	
	public final void lock()
	{
		m_locked = true;
	}
	
	public final void unlock()
	{
		m_locked = false;
	}
	
	public final int getIndex()
	{
		return m_value;
	}
}
