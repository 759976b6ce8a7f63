// Stand-in for the host ad-control SDK's plug-in init interface (com.xm.cmycontrol, not in the project).
package com.xm.cmycontrol.connector;

import android.content.Context;

/**
 * A plug-in's init entry; the host calls it once with the application context.
 */
public interface InitAD {
    void init(Context context);
}
