/*
 * Checks the static preference helpers of the data manager one key family at a time: the score
 * table and how it falls back, the words found per level word, the older gzip-and-Base64 bundle
 * format and the simple counters and flags. serialize writes that older format, so cases here and
 * in the activity test can plant old saves.
 */
package com.games.makewords2.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameDataManagerTest {
	private Context mContext = RuntimeEnvironment.getApplication();
	private SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

	/**
	 * Serializes a bundle the way GameDataManager writes its old saves
	 */
	public static String serialize(Bundle bundle) throws IOException {
		Parcel parcel = Parcel.obtain();
		// The bundle goes into a parcel first so its raw bytes can be taken with marshall.
		parcel.writeBundle(bundle);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The raw parcel bytes are gzip-compressed before being Base64-encoded into a preference
		// string.
		GZIPOutputStream zip = new GZIPOutputStream(bytes);
		zip.write(parcel.marshall());
		// Closing the gzip stream writes its trailer; reading the bytes before this would give an
		// incomplete stream.
		zip.close();
		// The parcel goes back to its pool only after its bytes have been copied out by marshall.
		parcel.recycle();
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Forgets the cached score table, as a new start of the app does
	 */
	private void clearCachedScores() throws Exception {
		Field scores = GameDataManager.class.getDeclaredField("msScores");
		scores.setAccessible(true);
		// A null receiver sets the static field. Clearing it makes the next getScoresBalance read
		// preferences again instead of its cache.
		scores.set(null, null);
	}

	@Test
	public void scoreTableIsFirstUntilStoredAndCurrentWhenUnreadable() throws Exception {
		clearCachedScores();
		// With no stored table, the first entry of the table handed back is 25.
		assertEquals(25f, GameDataManager.getScoresBalance(mContext)[0], 0f);

		float[] table = {10f, 20f, 30f};
		GameDataManager.setScoresBalance(mContext, table);
		clearCachedScores();
		// A stored table survives a cache reset and is read back entry for entry.
		assertArrayEquals(table, GameDataManager.getScoresBalance(mContext), 0f);

		// An unreadable stored table does not fail: the table handed back starts 25, 60, 100, 132.
		mPreferences.edit().putString(GameDataManager.SCORE_BALANCE, "x").apply();
		clearCachedScores();
		assertArrayEquals(new float[] {25, 60, 100, 132}, Arrays.copyOf(GameDataManager.getScoresBalance(mContext), 4), 0f);

		// The result keeps the first two entries and then adds 40 and 32 in turn: 60 + 40 = 100
		// and 100 + 32 = 132.
		assertArrayEquals(new float[] {25, 60, 100, 132},
				GameDataManager.merge(new float[] {25, 60}, new float[] {25, 35, 40, 32}, 2), 0f);
	}

	@Test
	public void wordsFoundAreSavedReadAndRemovedPerLevelWord() {
		GameDataManager.saveLevel(mContext, "absolute", new HashSet<String>(Arrays.asList("also", "tube")));
		GameDataManager.saveLevel(mContext, "abstract", new HashSet<String>(Arrays.asList("cart")));
		// Compared as sets, because the array handed back need not keep the order of the saved
		// words.
		assertEquals(new HashSet<String>(Arrays.asList("also", "tube")),
				new HashSet<String>(Arrays.asList(GameDataManager.getSavedLevel(mContext, "absolute"))));

		// Removing one level word leaves the words saved under another word untouched.
		GameDataManager.removeLevel(mContext, "absolute");
		assertEquals(0, GameDataManager.getSavedLevel(mContext, "absolute").length);
		assertArrayEquals(new String[] {"cart"}, GameDataManager.getSavedLevel(mContext, "abstract"));
	}

	@Test
	public void oldWordsFoundAreReadAndOnlyAnUnreadableOneIsDropped() throws Exception {
		Bundle bundle = new Bundle();
		// The old format kept a list under the same key name inside the serialized bundle.
		bundle.putStringArrayList("SAVED_LEVELabsolute", new ArrayList<String>(Arrays.asList("also")));
		mPreferences.edit().putString("SAVED_LEVELabsolute", serialize(bundle)).apply();
		assertArrayEquals(new String[] {"also"}, GameDataManager.getSavedLevel(mContext, "absolute"));

		// An unreadable old entry sits beside a coins key, to check that dropping it removes
		// nothing else.
		mPreferences.edit().putString("SAVED_LEVELabstract", "x").putInt(GameDataManager.CURRENT_COINS, 12).apply();
		assertEquals(0, GameDataManager.getSavedLevel(mContext, "abstract").length);
		// The unreadable key is deleted rather than just skipped, while the readable old entry and
		// the coins stay.
		assertFalse(mPreferences.contains("SAVED_LEVELabstract"));
		assertArrayEquals(new String[] {"also"}, GameDataManager.getSavedLevel(mContext, "absolute"));
		assertEquals(12, mPreferences.getInt(GameDataManager.CURRENT_COINS, 0));
	}

	@Test
	public void countersAndFlagsAreKeptPerKey() {
		// Counting to 2 assumes the preferences start empty for each test.
		GameDataManager.increaseStartAmount(mContext);
		GameDataManager.increaseStartAmount(mContext);
		assertEquals(2, GameDataManager.getStartAmount(mContext));
		// The game count is read straight from its own key.
		mPreferences.edit().putInt(GameDataManager.GAME_AMOUNT, 3).apply();
		assertEquals(3, GameDataManager.getGameAmount(mContext));

		GameDataManager.setVoteWasPressed(mContext, true);
		assertTrue(GameDataManager.isVoteWasPressed(mContext));
		// Level-coin flags are kept per level number, so setting level 3 leaves level 4 false.
		GameDataManager.setLevelCoinsAdded(mContext, 3, true);
		assertTrue(GameDataManager.isLevelCoinsAdded(mContext, 3));
		assertFalse(GameDataManager.isLevelCoinsAdded(mContext, 4));
		// Update flags are kept per string key, so setting one name leaves another false.
		GameDataManager.setLevelUpdated(mContext, "classic", true);
		assertTrue(GameDataManager.isLevelUpdated(mContext, "classic"));
		assertFalse(GameDataManager.isLevelUpdated(mContext, "timed"));

		// Help and hint counts are stored under their prefix joined to the level word.
		mPreferences.edit().putInt(GameDataManager.HELP_SHOWED + "absolute", 2)
				.putInt(GameDataManager.HINT_SHOWED + "absolute", 5).apply();
		assertEquals(2, GameDataManager.getShowedHelpNumber(mContext, "absolute"));
		assertEquals(5, GameDataManager.getShowedHintNumber(mContext, "absolute"));
	}
}
