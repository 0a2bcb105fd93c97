/*
 * Starts the shared test game so asset paths resolve, then loads each sprite set, stage map,
 * image, palette and sound file the game names. Each file must exist and hold at least as many
 * entries as its callers index. Sprite sets load through SpriteData, maps through MapLoader, and
 * images and palettes through Image.load. Sound files are only opened as resource streams.
 */
package game.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.mapload.MapLoader;
import app.sprite.SpriteData;

import com.calvotor.mobile.framework.c.Platform;
import com.calvotor.mobile.framework.c.TestGame;
import com.calvotor.mobile.framework.core.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Every data file the game names ships and loads, with what its callers index. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestGame.CONFIG)
public class AssetsTest {

	@Before
	public void setUp() throws Exception {
		// Assets open only once the engine has started; start() builds the activity only if no
		// game instance exists yet.
		TestGame.start();
	}

	/**
	 * Fails, naming the path, when the file does not load or holds fewer sequences than objects.
	 */
	private static SpriteData sprites(String path, int objects) {
		SpriteData data = new SpriteData();
		assertTrue(path, data.load(path));
		assertTrue(path, data.getSequenceCount() >= objects);
		return data;
	}

	@Test
	public void spriteSetsHoldTheIndexedObjects() {
		sprites("/loading/loading.dat", 1);
		SpriteData menu = sprites("/menu/menu.dat", 33);
		// At least 106 images are needed so that index 105 exists, and each string group from 1 to
		// 11 must be non-empty.
		assertTrue(menu.getImageCount() >= 106);
		assertNotNull(menu.getImage(105));
		for (int group = 1; group <= 11; group++) {
			assertTrue("group " + group, menu.getStringCount(group) > 0);
		}
		SpriteData opening = sprites("/op/opening.dat", 2);
		// The opening's first two sprites must have types of at least 5 and 16.
		assertTrue(opening.getSpriteType(0) >= 5 && opening.getSpriteType(1) >= 16);
		sprites("/sprite/building.dat", 13);
		sprites("/sprite/sheep.dat", 1);
		sprites("/sprite/wolf.dat", 13);
		sprites("/sprite/attacker.dat", 8);
	}

	@Test
	public void everyStageMapHasSpawnRows() {
		for (int stage = 1; stage <= 18; stage++) {
			MapLoader map = new MapLoader();
			// Stages 1 to 18 map to demo_1.gms through demo_18.gms. Each map needs a short layer
			// and a non-empty int grid.
			map.load("/map/demo_" + stage + ".gms");
			assertTrue("stage " + stage, map.indexOfShortLayer() >= 0);
			assertTrue("stage " + stage, map.getIntGrid(map.indexOfIntLayer()).length > 0);
		}
	}

	@Test
	public void imagesPalettesAndSoundsExist() {
		for (String name : new String[] {"cmcc", "sp", "cp", "bg", "des0", "des1", "roll0", "roll1", "roll2",
				"soft", "gamelogo", "sound", "star", "last"}) {
			assertNotNull(name, Image.load("/standard/" + name + ".png"));
		}
		// Each pattern takes a day, 1 or 2, and an index below its count. For example, day0_%d_%d
		// with day 2 gives day0_2_0.pal to day0_2_3.pal.
		String[] sets = {"day_%d_%d", "day0_%d_%d", "day1_%d_%d", "day2_%d_%d"};
		int[] counts = {3, 4, 5, 8};
		for (int s = 0; s < sets.length; s++) {
			for (int day = 1; day <= 2; day++) {
				for (int i = 0; i < counts[s]; i++) {
					String path = "/menu/" + String.format(sets[s], day, i) + ".pal";
					assertNotNull(path, Image.load(path));
				}
			}
		}
		for (int i = 1; i <= 3; i++) {
			assertNotNull(Image.load("/menu/salute" + i + ".pal"));
		}
		assertNotNull(Platform.getResourceAsStream("/standard/sound.mid"));
		// Music files 1, 2, 3 and 5 are checked as MIDI and 6 to 32 as WAV; number 4 is not
		// checked.
		for (int n : new int[] {1, 2, 3, 5}) {
			assertNotNull(Platform.getResourceAsStream("/music/" + n + ".mid"));
		}
		for (int n = 6; n <= 32; n++) {
			assertNotNull(Platform.getResourceAsStream("/music/" + n + ".wav"));
		}
	}
}
