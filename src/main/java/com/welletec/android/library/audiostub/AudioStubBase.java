/*
 * Declares an abstract base class whose only member is an empty public constructor.
 */
package com.welletec.android.library.audiostub;

public abstract class AudioStubBase {
	
	public AudioStubBase() {
	}

}
