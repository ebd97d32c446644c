package com.dorrevik.android.base.data.extra;

/**
 * A parser of JSON answers that an application may register with BaseApp. No member is used yet.
 */
public interface JsonParser {
}
