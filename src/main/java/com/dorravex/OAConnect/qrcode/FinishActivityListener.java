/*
 * Dialog listener that finishes the activity given at construction both when the dialog is
 * cancelled and when any of its buttons is clicked.
 */
package com.dorravex.OAConnect.qrcode;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
  
  private final Activity activity;

  public FinishActivityListener(Activity activityToFinish) {
    activity = activityToFinish;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    finishActivity();
  }

  /**
   * The button index is ignored, so every button finishes the activity.
   */
  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    finishActivity();
  }

  private void finishActivity() {
    activity.finish();
  }
  
}
