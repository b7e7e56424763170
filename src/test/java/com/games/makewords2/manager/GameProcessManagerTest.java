/*
 * Walks the game process singleton through its setters and increments, saves it to preferences,
 * drops it with reset and restores a new instance from those same preferences. The values read
 * back must equal the ones built up before the save.
 */
package com.games.makewords2.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameProcessManagerTest {
	private Context mContext = RuntimeEnvironment.getApplication();
	private SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

	@Test
	public void stateIsChangedSavedRestoredAndReset() {
		GameProcessManager manager = GameProcessManager.getInstance();
		manager.setCurrentLevel(3);
		// Level 3 plus one gives 4; score 10 + 5 gives 15; coins 7 + 3 give 10.
		manager.increaseCurrentLevel();
		manager.setCurrentScore(10);
		manager.increaseCurrentScore(5);
		manager.setCurrentCoins(7);
		manager.increaseCurrentCoins(3);
		manager.setLastAvailableLevel(6);
		manager.save(mContext, mPreferences);

		// reset drops the singleton, so getInstance builds a new one whose score starts at 0.
		manager.reset();
		GameProcessManager fresh = GameProcessManager.getInstance();
		assertNotSame(manager, fresh);
		assertEquals(0, fresh.getCurrentScore());

		// restore reads the keys written by save into the new instance.
		fresh.restore(mContext, mPreferences);
		assertEquals(4, fresh.getCurrentLevelNumber());
		assertEquals(15, fresh.getCurrentScore());
		assertEquals(10, fresh.getCurrentCoins());
		assertEquals(6, fresh.getLastAvailableLevel());
		// Only the score is cleared here; the other restored values are not checked again.
		fresh.resetCurrentScore();
		assertEquals(0, fresh.getCurrentScore());
	}
}
