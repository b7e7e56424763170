/*
 * Checks how the level manager turns the level words and a score table into levels. The first
 * levels have fixed coin amounts and target percents, an index past the end is held at the last
 * level, and the highest open level comes from the first table score the current game score has
 * not reached.
 */
package com.games.makewords2.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelManagerTest {
	private LevelManager mLevelManager = LevelManager.getInstance();

	@Test
	public void levelsGiveCoinsAndTargetsUpToTheLastLevelWord() {
		// There is one level per level word.
		assertEquals(WordsLogic.getInstance().getWords().size(), mLevelManager.getLevelAmount());
		int[] coins = {25, 15, 5};
		float[] targets = {0.12f, 0.126f, 0.132f};
		for(int levelNumber = 0; levelNumber < 3; levelNumber++) {
			assertEquals(coins[levelNumber], mLevelManager.getLevel(levelNumber).getCoinsForLevel());
			// The targets are compared with a 0.0001 tolerance because they are float percents.
			assertEquals(targets[levelNumber], mLevelManager.getLevel(levelNumber).getTargetScorePercent(), 0.0001f);
		}
		Level last = mLevelManager.getLevel(mLevelManager.getLevelAmount() - 1);
		// An index 10 past the end gives back the very same last Level object.
		assertSame(last, mLevelManager.getLevel(mLevelManager.getLevelAmount() + 10));

		GameProcessManager.getInstance().setCurrentLevel(5);
		// The process manager's current level is the same object the level manager holds for that
		// number.
		assertSame(mLevelManager.getLevel(5), GameProcessManager.getInstance().getCurrentLevel());
	}

	@Test
	public void maxAvailableLevelIsTheFirstScoreNotReached() {
		float[] scores = new float[mLevelManager.getLevelAmount()];
		for(int levelNumber = 0; levelNumber < scores.length; levelNumber++) {
			// The table is 10, 20, 30 and so on, one entry per level.
			scores[levelNumber] = 10 * (levelNumber + 1);
		}
		mLevelManager.setScores(scores);
		GameProcessManager manager = GameProcessManager.getInstance();

		manager.setCurrentScore(0);
		assertEquals(0, mLevelManager.getMaxAvailableLevel());
		manager.setCurrentScore(35);
		// 35 reaches 10, 20 and 30 but not 40, which is at index 3, so level 3 is the highest open
		// one.
		assertEquals(3, mLevelManager.getMaxAvailableLevel());
		manager.setCurrentScore(100000);
		// A score past every entry stops at the last index rather than going past it.
		assertEquals(scores.length - 1, mLevelManager.getMaxAvailableLevel());
		// A negative level number asks for no score and gives 0.
		assertEquals(0f, mLevelManager.getScoreToComplete(-1), 0f);
	}
}
