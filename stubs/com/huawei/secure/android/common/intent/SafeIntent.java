// Stand-in for the Huawei secure SDK's SafeIntent (com.huawei.secure.android, served only from Huawei's
// repository): a copy of an intent whose extras are read without throwing on a malformed parcel.
package com.huawei.secure.android.common.intent;

import android.content.Intent;

/**
 * An intent whose string extras read as null when its extras cannot be unparcelled.
 */
public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent);
    }

    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
