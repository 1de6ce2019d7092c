package app.badge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a badge keeps across a save and restore.
 */
public final class BadgeState {
  private BadgeState() {}

  /**
   * The saved form of a badge. A badge here is a plain dot, so nothing beyond its presence is kept.
   */
  public static final class State implements Parcelable {
    public static final Creator<State> CREATOR = new Creator<State>() {
      @Override
      public State createFromParcel(Parcel in) {
        return new State();
      }

      @Override
      public State[] newArray(int size) {
        return new State[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
  }
}
