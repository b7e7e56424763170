/*
 * Starts the game screen: each create counts one more app start, gives the stored score table to
 * the level manager and restores the saved game, and each pause saves that game again.
 */
package com.games.makewords2;

import android.app.Activity;
import android.os.Bundle;

import com.games.makewords2.manager.GameDataManager;
import com.games.makewords2.manager.GameProcessManager;
import com.games.makewords2.manager.LevelManager;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameDataManager.increaseStartAmount(this);
		LevelManager.getInstance().setScores(GameDataManager.getScoresBalance(this));
		GameDataManager.restoreGame(this, GameProcessManager.getInstance());
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameDataManager.saveGame(this, GameProcessManager.getInstance());
	}
}
