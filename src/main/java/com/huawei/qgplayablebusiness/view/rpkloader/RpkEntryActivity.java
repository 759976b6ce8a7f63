/*
 * Checks the launching intent and, for the shortcut action, turns a deeplink taken from an extra
 * into a plain VIEW intent, starts it and closes itself. A null intent or one whose extras cannot
 * be read finishes the activity at once. For any other action onCreate leaves the activity open,
 * and onPause then turns off the exit transition.
 */
package com.huawei.qgplayablebusiness.view.rpkloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.qgbase.log.QGLog;
import com.huawei.secure.android.common.activity.SafeActivity;
import com.huawei.secure.android.common.intent.SafeIntent;

public class RpkEntryActivity extends SafeActivity {

  private static final String TAG = "RpkEntryActivity";

  /**
   * Reading any extra unparcels the whole extras bundle, so malformed extras throw here and count
   * as a parse error.
   */
  private boolean hasParseException(Intent intent) {
    if (intent != null) {
      try {
        intent.getStringExtra("TestIntent");
      } catch (Throwable e) {
        QGLog.e(TAG, "intent has some error");
        return true;
      }
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    QGLog.i(TAG, "RpkEntryActivity onCreate");
    Intent intent = getIntent();
    // This runs before the SafeIntent wrap so that an unreadable intent ends the activity early.
    if (intent == null || hasParseException(intent)) {
      QGLog.e(TAG, "getIntent() == null");
      finish();
      return;
    }
    Intent safeIntent = new SafeIntent(intent);
    String action = safeIntent.getAction();
    if (TextUtils.equals(action, "com.huawei.fastapp.app.RpkShortAction")) {
      String loadRpkAddr = safeIntent.getStringExtra("rpk_load_deeplink");
      // A missing or empty deeplink closes the activity without starting anything.
      if (TextUtils.isEmpty(loadRpkAddr)) {
        finish();
        return;
      }
      // VIEW with the deeplink as data lets the system pick which activity handles the link.
      Intent realIntent = new Intent().setAction(Intent.ACTION_VIEW);
      QGLog.i(TAG, "Start by deeplink:" + loadRpkAddr);
      realIntent.setData(Uri.parse(loadRpkAddr));
      startActivity(realIntent);
      finish();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Intent safeIntent = new SafeIntent(getIntent());
    String action = safeIntent.getAction();
    if (TextUtils.equals(action, "com.huawei.fastapp.app.RpkShortAction")) {
      QGLog.e(TAG, "jump onPause");
    } else {
      // Passing 0 for both animations removes the transition for launches that are not deeplink
      // shortcuts.
      overridePendingTransition(0, 0);
    }
  }
}
