/*
 * Declares an empty abstract base type, with no fields or methods.
 */
package com.welletec.android.library.androidmedia;

public abstract class AndroidMediaBase {
}
