/*
 * Holds a prize's integer amount with its type and image URL strings, read through getters.
 */
package com.pelvatro.quiz.models;

public class GamePrize {

  public int amount;
  public String type, image_url;

  public GamePrize() {}

  public int getAmount() {
    return amount;
  }

  public String getImage_url() {
    return image_url;
  }

  public String getType() {
    return type;
  }
}
