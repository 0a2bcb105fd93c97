/*
 * Keeps a value clamped to 0..max. setMax does not re-clamp the current value, so getRemaining can
 * be negative until the next setValue or add.
 */
package app.task;

public final class BoundedCounter
{
	private int m_value;
	private int m_max;
	
	public final int getValue()
	{
		return m_value;
	}
	
	public final void setValue(int inValue)
	{
		m_value = Math.min(m_max, Math.max(0, inValue));
	}
	
	public final int getMax()
	{
		return m_max;
	}
	
	public final void add(int inValue)
	{
		m_value = Math.min(m_max, Math.max(0, m_value + inValue));
	}
	
	public final void fill()
	{
		setValue(m_max);
	}
	
	public final void setMax(int inMax)
	{
		m_max = Math.max(0, inMax);
	}
	
	public final boolean isFull()
	{
		return getRemaining() == 0;
	}
	
	public final int getRemaining()
	{
		return m_max - m_value;
	}
}
