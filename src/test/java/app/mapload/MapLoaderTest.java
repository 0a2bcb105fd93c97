/*
 * Loads the shipped boss map demo_5.gms and checks its short cell layer and its integer spawn-row
 * layer against known values.
 */
package app.mapload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calvotor.mobile.framework.c.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestGame.CONFIG)
public class MapLoaderTest {

	@Test
	public void bossMapHasCellsObstaclesAndSpawnRows() throws Exception {
		TestGame.start();
		MapLoader map = new MapLoader();
		map.load("/map/demo_5.gms");
		// The layer index is looked up once, because getTile and getTileHigh both take it as their
		// third argument.
		int cells = map.indexOfShortLayer();
		assertEquals(0, cells);
		assertEquals(1, map.getTile(0, 0, cells));
		assertEquals(0, map.getTileHigh(0, 0, cells));
		assertEquals(1, map.getTileHigh(4, 1, cells));
		assertEquals(2, map.getTileHigh(6, 3, cells));
		assertEquals(-1, map.getTile(9, 0, cells));

		// The integer layer should hold seven rows. The first row is checked in full; the last is
		// checked only at indices 3 and 5.
		int[][] rows = map.getIntGrid(map.indexOfIntLayer());
		assertEquals(7, rows.length);
		assertArrayEquals(new int[] {0, 560, 0, 3, 20, 0}, rows[0]);
		assertEquals(10, rows[6][3]); // the boss, last wave
		assertEquals(2, rows[6][5]);
	}
}
