package com.dorrevik.android.base.data;

/**
 * A cache that an application built on BaseApp may hand to the base library. No member is used yet.
 */
public interface Cache {
}
