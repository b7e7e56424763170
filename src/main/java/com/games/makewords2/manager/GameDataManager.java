/*
 * Persists the word game's progress in the app's default SharedPreferences, through static helpers
 * that each read or write one key. Most keys are fixed names, and those ending in an underscore
 * are prefixes joined to a level number, a word or a mode. The score balance table is cached in a
 * static field after the first read. Saved games are restored from the current store first; if
 * that yields no score, the code falls back to an older serialized-bundle format, and if that
 * fails it rebuilds the values from per-word data before saving. Bundles are stored as Base64 text
 * of a gzip-compressed Parcel, and serializeBundle and deserializeBundle must stay exact inverses.
 */
package com.games.makewords2.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GameDataManager {
    public static final String SHOW_ADS = "SHOW_ADS";
    public static final String VOTE_WAS_PRESSED = "VOTE_WAS_PRESSED";
    public static final String AD_SHOWED = "AD_SHOWED_";
    public static final String SCORE_BALANCE = "SCORE_BALANCE";
    public static final String VOLUME_ON = "VOLUME_ON";
    public static final String CURRENT_SCORE = "CURRENT_SCORE";
    private static final String GAME_DATA_VERSION = "GAME_DATA_VERSION";
    private static final String SAVED_LEVEL_SET = "SAVED_LEVEL_SET";
    public static final String LAST_START_DAY = "LAST_START_DAY";
    private static final String SAVED_GAME_OLD = "SAVED_GAME";
    private static final String TEST_DATA_VERSION = "TEST_DATA_VERSION";
    public static final int TEST_VERSION_1 = 101;
    public static final String CURRENT_COINS = "CURRENT_COINS";
    public static final String CURRENT_LEVEL = "CURRENT_LEVEL";
    private static final String PARTS_FOR_LEVEL = "PARTS_FOR_LEVEL_";
    public static final String LEVEL_COINS_ADDED = "LEVEL_COINS_ADDED_";
    public static final String LEVEL_UPDATED = "LEVEL_UPDATED_";
    public static final String GAME_AMOUNT = "GAME_AMOUNT";
    public static final String START_AMOUNT = "START_NUMBER";
    public static final String COMPLETE_LEVEL_TIME = "COMPLETE_LEVEL_TIME_";
    public static final int GAME_DATA_VERSION_NUMBER = 16;
    public static final int SCORES_VERSION_CURRENT = 1;
    public static final String HELP_SHOWED = "HELP_SHOWED";
    public static final String HINT_SHOWED = "HINT_SHOWED";
    private static final String SAVED_LEVEL_OLD = "SAVED_LEVEL";
    private static final String DESCRIPTION = "DESCRIPTION_";
    /**
     * Default balance table, returned by getScoresBalance when no SCORE_BALANCE entry has been
     * saved.
     */
    private static final float[] SCORES_FIRST = {25.0f, 60.0f, 100.0f, 132.64099f, 173.90099f, 242.02599f, 291.224f, 363.489f, 404.101f, 469.57703f, 546.0f, 600.586f, 656.75f, 694.239f, 740.935f, 797.255f, 837.795f, 868.402f, 949.62195f, 1007.47797f, 1046.0f, 1094.517f, 1161.463f, 1250.657f, 1362.825f, 1454.3949f, 1502.5609f, 1607.5979f, 1701.4899f, 1758.8599f, 1872.0f, 1953.733f, 2052.305f, 2175.3179f, 2247.9878f, 2321.8428f, 2425.6228f, 2520.8647f, 2574.3347f, 2708.9817f, 2795.7817f, 2878.6458f, 2921.6997f, 2987.3228f, 3043.5828f, 3188.253f, 3284.845f, 3359.585f, 3444.633f, 3562.4202f, 3668.0f, 3771.606f, 3848.65f, 3919.169f, 4024.035f, 4124.785f, 4246.8174f, 4327.8335f, 4588.3335f, 4696.1245f, 4813.5845f, 4932.6675f, 5117.0996f, 5204.1064f, 5385.5864f, 5496.2363f, 5625.1626f, 5722.655f, 5841.027f, 6056.83f, 6160.5503f, 6274.137f, 6486.661f, 6634.805f, 6757.185f, 6857.5f, 6967.232f, 7090.3438f, 7174.7617f, 7261.5527f, 7398.0f, 7578.727f, 7803.515f, 7952.0703f, 8038.786f, 8158.211f, 8305.551f, 8506.033f, 8628.4375f, 8800.779f, 8882.39f, 9066.398f, 9231.33f, 9471.4f, 9671.294f, 9791.289f, 9920.101f, 10080.683f, 10139.396f, 10230.514f, 10434.0f, 10581.742f, 10783.19f, 10959.873f, 11077.885f, 11231.51f, 11326.806f, 11639.817f, 11765.39f, 11909.15f, 12016.38f, 12117.157f, 12180.485f, 12303.145f, 12361.402f, 12459.183f, 12669.282f, 12910.735f, 13058.123f, 13189.707f, 13291.0f, 13462.589f, 13569.603f, 13789.152f, 13920.628f, 14096.333f, 14273.943f, 14400.109f, 14450.585f, 14827.9795f, 15010.629f, 15287.185f, 15427.685f, 15627.687f, 15731.803f, 16003.357f, 16244.201f, 16353.126f, 16519.455f, 16634.2f, 16827.0f, 17038.973f, 17227.797f, 17354.053f, 17445.496f, 17740.781f, 18006.818f, 18252.256f, 18420.883f, 18668.436f, 18821.416f, 18934.1f, 19224.791f, 19351.457f, 19501.148f, 19669.398f, 19787.242f, 19925.252f, 20152.535f, 20219.848f, 20461.0f, 20563.52f, 20712.324f, 20929.328f, 21289.787f};
    /**
     * Per-step values that merge adds up into a running total when a stored table can't be
     * decoded.
     */
    private static final float[] SCORES_CURRENT = {25, 35, 40, 32, 41, 68, 49, 72, 40, 65, 76, 54, 56, 37, 46, 56, 40, 30, 81, 57, 38, 48, 66, 89, 112, 91, 48, 105, 93, 57, 113, 81, 98, 123, 72, 73, 103, 95, 53, 134, 86, 82, 43, 65, 56, 144, 96, 74, 85, 117, 105, 103, 77, 70, 104, 100, 122, 81, 260, 107, 117, 119, 184, 87, 181, 110, 128, 97, 118, 215, 103, 113, 212, 148, 122, 100, 109, 123, 84, 86, 136, 180, 224, 148, 86, 119, 147, 200, 122, 172, 81, 184, 164, 240, 199, 119, 128, 160, 58, 91, 203, 147, 201, 176, 118, 153, 95, 313, 125, 143, 107, 100, 63, 122, 58, 97, 210, 241, 147, 131, 101, 171, 107, 219, 131, 175, 177, 126, 50, 377, 182, 276, 140, 200, 104, 271, 240, 108, 166, 114, 192, 211, 188, 126, 91, 295, 266, 245, 168, 247, 152, 112, 290, 126, 149, 168, 117, 138, 227, 67, 241, 102, 148, 217, 360};
    private static final float[] SCORES_TEST_1 = Arrays.copyOf(SCORES_CURRENT, SCORES_CURRENT.length);
    /**
     * Static cache of the balance table. It is filled by the first getScoresBalance call or by
     * setScoresBalance, and after that the preferences are not read again for this value.
     */
    private static float[] msScores;

    public static int getGameAmount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(GAME_AMOUNT, 0);
    }

    public static boolean isLevelCoinsAdded(Context context, int level) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(LEVEL_COINS_ADDED + level, false);
    }

    public static void setLevelCoinsAdded(Context context, int level, boolean levelCoinsAdded) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(LEVEL_COINS_ADDED + level, levelCoinsAdded).apply();
    }

    /**
     * Updates the cache first and then stores the array inside a bundle, so that getScoresBalance
     * in the same process returns the new array even before the asynchronous apply has finished.
     */
    public static void setScoresBalance(Context context, float[] newBalance){
        msScores = newBalance;

        //save to SharedPreferences
        Bundle bundle = new Bundle();
        bundle.putFloatArray(SCORE_BALANCE, newBalance);
        String scores = serializeBundle(bundle);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SCORE_BALANCE, scores).apply();
    }

    /**
     * A stored entry that fails to decode does not reach the caller as an exception. If
     * deserializeBundle returns null, setClassLoader throws a NullPointerException, and the catch
     * branch replaces the cache with the merged default table.
     */
    public static float[] getScoresBalance(Context context) {
        try {
            if (msScores == null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String scores = preferences.getString(SCORE_BALANCE, null);

                if (scores == null) {
                    msScores = SCORES_FIRST;
                } else {
                    Bundle bundle = deserializeBundle(scores);
                    bundle.setClassLoader(context.getClassLoader());
                    msScores = bundle.getFloatArray(SCORE_BALANCE);
                }
            }
        } catch (RuntimeException runtimeException) {
            msScores = merge(SCORES_FIRST, SCORES_CURRENT, SCORES_VERSION_CURRENT);
        }
        return msScores;
    }

    /**
     * Copies the first dataVersion entries from oldScores, then turns every later entry into the
     * previous one plus its own value. For example, merge(SCORES_FIRST, SCORES_CURRENT, 1) starts
     * from {25, 35, 40, ...}, keeps index 0 at 25, then gets 25+35=60 and 60+40=100. dataVersion
     * must not exceed either array's length, or arraycopy throws.
     */
    public static float[] merge(float[] oldScores, float[] scores, int dataVersion) {
        float[] merged = Arrays.copyOf(scores, scores.length);
        System.arraycopy(oldScores, 0, merged, 0, dataVersion);
        // With dataVersion 0 nothing is copied, and index 0 keeps scores[0] unchanged because the
        // running sum starts at index 1.
        int i = Math.max(dataVersion, 1);
        while (i < merged.length) {
            merged[i] = merged[i - 1] + merged[i];
            i++;
        }
        return merged;
    }

    /**
     * Mode is appended to the LEVEL_UPDATED prefix, so each mode string has its own independent
     * flag.
     */
    public static boolean isLevelUpdated(Context context, String mode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(LEVEL_UPDATED + mode, false);
    }

    public static void setLevelUpdated(Context context, String mode, boolean updated) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(LEVEL_UPDATED + mode, updated).apply();
    }

    public static boolean isVoteWasPressed(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(VOTE_WAS_PRESSED, false);
    }

    public static void setVoteWasPressed(Context context, boolean voteWasPressed) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(VOTE_WAS_PRESSED, voteWasPressed).apply();
    }

    /**
     * This read-modify-write is not atomic, so two overlapping calls can both write the same
     * count.
     */
    public static void increaseStartAmount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int value = preferences.getInt(START_AMOUNT, 0) + 1;
        preferences.edit().putInt(START_AMOUNT, value).apply();
    }

    public static int getStartAmount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(START_AMOUNT, 0);
    }

    public static void saveGame(Context context, GameProcessManager manager){
        Log.d("SharedPreferences", "saveGame");

        // A game with zero or negative score is never written, so it can't overwrite a stored game
        // that has a positive score.
        if (manager.getCurrentScore() <= 0) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        manager.save(context, preferences);
    }

    /**
     * Uses a positive restored score as the sign of valid data in the current store. Only when it
     * is missing does the code try the legacy SAVED_GAME bundle or recompute the values.
     */
    public static GameProcessManager restoreGame(Context context, GameProcessManager manager){
        Log.d("SharedPreferences", "restoreGame");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        manager.restore(context, preferences);
        if (manager.getCurrentScore() > 0) {
            return manager;
        }

        // copy old data to new storage
        Bundle managerBundle;
        try {
            managerBundle = getSavedGameOld(context);
            if (managerBundle == null) {
                return manager;
            }

            // The presence of GAME_PROCESS_MANAGER_BUNDLE decides which legacy layout the bundle
            // has. Bundles without it are read as the V2 layout.
            if (managerBundle.containsKey(GameProcessManager.GAME_PROCESS_MANAGER_BUNDLE)) {
                manager.restoreFromBundleOldV1(context, managerBundle);
            } else {
                manager.restoreFromBundleOldV2(context, managerBundle);
            }
            saveGame(context, manager);
        } catch (RuntimeException e) {
            // Any runtime failure while migrating, including a null bundle from a failed decode,
            // leads to rebuilding the data from per-word records so the player keeps as much
            // progress as can be worked out.
            fillManagerDataByCalculating(context, manager);
            saveGame(context, manager);
            e.printStackTrace();
        }

        // Reloads from preferences after the migration save. The manager then matches what is
        // persisted, although saveGame skips the write when the rebuilt score is zero.
        manager.restore(context, preferences);

        return manager;
    }

    /**
     * Works only from data stored outside the game record: saved words per level word, the highest
     * available level, and the per-word help and hint counters.
     */
    private static void fillManagerDataByCalculating(Context context, GameProcessManager manager) {
        // if we were unable to restore data from preferences or bundles, need to calculate and
        // fill as much data as possible
        WordsLogic logic = WordsLogic.getInstance();

        // set score
        int score = 0;
        for (String word : logic.getWords()) {
            String[] wordList = getSavedLevel(context, word);
            // Copying into a HashSet removes duplicate words, so each distinct word counts once
            // toward the score by its length. For example, a saved list {"cat", "cat", "dog"} adds
            // 6.
            HashSet<String> list = new HashSet<>(Arrays.asList(wordList));
            if (list.size() > 0) {
                for (String string : list) {
                    score += string.length();
                }
            }
        }
        manager.setCurrentScore(score);

        // set level
        LevelManager levelManager = LevelManager.getInstance();
        int levelNumber = levelManager.getMaxAvailableLevel();
        manager.setLastAvailableLevel(levelNumber);
        manager.setCurrentLevel(levelNumber);

        // set coins
        int coins = levelNumber * 5;
        if (levelNumber > 0)
        {
            coins += 20;
        }
        if (levelNumber > 1)
        {
            coins += 10;
        }

        for (String word : logic.getWords())
        {
            coins -= getShowedHelpNumber(context, word) * 9;
            coins -= getShowedHintNumber(context, word) * 2;
        }
        // The charges for helps and hints can exceed the coins earned, so the total is clamped so
        // it never goes below zero.
        coins = Math.max(coins, 0);

        manager.setCurrentCoins(coins);
    }

    public static int getShowedHelpNumber(Context context, String word) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(HELP_SHOWED + word, 0);
    }

    public static int getShowedHintNumber(Context context, String word) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(HINT_SHOWED + word, 0);
    }

    private static Bundle getSavedGameOld(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String data = preferences.getString(SAVED_GAME_OLD, null);
        if (data == null) {
            return null;
        }
        Bundle managerBundle = GameDataManager.deserializeBundle(data);
        managerBundle.setClassLoader(context.getClassLoader());
        return managerBundle;
    }

    /**
     * API 11 and later store a native string set under SAVED_LEVEL_SET. Older devices store an
     * ArrayList in a serialized bundle under SAVED_LEVEL_OLD, using the same key for the
     * preference and for the bundle entry.
     */
    public static void saveLevel(Context context, String word, HashSet<String> wordList) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            preferences.edit().putStringSet(SAVED_LEVEL_SET + word, wordList).apply();
        } else { // older versions store the list in a serialized bundle
            Bundle wordBundle = new Bundle();
            wordBundle.putStringArrayList(SAVED_LEVEL_OLD + word, new ArrayList<>(wordList));
            String saveBundle = serializeBundle(wordBundle);
            preferences.edit().putString(SAVED_LEVEL_OLD + word, saveBundle).apply();
        }
    }

    public static String[] getSavedLevel(Context context, String word) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the set key is missing on a newer device, the else branch still reads the legacy
        // bundle. This lets levels saved in the old format load until saveLevel writes them in the
        // set format.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                preferences.contains(SAVED_LEVEL_SET + word)) {
            Set<String> wordSet = preferences.getStringSet(SAVED_LEVEL_SET + word, null);
            if (wordSet == null) {
                return new String[0];
            }

            // remove old value
            if (preferences.contains(SAVED_LEVEL_OLD + word)) {
                preferences.edit().remove(SAVED_LEVEL_OLD + word).apply();
            }

            // toArray yields Object[], and copyOf with String[].class produces the String[] type
            // that callers expect.
            Object[] objects = wordSet.toArray();
            return Arrays.copyOf(objects, objects.length, String[].class);
        } else {
            String data = preferences.getString(SAVED_LEVEL_OLD + word, null);
            if (data == null) {
                return new String[0];
            }
            try {
                Bundle wordBundle = deserializeBundle(data);
                wordBundle.setClassLoader(context.getClassLoader());
                ArrayList<String> wordList = wordBundle.getStringArrayList(SAVED_LEVEL_OLD + word);
                Object[] objects = wordList.toArray();
                return Arrays.copyOf(objects, objects.length, String[].class);
            } catch (RuntimeException e) {
                preferences.edit()
                        .remove(SAVED_LEVEL_OLD + word)
                        .apply();
                return new String[0];
            }
        }
    }

    /**
     * Clears both storage formats, because a word may still have data in either one.
     */
    public static void removeLevel(Context context, String word) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().remove(SAVED_LEVEL_OLD + word).apply();
        preferences.edit().remove(SAVED_LEVEL_SET + word).apply();
    }

    /**
     * The output is Base64 text of the gzip-compressed bytes of the marshalled Parcel. It returns
     * null if compression throws an IOException.
     */
    private static String serializeBundle(Bundle bundle) {
        String serializedBundle;
        Parcel p = Parcel.obtain();
        GZIPOutputStream zos = null;
        try {
            p.writeBundle(bundle);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            zos = new GZIPOutputStream(new BufferedOutputStream(bos));
            zos.write(p.marshall());
            // The stream must be closed before toByteArray, because closing flushes the buffered
            // data and writes the gzip trailer. Without it the bytes would be incomplete.
            zos.close();
            serializedBundle = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            serializedBundle = null;
        } finally {
            // The Parcel came from the shared pool through obtain, so it is recycled whether or
            // not serialization succeeded.
            p.recycle();
        }
        return serializedBundle;
    }

    /**
     * Reverses serializeBundle step by step: Base64 decode, gunzip, unmarshall into a Parcel, then
     * read the bundle. Returns null on an IOException, and callers then fail when they dereference
     * the result.
     */
    private static Bundle deserializeBundle(String data) {
        Bundle bundle;
        Parcel p = Parcel.obtain();
        GZIPInputStream zis = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            zis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            int count;
            // Reads in 1024-byte chunks until end of stream, because the decompressed size isn't
            // known in advance.
            while ((count = zis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            zis.close();
            byte[] bytes = bos.toByteArray();
            p.unmarshall(bytes, 0, bos.size());
            // unmarshall leaves the read position at the end of the data, so it must be rewound to
            // 0 before readBundle. Otherwise the bundle would read as empty.
            p.setDataPosition(0);
            bundle = p.readBundle();
        } catch (IOException e) {
            e.printStackTrace();
            bundle = null;
        } finally {
            p.recycle();
            // A second close is also tried in finally, so the stream is released when decoding
            // throws before the close inside the try block.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bundle;
    }
}
