/*
 * Plays the opening animation from /op/opening.dat. init builds a grid of TileLayers, one row per
 * sequence and one column per sprite, plus three drifting clouds. update advances all of them each
 * frame, handles skip and finish taps, and draw renders the grid with cell [0][1] replaced by the
 * clouds. init must run before registerRects, draw or update, because it creates the touch areas
 * and sprites.
 */
package game.main;

import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.c.Platform;
import com.calvotor.mobile.framework.input.TriStateTouch;
import com.calvotor.mobile.framework.b.MathUtils;
import app.sprite.SpriteData;
import app.sprite.TileLayer;

import java.util.Vector;

public final class OpeningScene {

	private static OpeningScene instance;
	
	private SpriteData loader;
	private TileLayer[][] sprites = null;
	private Vector flyers = null;
	private boolean finished;
	
	private TriStateTouch skipArea;
	private TriStateTouch screenRect;

	public static OpeningScene getInstance()
	{
		if( instance == null )
			instance = new OpeningScene();
		return instance;
	}
	
	public final void draw( Graphics g )
	{
		for( int i = 0 ; i < sprites.length ; i++ )
		{
			for( int j = 0 ; j < sprites[i].length ; j++ )
			{
				if( sprites[i][j] != null )
				{
	                if (i == 0 && j == 1) {
	                    // Cell [0][1] is kept after finishing only as the position where the
	                    // clouds are drawn, so the layer itself is never rendered.
	                    for (int k = 0; k < flyers.size(); k++) {
	                        ((TileLayer) flyers.elementAt(k)).render(g);
	                    }
	                } else {
	                    sprites[i][j].render(g);
	                }
				}
			}
		}
	}
	
    public final void init() {

        // touch areas
        skipArea = new TriStateTouch(Platform.getScreenWidth() - 50, Platform.getScreenHeight() - 50, 50, 50);
		screenRect = new TriStateTouch(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
        
        // initialize sprite loader
        loader = new SpriteData();
        loader.load("/op/opening.dat");
        
        // initialize sprite array
        int count = loader.getSequenceCount();
        sprites = new TileLayer[count][];
        for (int i = 0; i < count; i++) {
            int length = loader.getSpriteType(i);
            sprites[i] = new TileLayer[length];
            for (int j = 0; j < length; j++) {
                sprites[i][j] = new TileLayer(loader);
                sprites[i][j].setTileIndex(i);
                sprites[i][j].setPhase(j);
            }
        }
        
        // initialize scrolling sprites
        flyers = new Vector();
        for (int i = 0; i < 3; i++) {
            TileLayer cloud = new TileLayer(loader);
            cloud.setTileIndex(0);
            cloud.setPhase(i + 1);
            cloud.setLoop(true);
            // Clouds start spaced half a screen apart to the left: 0, -w/2 and -w, each at a
            // random height below 50.
            cloud.setOffset(-i * Platform.getScreenWidth() / 2, MathUtils.randomInt(50));
            flyers.addElement(cloud);
        }
        
        // hidden at the beginning
        sprites[1][0].setEnabled(false);
        sprites[1][0].setLoop(true);
        
        sprites[1][13].setEnabled(false);
        sprites[1][13].setLoop(true);
        
        finished = false;
    }
	
	public final void drawIntro(Graphics g) {
	    // Uses only cells (0,0) and (1,0), which are in blockedCells, so it still works after the
	    // opening has finished and the other cells are null.
	    sprites[0][0].render(g);
	    for (int i = 0; i < flyers.size(); i++) {
	        ((TileLayer) flyers.elementAt(i)).render(g);
	    }
	    sprites[1][0].render(g);
	}
    
	public final void registerRects()
	{
		// Both areas must be registered again whenever the platform's touch list is cleared, or
		// their isStateThree checks never fire.
		Platform.addTouchArea( skipArea );
		Platform.addTouchArea( screenRect );
	}
    
	// sprites kept after the opening has finished
	private byte[][] blockedCells = {
        { 0, 4 },
        { 0, 0 },
        { 1, 0 },
        { 0, 1 },
        { 0, 2 },
        { 0, 3 },
        { 1, 11 },
    };
    
	public final void update() {
		boolean fastForward = false;
		do {
	        // advance animation by 1 frame
	        for (int i = 0; i < sprites.length; i++) {
	            for (int j = 0; j < sprites[i].length; j++) {
	            	if( sprites[i][j] != null )
	            	{
	            		sprites[i][j].advance();
	            	}
	            }
	        }
	        
	        // Clouds move only once sequence [0][4] is within 5 steps of its map width. Cell
	        // [0][4] is kept after finishing, so this read never hits null.
	        int sw = sprites[0][4].getMapWidth();
	        if (sprites[0][4].getStep() >= sw - 5) {
	            for (int i = 0; i < flyers.size(); i++) {
	                TileLayer cloud = (TileLayer) flyers.elementAt(i);
	                cloud.advance();
	                cloud.setOffset(cloud.getOffsetX() + 2, cloud.getOffsetY());
	                // A cloud that passes 1.5 screen widths wraps back to x = 0 with a new random
	                // phase from 1 to 3 and a new height.
	                if (cloud.getOffsetX() > Platform.getScreenWidth() * 3 / 2) {
	                    cloud.setPhase(MathUtils.randomInt(3) + 1);
	                    cloud.setLoop(true);
	                    cloud.setOffset(0, MathUtils.randomInt(50));
	                }
	            }
	        }
	        
	        if( !finished )
	        {
		        if( sprites[1][1].getStep() == 1 )
		            sprites[1][0].setEnabled(true);
		        
		        // Cell [1][13] becomes active only after sequence [1][15] ends. From then on, a
		        // tap anywhere ends the opening.
		        if (sprites[1][13].isActive()) {
					if( screenRect.isStateThree() )
					{
						finished = true;
						
						for( int i = 0 ; i < sprites.length ; i++ )
						{
							for( int j = 0 ; j < sprites[i].length ; j++ )
							{
								boolean remove = true;
								for( int k = 0 ; k < blockedCells.length ; k++ )
								{
									if( i == blockedCells[k][0] && j == blockedCells[k][1] )
									{
										remove = false;
										break;
									}
								}
								
								if( remove )
								{
									// Every cell not listed in blockedCells is released and set to
									// null. The null checks in draw and update depend on this.
									sprites[i][j].release();
									sprites[i][j] = null;
								}
							}
						}
						
						// Images from index 6 upward are freed, counting down. The first six stay
						// for the sprites that are kept.
						for (int i = loader.getImageCount() - 1; i >= 6; i--) {
                            loader.clearImageSafe(i);
                        }
						loader.clearFileNames();
						Platform.clearCache();
						System.gc();
						return;
					}
		        } else {
		            // fastForward is not reset inside the loop, so after a skip tap the do-while
		            // keeps advancing frames within this one call until [1][15] finishes.
		            if (sprites[1][15].isFinished()) {
		                fastForward = false;
		                sprites[1][13].setEnabled(true);
		            } else if( skipArea.isStateThree() ) {
		            	// a touch on the skip area runs the opening without pausing
		            	fastForward = true;
		            }
		        }
	        }
		} while (fastForward);
    }

	public final boolean isFinished()
	{
		return finished;
	}
}
