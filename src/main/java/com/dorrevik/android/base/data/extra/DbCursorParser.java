package com.dorrevik.android.base.data.extra;

/**
 * A parser of database cursors that an application may register with BaseApp. No member is used yet.
 */
public interface DbCursorParser {
}
