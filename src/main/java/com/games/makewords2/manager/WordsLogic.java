/*
 * Holds the fixed list of level words and hands it out through one shared instance made on first
 * use. The array is copied into a list once, when that instance is built. Every caller of getWords
 * then reads and writes that same list, so a change made by one caller is seen by all later ones.
 */
package com.games.makewords2.manager;

import java.util.ArrayList;
import java.util.Arrays;

public class WordsLogic {
	/**
	 * Null until the first getInstance call; after that it is the only instance handed out.
	 */
	private static WordsLogic INSTANCE;

	/**
	 * Level words, in level order: the words of a level are made from its letters
	 */
	private static final String[] LEVEL_WORDS = {
			"absolute", "abstract", "academic", "accident", "activity", "adventure", "aircraft", "alphabet", "ambition", "analysis",
			"animated", "announce", "anything", "apparent", "appetite", "approach", "argument", "artistic", "assembly", "atlantic",
			"attitude", "audience", "autumnal", "backbone", "balanced", "bathroom", "beautiful", "birthday", "blizzard", "boundary",
			"bracelet", "breakfast", "brighten", "brothers", "buildings", "business", "calendar", "campaign", "capacity", "cardinal",
			"carnival", "category", "champion", "chemical", "children", "chocolate", "circular", "climbing", "clothing", "colonial",
			"commerce", "complete", "computer", "concrete", "consider", "constant", "continue", "creature", "criminal", "cucumber",
			"currency", "customer", "database", "daughter", "december", "decision", "delicate", "designer", "detective", "diamonds",
			"dinosaur", "director", "discover", "distance", "document", "dolphins", "dominate", "downtown", "dramatic", "dreaming",
			"earnings", "educated", "elephant", "emphasis", "employee", "envelope", "equation", "evidence", "exercise", "external",
			"familiar", "favorite", "february", "festival", "fireplace", "flamingo", "football", "forecast", "forgiven", "fountain",
			"fraction", "friendly", "frontier", "function", "gardener", "generous", "gigantic", "graduate", "grateful", "guardian",
			"handsome", "hardware", "headline", "heritage", "historic", "horizons", "hospital", "humanity", "identity", "incident",
			"industry", "infinite", "innocent", "instance", "interval", "invasion", "jealousy", "keyboard", "kindness", "language",
			"lavender", "leadership", "learning", "lemonade", "librarian", "lifetime", "magazine", "magnetic", "majority", "marathon",
			"material", "medicine", "midnight", "military", "minister", "moisture", "monument", "mountain", "multiply", "mushroom",
			"national", "navigate", "negative", "neighbor", "notebook", "november", "numerous", "observer", "obstacle", "occasion",
			"official", "operator", "opponent", "orchestra", "ordinary"};

	/**
	 * The new ArrayList copies the array, so adding or removing words here leaves LEVEL_WORDS
	 * unchanged. It keeps the array's order, so index n holds the word at position n of that
	 * array.
	 */
	private ArrayList<String> mWords = new ArrayList<String>(Arrays.asList(LEVEL_WORDS));

	/**
	 * Builds the instance on the first call and returns that same one on every later call, so the
	 * words are copied only once.
	 */
	public static WordsLogic getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new WordsLogic();
		}
		return INSTANCE;
	}

	/**
	 * Returns the live list, not a copy: a caller that sorts or edits it changes the words every
	 * other caller sees.
	 */
	public ArrayList<String> getWords() {
		return mWords;
	}
}
