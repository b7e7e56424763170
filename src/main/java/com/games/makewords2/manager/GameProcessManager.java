/*
 * Holds the player's progress as one shared instance: the current level number, coins, score and
 * the highest level reached. The state can be loaded from two older Bundle layouts or from
 * SharedPreferences, and written back with save. The level number is turned into a Level through
 * LevelManager.
 */
package com.games.makewords2.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class GameProcessManager {
	private static final String LOG = GameProcessManager.class
			.getCanonicalName();

	/**
	 * Created lazily by getInstance, and replaced by reset.
	 */
	private static GameProcessManager INSTANCE = null;
	
	private int mCurrentLevelNumber;
	private int mCurrentCoins;
	private int mCurrentScore;
	
	/**
	 * Highest level reached, stored separately from the current level so the player can go back to
	 * an earlier level.
	 */
	private int mLastAvailableLevel = 0;

	private static final String CURRENT_LEVEL = "CURRENT_LEVEL";
	private static final String CURRENT_COINS = "CURRENT_COINS";
	private static final String CURRENT_SCORE = "CURRENT_SCORE";
	
	private static final String LAST_AVAILABLE_LEVEL = "LAST_AVAILABLE_LEVEL";
	
	private static final String GAME_PROCESS_HASH = "GAME_PROCESS_HASH";
	
	public static final String GAME_PROCESS_MANAGER_BUNDLE = "GAME_PROCESS_MANAGER_BUNDLE";
	
	public static GameProcessManager getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new GameProcessManager();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Only the shared reference is replaced, with all fields back to zero; callers that kept the
	 * old object still see its values.
	 */
	public void reset() {
		INSTANCE = new GameProcessManager();
	}
	
	/**
	 * In the first layout the values sit in a nested Bundle stored under
	 * GAME_PROCESS_MANAGER_BUNDLE, so that key must be present. Any missing value key becomes 0.
	 */
	public void restoreFromBundleOldV1(Context context, Bundle state) {
		Bundle bundle = state.getParcelable(GAME_PROCESS_MANAGER_BUNDLE);
		this.mCurrentLevelNumber = bundle.getInt(CURRENT_LEVEL, 0);
		this.mCurrentCoins = bundle.getInt(CURRENT_COINS, 0);
		this.mCurrentScore = bundle.getInt(CURRENT_SCORE, 0);
		this.mLastAvailableLevel = bundle.getInt(LAST_AVAILABLE_LEVEL, 0);
	}
	
	/**
	 * In the second layout the keys sit directly in the given Bundle.
	 */
	public void restoreFromBundleOldV2(Context context, Bundle bundle) {
		this.mCurrentLevelNumber = bundle.getInt(CURRENT_LEVEL, 0);
		this.mCurrentCoins = bundle.getInt(CURRENT_COINS, 0);
		this.mCurrentScore = bundle.getInt(CURRENT_SCORE, 0);
		this.mLastAvailableLevel = bundle.getInt(LAST_AVAILABLE_LEVEL, 0);
		
		Log.d(LOG, "Restored " + this.toString());
	}
	
	public void restore(Context context, SharedPreferences sp) {
		this.mCurrentLevelNumber = sp.getInt(CURRENT_LEVEL, 0);
		this.mCurrentCoins = sp.getInt(CURRENT_COINS, 0);
		this.mCurrentScore = sp.getInt(CURRENT_SCORE, 0);	
		this.mLastAvailableLevel = sp.getInt(LAST_AVAILABLE_LEVEL, 0);
		
		Log.d(LOG, "Restored " + this.toString());
	}
	
	/**
	 * Each key is written by its own apply() call, so the writes are queued and persisted
	 * asynchronously.
	 */
	public void save(Context context, SharedPreferences sp) {
		sp.edit().putInt(CURRENT_LEVEL, this.mCurrentLevelNumber).apply();
		sp.edit().putInt(CURRENT_COINS, this.mCurrentCoins).apply();
		sp.edit().putInt(CURRENT_SCORE, this.mCurrentScore).apply();
		sp.edit().putInt(LAST_AVAILABLE_LEVEL, this.mLastAvailableLevel).apply();
		
		Log.d(LOG, "Saved " + this.toString());
	}
	
	public void increaseCurrentLevel() {
		this.mCurrentLevelNumber ++;
	}
	
	public void increaseCurrentCoins(int coins) {
		this.mCurrentCoins += coins;
	}
	
	public void setCurrentCoins(int coins) {
		this.mCurrentCoins = coins;
	}
	
	public int getCurrentCoins() {
		return this.mCurrentCoins;
	}
	
	public void resetCurrentScore() {
		this.mCurrentScore = 0;
	}
	
	public void setLastAvailableLevel(int lastAvailableLevel) {
		this.mLastAvailableLevel = lastAvailableLevel;
	}
	
	public int getLastAvailableLevel() {
		return this.mLastAvailableLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.mCurrentLevelNumber = currentLevel;
	}
	
	public int getCurrentLevelNumber() {
		return this.mCurrentLevelNumber;
	}
	
	public Level getCurrentLevel() {
		return LevelManager.getInstance().getLevel(getCurrentLevelNumber());
	}
	
	public void increaseCurrentScore(int score) {
		this.mCurrentScore += score; 
	}
	
	public void setCurrentScore(int score) {
		this.mCurrentScore = score;
	}
	
	public int getCurrentScore() {
		return mCurrentScore;
	}
	
	@Override
	public String toString() {
		// Coins and the last available level are not included in this text.
		return "mCurrentLevelNumber=" + this.mCurrentLevelNumber + ", " +
				"mCurrentScore=" + this.mCurrentScore;						
	}
}
