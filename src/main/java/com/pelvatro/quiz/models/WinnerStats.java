/*
 * Holds a title, subtitle, score and percentage score, all as strings, with getters and a no-arg
 * constructor.
 */
package com.pelvatro.quiz.models;

public class WinnerStats {

  public String sub_title, title, score, percentage_score;

  public WinnerStats() {}

  public String getPercentage_score() {
    return percentage_score;
  }

  public String getScore() {
    return score;
  }

  public String getSub_title() {
    return sub_title;
  }

  public String getTitle() {
    return title;
  }
}
