/*
 * Holds the fixed list of Level objects, together with per-level score thresholds that a caller
 * must set with setScores. These are combined with the shared current score to find the first
 * level the player has not yet completed.
 */
package com.games.makewords2.manager;

import java.util.ArrayList;

public class LevelManager {
	private static LevelManager INSTANCE;
	
	private ArrayList<Level> mLevels = new ArrayList<Level>();
	private static float[] msScores;
	
	private static final float MAX_TARGET_SCORE_PERCENT = 1.2f;
	
	public static LevelManager getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new LevelManager();
		}
		return INSTANCE;
	}
	
	/**
	 * Builds 1500 levels. Indexes 0 and 1 are fixed; from index 2 the target percent starts at
	 * 0.132 and grows by 0.006 per level (0.132, 0.138, …), and it stops growing once it reaches
	 * 1.2.
	 */
	private LevelManager() {
		mLevels.add(new Level(0.12f, 25));						// 1
		mLevels.add(new Level(0.126f, 15));						// 2
		
		float percent = 0.132f;
		
		for(int level = 2; level < 1500; level++) {
			mLevels.add(new Level(percent, 5));
			if(percent < MAX_TARGET_SCORE_PERCENT) {
				percent += 0.006f;
			}			
		}
	}
	
	public int getLevelAmount() {
		return WordsLogic.getInstance().getWords().size();
	}
	
	/**
	 * Example: thresholds {10, 30, 60} and current score 35 give index 2. If every threshold has
	 * been reached, the last index is returned.
	 */
	public int getMaxAvailableLevel() {
		
		// first level whose score to complete is not reached yet
		for(int levelNumber = 0; levelNumber < getLevelAmount(); levelNumber++) {
			if(
					GameProcessManager.getInstance().getCurrentScore() < 
					(int) (getScoreToComplete(levelNumber)) ) {
				return levelNumber;	
			}
		}
		
		return getLevelAmount() - 1;
	}
	
	public Level getLevel(int levelNumber) {
		// Indexes past the word count are clamped to the last playable level.
		return levelNumber >= getLevelAmount() ? mLevels.get(getLevelAmount() - 1) : mLevels.get(levelNumber);
	}
	
	public void setScores(float[] scores) {
		LevelManager.msScores = scores;
	}
	
	public float getScoreToComplete(int levelNumber) {
		// setScores must run first; -1 gives a threshold of 0.
		return levelNumber != -1 ? msScores[levelNumber] : 0;
	}
}
