package com.belnovio.android.util;

/**
 * The activities' main-thread handler; the same thing as MainThreadHandler under the name that
 * MRBaseActivity uses.
 */
public class BaseHandler extends MainThreadHandler {
}
