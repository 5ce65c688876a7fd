/*
 * Common contract: an action takes a context and parameters, returns result.
 */
package com.jalronor.android.action;

import android.content.Context;

import java.util.Map;

public interface Action {
    Object execute(Context context, Map<String, Object> map);
}
