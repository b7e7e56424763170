/*
 * Drives the main screen through its create and pause steps under Robolectric. It checks what the
 * screen leaves in the default shared preferences and in the shared game process state. The cases
 * are a first and a second start, two older saved-game layouts read back into the current keys,
 * and an unreadable saved game rebuilt from the words found per level.
 */
package com.games.makewords2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.games.makewords2.manager.GameDataManager;
import com.games.makewords2.manager.GameDataManagerTest;
import com.games.makewords2.manager.GameProcessManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The test application's context; the game keys are read from and written to its default
	 * preferences.
	 */
	private Context mContext = RuntimeEnvironment.getApplication();
	private SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

	/**
	 * Launches MainActivity from the package's launcher intent
	 */
	private ActivityController<MainActivity> launch() {
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		// Fails early if the launcher intent does not open this activity, so the cases below test
		// the screen the app really starts with.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the create, start and resume steps, so onCreate has already restored the game
		// by the time this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Reads the process manager singleton, which launch fills in through the restore done in
	 * onCreate.
	 */
	private void assertGame(int level, int score, int coins, int lastAvailableLevel) {
		GameProcessManager manager = GameProcessManager.getInstance();
		assertEquals(level, manager.getCurrentLevelNumber());
		assertEquals(score, manager.getCurrentScore());
		assertEquals(coins, manager.getCurrentCoins());
		assertEquals(lastAvailableLevel, manager.getLastAvailableLevel());
	}

	@Test
	public void startCountsRestoresTheGameAndSavesItOnPause() {
		// A first start with nothing stored: the start count becomes 1, and this pause writes no
		// score key.
		launch().pause();
		assertEquals(1, GameDataManager.getStartAmount(mContext));
		assertFalse(mPreferences.contains(GameDataManager.CURRENT_SCORE));

		// The next create reads these current keys. No last available level key is stored, so 0 is
		// expected for it.
		mPreferences.edit().putInt(GameDataManager.CURRENT_LEVEL, 4).putInt(GameDataManager.CURRENT_SCORE, 120)
				.putInt(GameDataManager.CURRENT_COINS, 30).apply();
		ActivityController<MainActivity> controller = launch();
		assertEquals(2, GameDataManager.getStartAmount(mContext));
		assertGame(4, 120, 30, 0);

		// Raising 120 by 5 in memory and then pausing must store 125, which shows that onPause
		// writes the live state.
		GameProcessManager.getInstance().increaseCurrentScore(5);
		controller.pause();
		assertEquals(125, mPreferences.getInt(GameDataManager.CURRENT_SCORE, 0));
	}

	@Test
	public void oldSavesV1AndV2AreMovedToTheNewKeys() throws Exception {
		Bundle values = new Bundle();
		values.putInt(GameDataManager.CURRENT_LEVEL, 3);
		values.putInt(GameDataManager.CURRENT_SCORE, 90);
		values.putInt(GameDataManager.CURRENT_COINS, 12);
		values.putInt("LAST_AVAILABLE_LEVEL", 3);
		Bundle oldV1 = new Bundle();
		oldV1.putParcelable(GameProcessManager.GAME_PROCESS_MANAGER_BUNDLE, values);

		// The loop tries two layouts: first the values nested under the manager's bundle key, then
		// the same values stored flat. Before each, every other key is cleared and the layout is
		// serialized into the old SAVED_GAME key.
		for(Bundle saved : new Bundle[] {oldV1, values}) {
			mPreferences.edit().clear().putString("SAVED_GAME", GameDataManagerTest.serialize(saved)).apply();
			launch();
			// The score turning up under the current key shows the old save was moved, not only
			// read into memory.
			assertEquals(90, mPreferences.getInt(GameDataManager.CURRENT_SCORE, 0));
			assertGame(3, 90, 12, 3);
		}
	}

	@Test
	public void unreadableOldSaveIsRebuiltFromWordsFoundAndHelpShown() {
		GameDataManager.setScoresBalance(mContext, new float[] {10, 20, 30});
		// score 25 reaches levels 0 and 1: 2 * 5 + 20 + 10 coins, less 2 a hint and 9 a help, never below 0
		for(int[] helpShownAndCoins : new int[][] {{1, 27}, {5, 0}}) {
			// SAVED_GAME holds a string that cannot be read as an old save, so the state must be
			// built from the words saved per level and from the hint and help counts.
			mPreferences.edit().clear().putString("SAVED_GAME", "x")
					.putInt(GameDataManager.HINT_SHOWED + "absolute", 2)
					.putInt(GameDataManager.HELP_SHOWED + "abstract", helpShownAndCoins[0]).apply();
			GameDataManager.saveLevel(mContext, "absolute", new HashSet<String>(Arrays.asList("also", "tube", "solute")));
			GameDataManager.saveLevel(mContext, "abstract", new HashSet<String>(Arrays.asList("cart", "bats", "act")));
			launch();
			// Score 25 is the letter count of the six saved words, 4+4+6 and 4+4+3. Coins start at
			// 40 and lose 4 for two hints. Losing 9 for one help leaves 27, while 45 for five
			// helps would give -9, which is held at 0.
			assertGame(2, 25, helpShownAndCoins[1], 2);
		}
	}
}
