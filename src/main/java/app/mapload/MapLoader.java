/*
 * Loads a tile map from a binary resource. load reads a header of ints, then image names resolved
 * against the map file's directory, then one file name per layer. Each layer name goes by its
 * extension to one of three private loaders; each loader fills a scratch field, which load stores
 * in the layers Vector with a type flag in typeFlags. Header entries 2 and 3 serve as the grid
 * width and height in tiles. The query methods read layers by index and flag, so load must run
 * first; reset drops everything, and load rebuilds the layers Vector afterwards.
 */
package app.mapload;

import com.calvotor.mobile.framework.core.Image;
import com.calvotor.mobile.framework.c.Platform;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class MapLoader
{
	/**
	 * Static, so one value is shared by every MapLoader; load sets it to the map path up to and
	 * including its last slash, and every image and layer name is appended to it.
	 */
	private static String PATH_PREFIX = "/";
	
	/**
	 * Scratch results of the last layer loader call; load copies the reference into layers and
	 * nulls all three once every layer is read.
	 */
	private Object[] gridData;
	private Vector layers;
	/**
	 * One flag per layer: 1 metadata grid, 2 short grid, 3 int lists, and 0 when loading failed or
	 * the extension matched none of the three.
	 */
	private byte[] typeFlags;
	private Image[] images;
	/**
	 * Filled by load with as many ints as the file states, so a header longer than five ints
	 * throws and load stops there.
	 */
	private int[] header;
	private int[][] intGrids;
	private short[][] shortGrid;
	/**
	 * Static view state shared by all instances; load resets cursor, offset, clip and remaining
	 * counts, taking the clip size from screenWidth and screenHeight.
	 */
	private static int cursorX = 0;
	private static int cursorY = 0;
	private static int remainingTiles = 0;
	private static int remainingPixels = 0;
	private static int screenWidth = 240;
	private static int screenHeight = 320;
	private static int offsetX = 0;
	private static int offsetY = 0;
	private static int clipWidth = 0;
	private static int clipHeight = 0;
	private static int viewX = 0;
	private static int viewY = 0;
	private static int viewWidth = 0;
	private static int viewHeight = 0;
	private static int lastX = 0;
	private static int lastY = 0;
	private static int totalTiles = 0;
	private byte[] indexOrder;
	private static int pixelCount = 0;

	public MapLoader()
	{
		header = new int[5];
		layers = new Vector();
		indexOrder = new byte[]
		{
				0, 6, 2, 4, 1, 7, 3, 5
		};
	}

	/**
	 * Takes effect only at the next load, which copies these values into clipWidth and clipHeight.
	 */
	public static void setScreenSize(int inWidth, int inHeight)
	{
		screenWidth = inWidth;
		screenHeight = inHeight;
	}

	/**
	 * Reads a count N and skips N ints, then reads the number of arrays, each preceded by its own
	 * length; for example 0, 2, 1, 7, 2, 8, 9 gives {{7}, {8, 9}}.
	 */
	private boolean loadIntGrid(String inFileName)
	{
		boolean success;
		try
		{
			StringBuffer fileNameBuf =
				new StringBuffer().append(PATH_PREFIX).append(inFileName);
			InputStream inputStream = Platform.getResourceAsStream(fileNameBuf.toString());
			DataInputStream dataStream = new DataInputStream(inputStream);
			
			int numInts = dataStream.readInt();
			for (int intIdx = 0; intIdx < numInts; intIdx++)
			{
				dataStream.readInt();
			}
			
			intGrids = new int[dataStream.readInt()][];
			for (int gridIdx = 0; gridIdx < intGrids.length; gridIdx++)
			{
				intGrids[gridIdx] = new int[dataStream.readInt()];
				for (int subIdx = 0; subIdx < intGrids[gridIdx].length; subIdx++)
				{
					intGrids[gridIdx][subIdx] = dataStream.readInt();
				}
			}
			
			dataStream.close();
			success = true;
		}
		catch (Exception exception)
		{
			// Any failure returns false; intGrids may already hold a partly filled result.
			exception.printStackTrace();
			success = false;
		}
		return success;
	}

	private boolean loadShortGrid(String inFileName)
	{
		boolean success;
		try
		{
			StringBuffer fileNameBuf =
				new StringBuffer().append(PATH_PREFIX).append(inFileName);
			InputStream inputStream = Platform.getResourceAsStream(fileNameBuf.toString());
			DataInputStream dataStream = new DataInputStream(inputStream);
			
			// Rows come first, so the grid is indexed [y][x]; header must already be read by load.
			shortGrid = new short[header[3]][header[2]];
			for (int rowIdx = 0; rowIdx < header[3]; rowIdx++)
			{
				for (int columnIdx = 0; columnIdx < header[2]; columnIdx++)
				{
					shortGrid[rowIdx][columnIdx] = dataStream.readShort();
				}
			}
			
			dataStream.close();
			success = true;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Builds gridData as [0] an int[17] of metadata, [1] a short grid and [2] an optional int
	 * list.
	 */
	private boolean loadLayerGrid(String inFileName)
	{
		boolean success;
		try
		{
			StringBuffer fileNameBuf =
				new StringBuffer().append(PATH_PREFIX).append(inFileName);
			InputStream inputStream = Platform.getResourceAsStream(fileNameBuf.toString());
			DataInputStream dataStream = new DataInputStream(inputStream);
			
			gridData = new Object[3];
			int[] metaData = new int[17];
			// A stated count above 17 overflows metaData and the layer fails.
			for (int metaIdx = dataStream.readInt(), i = 0; i < metaIdx; i++)
			{
				metaData[i] = dataStream.readInt();
			}
			
			gridData[0] = metaData;
			short[][] grid;
			
			// A zero in metaData[1] sizes the grid like the map; otherwise metaData[4] is its
			// width and metaData[5] its height.
			if (metaData[1] == 0)
			{
				grid = new short[header[3]][header[2]];
				for (int rowIdx = 0; rowIdx < header[3]; rowIdx++)
				{
					for (int columnIdx = 0; columnIdx < header[2]; columnIdx++)
					{
						grid[rowIdx][columnIdx] = dataStream.readShort();
					}
				}
			}
			else
			{
				grid = new short[metaData[5]][metaData[4]];
				for (int rowIdx = 0; rowIdx < metaData[5]; rowIdx++)
				{
					for (int columnIdx = 0; columnIdx < metaData[4]; columnIdx++)
					{
						grid[rowIdx][columnIdx] = dataStream.readShort();
					}
				}
			}
			
			gridData[1] = grid;
			// Only a zero byte introduces the int list; any other value, or -1 at end of stream,
			// leaves gridData[2] null.
			if (dataStream.read() == 0)
			{
				int[] ints = new int[dataStream.readInt()];
				for (int intIdx = 0; intIdx < ints.length; intIdx++)
				{
					ints[intIdx] = dataStream.readInt();
				}
				gridData[2] = ints;
			}
			dataStream.close();
			
			// Stores how many header[0]-wide cells fit across the layer's image, chosen by
			// metaData[0]; a 128-pixel image with header[0] of 16 gives 8. Images must be loaded
			// before layers, as load does.
			metaData[14] = images[metaData[0]].getWidth() / header[0];
			success = true;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Returns the low byte of a short-grid cell, so 0x1234 gives 0x34, which is 52; out-of-range
	 * coordinates or layer, or any other layer type, give -1.
	 */
	public final int getTile(
		int inTileX,
		int inTileY,
		int inLayer)
	{
		int tile;
		if (inTileX < 0 || inTileY < 0)
			return -1;
		
		if (inTileX >= header[2] || 
			inTileY >= header[3])
			return -1;
		
		if (inLayer < 0 || inLayer >= layers.size())
			return -1;
		
		if (typeFlags[inLayer] == 2)
		{
			tile = ((short[][])layers.elementAt(inLayer))[inTileY][inTileX] & 0xff;
		}
		else
		{
			tile = -1;
		}
		return tile;
	}

	/**
	 * Leaves layers and typeFlags null; load recreates the Vector, but queries called before the
	 * next load will throw.
	 */
	public final void reset()
	{
		shortGrid = null;
		intGrids = null;
		gridData = null;
		
		if (images != null)
		{
			for (int imageIdx = 0; imageIdx < images.length; imageIdx++)
			{
				images[imageIdx] = null;
			}
		}
		images = null;
		
		if (layers != null)
		{
			for (int layerIdx = 0; layerIdx < layers.size(); layerIdx++)
			{
				layers.setElementAt(null, layerIdx);
			}
			layers.removeAllElements();
		}
		layers = null;
		typeFlags = null;
	}

	public final void load(String inFileName)
	{
		try
		{
			int position = 0;
			do
			{
				// Each pass moves position past one slash, so when none is left position is just
				// after the last one; "/maps/a.map" gives the prefix "/maps/", and a name without
				// a slash gives an empty prefix.
				int newPosition = inFileName.indexOf("/", position);
				if (newPosition < 0)
				{
					PATH_PREFIX = inFileName.substring(0, position);
					InputStream inputStream = Platform.getResourceAsStream(inFileName);
					DataInputStream dataStream = new DataInputStream(inputStream);
					
					//parsing header
					int headerLen = dataStream.readInt();
					for (int headerIdx = 0; headerIdx < headerLen; headerIdx++)
					{
						header[headerIdx] = dataStream.readInt();
					}
					
					//loading images
					images = new Image[dataStream.readInt()];
					for (int imageIdx = 0; imageIdx < images.length; imageIdx++)
					{
						try
						{
							StringBuffer fileNameBuf =
								new StringBuffer().append(PATH_PREFIX)
									.append(dataStream.readUTF());
							// A failing image is caught here, so its slot stays null and the
							// remaining names are still read.
							images[imageIdx] = Image.load(fileNameBuf.toString());
						}
						catch (Exception exception)
						{
							exception.printStackTrace();
						}
					}
					
					//reading up layer structure
					if (layers == null)
					{
						layers = new Vector();
					}
					else
					{
						layers.removeAllElements();
					}
					
					typeFlags = new byte[dataStream.readInt()];
					// setSize pads with nulls, so a layer whose extension matches nothing keeps a
					// null entry and flag 0.
					layers.setSize(typeFlags.length);
					
					//reading layer data
					boolean success = false;
					for (int layerIdx = 0; layerIdx < layers.size(); layerIdx++)
					{
						String layerFileName = dataStream.readUTF();
						
						//.glm files hold metadata with a grid, .gll files
						//a grid of shorts and .gls files lists of ints;
						//only the part after the last backslash is loaded
						
						if (layerFileName.endsWith(".glm"))
						{
							// Scans from the end for the last backslash and loads only the name
							// after it; "lvl\a.glm" loads "a.glm". A name without a backslash
							// calls no loader.
							for (int charIdx = layerFileName.length() - 1; 
									charIdx >= 0; charIdx--)
							{
								if (layerFileName.indexOf("\\", charIdx) == charIdx)
								{
									success = 
										loadLayerGrid(layerFileName.substring("\\".length() + charIdx));
									break;
								}
							}
							
							layers.setElementAt(success ? gridData : null, layerIdx);
							typeFlags[layerIdx] = success ? (byte)1 : (byte)0;
						}
						else if (layerFileName.endsWith(".gll"))
						{
							for (int charIdx = layerFileName.length() - 1; 
									charIdx >= 0; charIdx--)
							{
								if (layerFileName.indexOf("\\", charIdx) == charIdx)
								{
									success = 
										loadShortGrid(layerFileName.substring("\\".length() + charIdx));
									break;
								}
							}
							
							layers.setElementAt(success ? shortGrid : null, layerIdx);
							typeFlags[layerIdx] = success ? (byte)2 : (byte)0;
						}
						else if (layerFileName.endsWith(".gls"))
						{
							for (int charIdx = layerFileName.length() - 1; 
									charIdx >= 0; charIdx--)
							{
								if (layerFileName.indexOf("\\", charIdx) == charIdx)
								{
									success = 
										loadIntGrid(layerFileName.substring("\\".length() + charIdx));
									break;
								}
							}
							
							layers.setElementAt(success ? intGrids : null, layerIdx);
							typeFlags[layerIdx] = success ? (byte)3 : (byte)0;
						}
					}
					dataStream.close();
					
					shortGrid = null;
					intGrids = null;
					gridData = null;
					
					// Multiplies header[0] by header[2], so 16 and 20 give 320; the remaining
					// counters start from these totals.
					totalTiles = header[0] * header[2];
					pixelCount = header[1] * header[3];
					int width = screenWidth;
					int height = screenHeight;
					offsetX = 0;
					offsetY = 0;
					clipWidth = width;
					clipHeight = height;
					cursorX = 0;
					cursorY = 0;
					remainingTiles = totalTiles;
					remainingPixels = pixelCount;
					// Leaves the endless do-while once the last slash has been found and the map
					// is read.
					break;
				}
				position = newPosition + 1;
			}
			while (true);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Does no range check, so an index outside typeFlags throws instead of returning null.
	 */
	public final int[][] getIntGrid(int inLayer)
	{
		int ints[][];
		if (typeFlags[inLayer] == 3)
		{
			ints = (int[][])layers.elementAt(inLayer);
		}
		else
		{
			ints = null;
		}
		return ints;
	}

	/**
	 * Returns the first layer flagged 2, or -1 when there is none.
	 */
	public final int indexOfShortLayer()
	{
		int layerIdx;
		for (layerIdx = 0; layerIdx < layers.size(); layerIdx++)
		{
			if (typeFlags[layerIdx] == 2)
			{
				return layerIdx;
			}
		}
		
		layerIdx = -1;
		return layerIdx;
	}

	/**
	 * Returns the high byte of a short-grid cell; masking before shifting keeps it within 0 to 255
	 * even for negative shorts, so 0x1234 gives 0x12, which is 18.
	 */
	public final int getTileHigh(int inTileX, int inTileY, int inLayer)
	{
		int high;
		if (inTileX < 0 || inTileY < 0)
			return -1;
		
		if (inTileX >= header[2] || 
			inTileY >= header[3])
			return -1;
		
		if (inLayer < 0 || inLayer >= layers.size())
			return -1;
		
		if (typeFlags[inLayer] == 2)
		{
			high = (((short[][])layers.elementAt(inLayer))[inTileY][inTileX] & 0xff00) >> 8;
		}
		else
		{
			high = -1;
		}
		return high;
	}

	/**
	 * Returns the first layer flagged 3, or -1 when there is none.
	 */
	public final int indexOfIntLayer()
	{
		int layerIdx;
		for (layerIdx = 0; layerIdx < layers.size(); layerIdx++)
		{
			if (typeFlags[layerIdx] == 3)
			{
				return layerIdx;
			}
		}
		
		layerIdx = -1;
		return layerIdx;
	}
}
