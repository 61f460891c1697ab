package com.welletec.android.library;

import androidx.annotation.Keep;

/**
 * Handed to the native code as a class reference when it is bound.
 */
@Keep
public class VideoPlayer
{
}
