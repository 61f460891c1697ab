/*
 * Abstract base holding an enabled flag, with static helpers for comparing and loading optional
 * strings. Native config strings that come back empty are turned into null.
 */
package com.welletec.fatappframework.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welletec.fatappframework.FatAppProcess;

public abstract class GroupedStringConfig {

    public final boolean mEnabled;

    protected GroupedStringConfig(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Despite the name, two nulls compare as equal, and an empty string matches another empty
     * string.
     */
    protected static boolean equivalentNeitherEmpty(@Nullable String a, @Nullable String b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        return a.equals(b);
    }

    protected static @Nullable String getNativeConfigStringUnlessEmpty(int stringId) {
        String s = FatAppProcess.getInstance().getNativeConfigString(stringId);
        return s.isEmpty() ? null : s;
    }

    /**
     * Compares only mEnabled.
     */
    protected boolean sameAs(@NonNull GroupedStringConfig other) {
        return mEnabled == other.mEnabled;
    }
}
