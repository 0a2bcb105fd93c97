/*
 * Mutable pair of ints; the no-argument constructor leaves both at 0.
 */
package app.task;

public final class IntPair
{
	private int m_first;
	private int m_second;
	
	public IntPair()
	{
	}
	
	public IntPair(int inFirst, int inSecond)
	{
		m_first = inFirst;
		m_second = inSecond;
	}
	
	public final int getFirst()
	{
		return m_first;
	}
	
	public final void setFirst(int inValue)
	{
		m_first = inValue;
	}
	
	public final int getSecond()
	{
		return m_second;
	}
	
	public final void setSecond(int inValue)
	{
		m_second = inValue;
	}
}
