package com.games.makewords2.manager;

public class Level {
	
	/**
	 * Target score percentage for the level
	 */
	private float mTargetScorePercent;
	/**
	 * Number of coins for the level
	 */
	private int mCoinsForLevel = 0;
	/**
	 * Percentage score for bonus coins
	 */
	private int mBonusScorePercentCoins = 0;
	/**
	 * Function for level creation
	 * @param targetScorePercent target score percentage
	 * @param coinsForLevel number of coins for the level
	 */
	public Level(
			float targetScorePercent, 
			int coinsForLevel) {
		// The value is a fraction of a score: LevelManager passes 0.12 for the first level, rising
		// to about 1.2.
		this.mTargetScorePercent = targetScorePercent;
		this.mCoinsForLevel = coinsForLevel;
	}
	
	public float getTargetScorePercent() {
		return this.mTargetScorePercent;
	}
	
	public int getCoinsForLevel() {
		return mCoinsForLevel;
	}
	
	/**
	 * Always 0, because nothing in this class assigns the field.
	 */
	public int getBonusScorePercentCoins() {
		return this.mBonusScorePercentCoins;
	}
	
	@Override
	public String toString() {
		return "mCoinsForLevel=" + mCoinsForLevel + ", " +
				"mTargetScorePercent=" + mTargetScorePercent;						
	}
}
