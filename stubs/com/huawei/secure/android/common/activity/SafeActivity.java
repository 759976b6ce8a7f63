// Stand-in for the Huawei secure SDK's SafeActivity (com.huawei.secure.android, served only from Huawei's
// repository): the base activity its callers extend; they check their intents themselves (SafeIntent).
package com.huawei.secure.android.common.activity;

import android.app.Activity;

/**
 * Base activity of the secure SDK.
 */
public class SafeActivity extends Activity {
}
