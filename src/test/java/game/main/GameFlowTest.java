package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvotor.mobile.billing.BillingManager;
import com.calvotor.mobile.framework.MFMain;

import game.stage.AudioManager2;
import game.stage.GameData;
import game.stage.UnitCounter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * game.main's own rules that need no game data: the save record, the purchase gates, the results rewards.
 * MFMain and the game singletons keep their state in statics, so this class runs in a sandbox of its own
 * (an instrumentedPackages entry that names no class) and starts the engine once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "gameflowtest.sandbox")
public class GameFlowTest {

	@Before
	public void startEngineOnce() throws Exception {
		if (MFMain.getInstance() == null) {
			Robolectric.buildActivity(IdleHost.class).setup();
		}
		long end = System.currentTimeMillis() + 10000;
		while (!IdleHost.started) {
			assertTrue("engine did not start", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void progressIsSavedAndLoadedBackFieldByField() {
		GameProgress progress = GameProgress.getInstance();
		AudioManager2.getInstance().setVolumeLevel(2);
		progress.unlockAllStages();
		progress.setStage(17);
		progress.unlockNext();
		assertTrue(progress.consumeCompletion());
		GameData.setCoinLimit(1234);
		progress.setStar(3, 45);
		progress.setStar(17, 9);
		GameData.unlock(4);
		GameData.unlock(15);
		UnitCounter.reset();
		UnitCounter.slots[0].addElement(Integer.valueOf(5));
		UnitCounter.slots[6].addElement(Integer.valueOf(2));
		UnitCounter.counts[1] = 77;
		progress.save();

		// Everything back to a fresh game (item 1 unpaid, so the stages lock again) ...
		AudioManager2.getInstance().setVolumeLevel(0);
		progress.reset();
		GameData.lock(15);
		progress.setStar(3, 0);
		progress.setStar(17, 0);
		assertEquals(1, progress.getUnlockedCount());
		assertFalse(GameData.isUnlocked(4));
		assertEquals(0, UnitCounter.slots[0].size());

		// ... then the record brings each field back.
		progress.load();
		assertTrue(progress.isLoaded());
		assertEquals(2, AudioManager2.getInstance().getVolumeLevel());
		assertEquals(18, progress.getUnlockedCount());
		assertFalse("stage 18 is cleared, not open", progress.isCurrentStage(17));
		progress.unlockNext();
		assertFalse("the completion reward was already taken", progress.consumeCompletion());
		assertEquals(1234, GameData.getCoinLimit());
		assertEquals(45, progress.getStar(3));
		assertEquals(9, progress.getStar(17));
		assertEquals(54, progress.getTotalStars());
		assertTrue(GameData.isUnlocked(4));
		assertTrue(GameData.isUnlocked(15));
		assertFalse(GameData.isUnlocked(5));
		assertEquals(Integer.valueOf(5), UnitCounter.slots[0].elementAt(0));
		assertEquals(Integer.valueOf(2), UnitCounter.slots[6].elementAt(0));
		assertEquals(77, UnitCounter.counts[1]);
	}

	@Test
	public void aPurchaseAskedWithNothingPaidLeavesTheStagesLocked() throws Exception {
		MIDlet midlet = Robolectric.buildActivity(MIDlet.class).get();
		GameScreen screen = new GameScreen(midlet);
		BillingManager.setListener(screen);
		GameProgress progress = GameProgress.getInstance();
		progress.reset();

		// Item 1 (all stages) is asked for and refused: nothing opens.
		assertFalse(GameScreen.checkWithPaused(1));
		assertEquals(1, progress.getUnlockedCount());
		assertFalse(progress.isUnlocked(1));
		// Without item 1 a new game locks the stages again; once it is paid they stay open.
		progress.unlockAllStages();
		progress.reset();
		assertEquals(1, progress.getUnlockedCount());
		setPurchased(1, true);
		try {
			progress.unlockAllStages();
			progress.reset();
			assertEquals(18, progress.getUnlockedCount());
		} finally {
			setPurchased(1, false);
			progress.reset();
		}
	}

	/** Test code alone marks an item paid: the billing stand-in has no way to. */
	private static void setPurchased(int item, boolean paid) throws Exception {
		java.lang.reflect.Field field = BillingManager.class.getDeclaredField("purchased");
		field.setAccessible(true);
		((boolean[]) field.get(null))[item] = paid;
	}

	@Test
	public void resultsRewardFewerDeathsAndKills() {
		GameScene scene = GameScene.getInstance();
		int[][] deathTiers = {{0, 10}, {1, 7}, {4, 3}, {8, 0}};
		for (int[] tier : deathTiers) {
			while (scene.getDeaths() < tier[0]) {
				scene.addDeath();
			}
			assertEquals("deaths " + tier[0], tier[1], GameData.getScoreTierReward());
		}
		int[][] killTiers = {{0, 15}, {8, 15}, {9, 10}, {16, 5}, {21, 0}};
		for (int[] tier : killTiers) {
			while (scene.getKills() < tier[0]) {
				scene.addKill();
			}
			assertEquals("kills " + tier[0], tier[1], GameData.getLevelTierReward());
		}
	}
}
