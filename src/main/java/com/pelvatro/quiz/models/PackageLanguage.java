/*
 * Describes a language by name and a short code, plus two booleans, localMain and localSecondary.
 * All four values are set once through the constructor, and the class is not Parcelable.
 */
package com.pelvatro.quiz.models;

public class PackageLanguage {

  public String name, abbre;
  public boolean localMain, localSecondary;

  public PackageLanguage(String name, String abbre, boolean localMain, boolean localSecondary) {
    this.name = name;
    this.abbre = abbre;
    this.localMain = localMain;
    this.localSecondary = localSecondary;
  }

  public String getAbbre() {
    return abbre;
  }

  public String getName() {
    return name;
  }

  public boolean isLocalMain() {
    return localMain;
  }

  public boolean isLocalSecondary() {
    return localSecondary;
  }
}
