/*
 * Keeps one instance's animation state over shared SpriteData and passes the current slot values
 * to it for painting, bounds and frame data. Setters cascade: setTileIndex resets the phase,
 * setPhase resets the step, and setStep clears the counter and the frozen and finished flags,
 * re-enables painting and sets the stop-at-end flag. advance is meant to be called once per tick.
 */
package app.sprite;

import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.core.Image;

public final class TileLayer
{
	private SpriteData m_data;
	/**
	 * Slots: 0 tile index, 1 phase, 2 step, 4 counter, 5 mode, 6 frozen, 7 finished, 8 loop flag,
	 * 9 disabled flag, 10 and 11 offset.
	 */
	private short[] m_state = new short[12];
	private Image[] m_images;
	
	public TileLayer(SpriteData inData)
	{
		m_data = inData;
		m_images = new Image[m_data.getImageCount()];
	}

	public final void release()
	{
		m_state = null;
		m_images = null;
		m_data = null;
	}

	//SetSpriteIdx
	public final void setTileIndex(int inValue)
	{
		m_state[0] = (short)inValue;
		setPhase(0);
	}

	//SetPosSelfOffset
	public final void setOffset(int inX, int inY)
	{
		m_state[10] = (short)inX;
		m_state[11] = (short)inY;
	}

	//SetImage
	public final void setImage(int inValueIdx, Image inValueImage)
	{
		m_images[inValueIdx] = inValueImage;
	}

	public final void render(Graphics g)
	{
		renderAt(g, m_state[10], m_state[11]);
	}
	
	public final void renderAt(Graphics g, int inX, int inY)
	{
		if (m_state[9] == 0) //active
		{
			m_data.paintFrame(g, inX, inY, m_images, 
				m_state[0], //tile index
				m_state[1], //phase
				m_state[2], //step
				m_state[5]); //mode
		}
	}
	
	//Activate
	public final void setEnabled(boolean inValue)
	{
		// Inverted: enabling stores 0, which renderAt and isActive read as active.
		m_state[9] = (short)(inValue ? 0 : 1);
	}
	
	//GetMap
	public final SpriteData getMap()
	{
		return m_data;
	}
	
	public final void setLoop(boolean inValue)
	{
		// True stores 0 so advance wraps to step 0; false stores 1 so advance holds the last step
		// and sets finished.
		m_state[8] = (short)(inValue ? 0 : 1);
	}
	
	//SetAction
	public final void setPhase(int inValue)
	{
		m_state[1] = (short)inValue;
		setStep(0);
	}
	
	public final short[] tilesAt(int inXIdx, int inYIdx)
	{
		return m_data.getRectBounds(m_state[0], //tile index
			m_state[1], //phase
			m_state[2], //step
			inXIdx, inYIdx,
			m_state[5]); //mode
	}
	
	//GetImage
	public final Image getDefaultImage()
	{
		// Throws unless the image array has at least 105 slots.
		return m_images[104];
	}
	
	public final void setFrozenFlag(boolean inValue)
	{
		m_state[6] = (short)(inValue ? 1 : 0);
	}
	
	//SetFrame
	public final void setStep(int inValue)
	{
		m_state[2] = (short)inValue;
		m_state[4] = 0;
		m_state[7] = 0;
		m_state[6] = 0;
		m_state[9] = 0;
		// Any step change therefore stops at the end unless setLoop(true) is called afterwards.
		setLoop(false);
	}
	
	public final short[] tilesAlt(int inXIdx, int inYIdx)
	{
		return m_data.getHitBox(m_state[0], //tile index
			m_state[1], //phase
			m_state[2], //step
			inXIdx, inYIdx,
			m_state[5]); //mode
	}
	
	//GetSpriteIdx
	public final int getTileIndex()
	{
		return m_state[0];
	}
	
	//GetAction
	public final int getPhase()
	{
		return m_state[1];
	}
	
	//GetFrameNum
	public final int getMapWidth()
	{
		return m_data.getImageIndex(m_state[0], //tile index
			m_state[1]); //phase
	}
	
	//GetFrame
	public final int getStep()
	{
		return m_state[2];
	}
	
	//GetCurrentFrameCurrentTime
	public final int getCounter()
	{
		return m_state[4];
	}

	public final void setCounter(int inValue)
	{
		m_state[4] = (short)inValue;
	}
	
	//GetCurrenFrameTotalTime
	public final int getFrameCount()
	{
		return m_data.getStringIndex(m_state[0], //tile index
			m_state[1], //phase
			m_state[2]); //step
	}
	
	//IsActivated
	public final boolean isActive()
	{
		return m_state[9] == 0;
	}

	//GetPosSelfOffsetX
	public final int getOffsetX()
	{
		return m_state[10];
	}

	//GetPosSelfOffsetY
	public final int getOffsetY()
	{
		return m_state[11];
	}
	
	public final boolean isFinished()
	{
		return m_state[7] != 0;
	}
	
	//SetMode
	public final void setMode()
	{
		// Always stores 2; no other mode can be set through this class.
		m_state[5] = 2;
	}

	public final int getMode()
	{
		return m_state[5];
	}
	
	public final boolean isFrozen()
	{
		return m_state[6] == 1;
	}
	
	//FrameData
	public final short[][] getTileRows()
	{
		return m_data.getPolygons(m_state[0], //tile index
			m_state[1], //phase
			m_state[2], //step
			m_state[5]); //mode
	}

	//FrameDataExt
	public final short[][] getTileRowsAlt()
	{
		return m_data.getPolygonPoints(m_state[0], //tile index
			m_state[1], //phase
			m_state[2], //step
			m_state[5]); //mode
	}
	
	//Go
	public final void advance()
	{
		// Each call raises the counter until it reaches the step's duration, then zeroes it and
		// moves on one step. With duration 2, counter goes 0, 1, 2, then resets, so each step
		// lasts three calls.
		int mapWidth = getMapWidth();
		if (m_state[2] < mapWidth)
		{
			int duration = m_data.getSpriteIndex(m_state[0], //tile index
				m_state[1], //phase
				m_state[2]); //step
			
			// Frozen or finished states keep both counter and step unchanged.
			if (m_state[6] == 0 && m_state[7] == 0)
			{
				if (m_state[4] >= duration)
				{
					m_state[4] = 0;
					
					if (m_state[2] >= mapWidth - 1)
					{
						m_state[2] = 0;
						if (m_state[8] == 1)
						{
							// Holding the last step with the counter at its duration makes the end
							// state stable for later reads.
							m_state[2] = (short)(mapWidth - 1);
							m_state[4] = (short)duration;
							m_state[7] = 1;
						}
					}
					else 
					{
						m_state[2]++;
					}
				}
				else
				{
					m_state[4]++;
				}
			}
		}
	}
}
