/*
 * Lazily creates one shared GameStorage and reads or adds to game counters kept in AppPreferences.
 * getInstance must run first, because it also sets the static prefs that the other methods use.
 */
package app.quiz.game;

import app.prefs.AppPreferences;

import com.pelvatro.quiz.models.GameValue;

public class GameStorage {

    public static GameStorage instance = null;
    public static AppPreferences prefs = null;

    public static GameStorage getInstance(){
        if (instance == null)
            instance = new GameStorage();

        if (prefs == null)
            prefs = AppPreferences.getInstance();

        return instance;
    }

    /**
     * Reads, then writes: a stored 10 with value 5 becomes 15, and a negative value subtracts.
     */
    public void increment(String preference, int value){
        int prefValue = prefs.getInt(preference);
        prefs.putInt(preference, prefValue + value);
    }


    public GameValue getGameValue(){
        int keys = prefs.getInt("game_keys");
        int coins = prefs.getInt("game_coins");
        int gameLevel = prefs.getInt("game_level");

        return new GameValue(keys, coins, gameLevel);
    }
}
