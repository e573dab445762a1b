/*
 * Holds one ad's snippet text as its name, plus the time in milliseconds when it was first shown.
 */
package com.fenvezo.sdk.remote.core;

public class AdRecord {
  private String name = "";
  /**
   * Zero means not yet shown; loadAd stamps it only once.
   */
  private long lastShowTime = 0;

  public AdRecord(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  @Override
  public String toString() {
    return this.name + " [lastShowTime:]" + this.lastShowTime;
  }

  public long getLastShowTime() {
    return lastShowTime;
  }

  public void setLastShowTime(long lastShowTime) {
    this.lastShowTime = lastShowTime;
  }

}
