/*
 * Holds a player's coins, keys and level as ints.
 */
package com.pelvatro.quiz.models;

public class GameValue {

  public int coins, keys, level;

  /**
   * Takes keys first, then coins, then level, unlike the field order. For example, (5, 100, 2)
   * gives keys 5, coins 100 and level 2.
   */
  public GameValue(int keys, int coins, int level) {
    this.keys = keys;
    this.coins = coins;
    this.level = level;
  }

  public int getCoins() {
    return coins;
  }

  public int getKeys() {
    return keys;
  }

  public int getLevel() {
    return level;
  }
}
