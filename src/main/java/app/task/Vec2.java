/*
 * Mutable integer point. ORIGIN is one public shared instance, so calling its setters changes it
 * for every user. equalsPoint compares coordinates, not identity.
 */
package app.task;

public final class Vec2
{
	public static Vec2 ORIGIN = new Vec2();
	
	private int m_x;
	private int m_y;
	
	public Vec2()
	{
		m_x = 0;
		m_y = 0;
	}
	
	public Vec2(int inX, int inY)
	{
		m_x = inX;
		m_y = inY;
	}
	
	public final int getX()
	{
		return m_x;
	}
	
	public final void setX(int inValue)
	{
		m_x = inValue;
	}
	
	public final void copyFrom(Vec2 inValue)
	{
		m_x = inValue.m_x;
		m_y = inValue.m_y;
	}
	
	public final int getY()
	{
		return m_y;
	}
	
	public final void setY(int inValue)
	{
		m_y = inValue;
	}
	
	public final boolean equalsPoint(Vec2 inValue)
	{
		return inValue.m_x == m_x && m_y == inValue.m_y;
	}
}
