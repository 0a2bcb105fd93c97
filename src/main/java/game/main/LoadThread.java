/*
 * Runs loading work off the UI thread: a caller picks a task with setState and then calls
 * requestStep. The thread checks every 100 ms, runs the chosen task once and clears the request,
 * so polling isRequested shows when the task has finished. Task 0 resets and loads progress, task
 * 1 builds the menu resources and the opening, and task 2 starts a stage.
 */
package game.main;

import app.task.IntPair;
import app.task.Vec2;
import com.calvotor.mobile.framework.c.Platform;
import app.sprite.SpriteData;
import app.sprite.TileLayer;

final class LoadThread extends Thread {

	private boolean stopped;
	private boolean requested;
	private GameScreen scene;
	private int state;
	
	LoadThread( GameScreen screen )
	{
		super();
		
		scene = screen;
	}

	public final void requestStep() {
		requested = true;
	}
	
	public final void setState( int state )
	{
		this.state = state;
	}
	
	public final boolean isRequested() {
		return requested;
	}

	@Override
	public final void run() {
		// The loop runs until the thread is interrupted, because nothing else here sets stopped.
		super.run();
		
		while (!stopped) {
			if( requested )
			{
				switch( state )
				{
				case 0:
					GameProgress.getInstance().reset();
					GameProgress.getInstance().load();
					
					scene.stageMap = new SpriteData();
					scene.stageMap.load("/loading/loading.dat");
					break;

				case 1:
					// quarter-resolution pixel buffer, filled with translucent black
					scene.tileData = new int[( Platform.getScreenWidth()>>2 ) * ( Platform.getScreenHeight()>>2 )];
					for( int i = 0 ; i < scene.tileData.length ; i++ )
						scene.tileData[i] = 0xAA000000;

					scene.tileMap = new SpriteData();
					scene.tileMap.load("/menu/menu.dat");
					
					scene.timer.setX( 2 );
					scene.timer.setY( 3 );
					
					// These tables are filled only once, so repeated task-1 runs reuse the first
					// results.
					if( scene.images == null )
					{
						scene.images = new IntPair[15];
						for( int i = 0 ; i < scene.images.length ; i++ )
						{
							// Entries 2 and 3 of the bounds for frame i of sequence 20 become the
							// pair kept for that frame.
							short[] ms = scene.tileMap.getBounds( 20, i, 0, 0, 0, 0, 0 );
							scene.images[i]=new IntPair( ms[2], ms[3] );
						}
					}
					
					if( scene.layers == null )
					{
						scene.layers = new Vec2[15];
						for( int i = 0 ; i < scene.layers.length ; i++ )
						{
							short[] ms = scene.tileMap.getAnchor( 20, i, 0, 0, 0, 0, 0, 0, 0 );
							// A frame without an anchor leaves its layers slot null, and readers
							// must allow for that.
							if (ms!=null)
							{
								scene.layers[i]=new Vec2( ms[0], ms[1] );
							}
						}
					}
					
					if( scene.sprites == null )
					{
						scene.sprites = new TileLayer[2];
						for (int i = 0; i < scene.sprites.length; i++) {
				            scene.sprites[i] = new TileLayer( scene.tileMap );
				            scene.sprites[i].setTileIndex( 0 );
				            scene.sprites[i].setPhase( 0 );
				            scene.sprites[i].setLoop( true );
				        }
					}
					
					scene.sprites[1].setMode();
					
					OpeningScene.getInstance().init();
					break;

				case 2:
					GameScene.getInstance().initStage();
					break;

				default:
					break;
				}
				
				// Cleared only after the task ends, so isRequested stays true for the whole time
				// the work runs.
				requested = false;	// request complete
			}
			
			try {
				Thread.sleep( 100 );
			} catch (InterruptedException e) {
				e.printStackTrace();
				stopped = true;
			}
		}
	}
}
