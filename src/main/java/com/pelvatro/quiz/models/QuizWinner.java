/*
 * Holds a quiz winner's profile as twelve strings: user uid, title, name, country, message,
 * picture, three social links, flag, video and detail message. It can only be built from an
 * Android Parcel. writeToParcel emits the same twelve strings in the order the Parcel constructor
 * reads them, so both lists must change together.
 */
package com.pelvatro.quiz.models;

import android.os.Parcel;
import android.os.Parcelable;

public class QuizWinner implements Parcelable {

  /**
   * All twelve fields are Strings, so a read-order slip still compiles and silently puts one value
   * into another field.
   */
  public String useruid,
      title,
      name,
      country,
      msg,
      picture,
      facebook_url,
      twitter_url,
      instagram_url,
      flag,
      youtube_video,
      detail_msg;

  /**
   * The sole constructor reads from a Parcel. With no no-arg constructor, building an instance
   * needs a Parcel whose strings were written in this order.
   */
  public QuizWinner(Parcel in) {
    this.useruid = in.readString();
    this.title = in.readString();
    this.name = in.readString();
    this.country = in.readString();
    this.msg = in.readString();
    this.picture = in.readString();
    this.facebook_url = in.readString();
    this.twitter_url = in.readString();
    this.instagram_url = in.readString();
    this.flag = in.readString();
    this.youtube_video = in.readString();
    this.detail_msg = in.readString();
  }

  public String getCountry() {
    return country;
  }

  public String getDetail_msg() {
    return detail_msg;
  }

  public String getFacebook_url() {
    return facebook_url;
  }

  public String getFlag() {
    return flag;
  }

  public String getInstagram_url() {
    return instagram_url;
  }

  public String getMsg() {
    return msg;
  }

  public String getName() {
    return name;
  }

  public String getPicture() {
    return picture;
  }

  public String getTitle() {
    return title;
  }

  public String getTwitter_url() {
    return twitter_url;
  }

  public String getUseruid() {
    return useruid;
  }

  public String getYoutube_video() {
    return youtube_video;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Mirrors the constructor's order exactly, starting with useruid and ending with detail_msg.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.useruid);
    dest.writeString(this.title);
    dest.writeString(this.name);
    dest.writeString(this.country);
    dest.writeString(this.msg);
    dest.writeString(this.picture);
    dest.writeString(this.facebook_url);
    dest.writeString(this.twitter_url);
    dest.writeString(this.instagram_url);
    dest.writeString(this.flag);
    dest.writeString(this.youtube_video);
    dest.writeString(this.detail_msg);
  }

  /**
   * createFromParcel delegates to the Parcel constructor, and newArray allocates an empty array.
   */
  public static final Parcelable.Creator<QuizWinner> CREATOR =
      new Parcelable.Creator<QuizWinner>() {
        @Override
        public QuizWinner createFromParcel(Parcel source) {
          return new QuizWinner(source);
        }

        @Override
        public QuizWinner[] newArray(int size) {
          return new QuizWinner[size];
        }
      };
}
