/*
 * Empty abstract base type; it declares no fields or methods.
 */
package com.welletec.android.library.androidmedia;

abstract public class AudioBase {
}
