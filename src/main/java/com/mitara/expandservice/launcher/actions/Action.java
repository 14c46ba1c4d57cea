/*
 * Contract for handlers that answer a named method call with a Bundle.
 */
package com.mitara.expandservice.launcher.actions;

import android.content.Context;
import android.os.Bundle;

public interface Action {
    Bundle call(Context context, String method, Bundle arg);
}
