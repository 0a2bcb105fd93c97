package app.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvotor.mobile.framework.a.Image;
import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.c.TestGame;

import game.text.TextLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Sprite sets from the shipped data (tools/gen_assets.py writes them). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = TestGame.CONFIG)
public class SpriteDataTest {
	private SpriteData menu;

	@Before
	public void setUp() throws Exception {
		TestGame.start();
		menu = new SpriteData();
		assertTrue(menu.load("/menu/menu.dat"));
	}

	@Test
	public void framePaintsItsSquareAndReadsItsMarks() {
		Image buffer = Image.create(200, 200);
		Graphics g = Graphics.create(buffer.getPainter());
		// Object 0 frame 0: a 36 x 36 square in (230, 60, 60) at the frame origin.
		menu.paintSequence(g, 100, 100, null, 0, 0, 0, 0, 0);
		assertEquals(0xffe63c3c, buffer.getBitmap().getPixel(110, 110));
		assertEquals(0, buffer.getBitmap().getPixel(150, 150));
		// The same frame shown through animation 0 page 0 by a TileLayer, mirrored (mode 2).
		TileLayer layer = new TileLayer(menu);
		layer.setTileIndex(0);
		layer.setMode();
		layer.renderAt(g, 100, 100);
		assertEquals(0xffe63c3c, buffer.getBitmap().getPixel(80, 110));

		assertEquals(2, menu.getPoints(0, 1, 0).length); // the two buttons of a dialog
		assertEquals(60, menu.getBounds(20, 3, 0, 0, 0, 0, 0)[2]); // arrow button width
		assertEquals("Help", menu.getString(1, 0));
	}

	@Test
	public void animationStepsByPageDelaysThenLoopsOrFinishes() {
		SpriteData opening = new SpriteData();
		assertTrue(opening.load("/op/opening.dat"));
		TileLayer layer = new TileLayer(opening);
		layer.setTileIndex(1);
		layer.setPhase(15); // 6 pages of delay 2: each shows for 3 advances
		assertEquals(6, layer.getMapWidth());
		for (int i = 0; i < 3; i++) {
			assertEquals(0, layer.getStep());
			layer.advance();
		}
		assertEquals(1, layer.getStep());

		layer.setStep(5);
		layer.setLoop(true);
		for (int i = 0; i < 3; i++) {
			layer.advance();
		}
		assertEquals(0, layer.getStep());
		assertFalse(layer.isFinished());

		layer.setStep(5);
		for (int i = 0; i < 10; i++) {
			layer.advance();
		}
		assertEquals(5, layer.getStep());
		assertTrue(layer.isFinished());
	}

	@Test
	public void textWrapsToOneCharacterALineWhereNoneFits() throws Exception {
		// Each character is wider than the box: one a line, not endless empty ones.
		FutureTask<String[]> wrap = new FutureTask<String[]>(() -> TextLayout.wrapText(menu, 1, 0, 1));
		Thread thread = new Thread(wrap);
		thread.setDaemon(true);
		thread.start();
		assertArrayEquals(new String[] {"H", "e", "l", "p"}, wrap.get(10, TimeUnit.SECONDS));
	}
}
