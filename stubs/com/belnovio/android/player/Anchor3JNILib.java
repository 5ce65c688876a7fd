package com.belnovio.android.player;

/**
 * Stand-in for the JNI bridge of the native M4KE decoder library, which is not here. The method
 * stays native and no library is loaded, so a call throws UnsatisfiedLinkError, which its caller
 * (AdPlayerController) handles.
 */
public class Anchor3JNILib {
	private static Anchor3JNILib instance = new Anchor3JNILib();

	public static Anchor3JNILib getInstance() {
		return instance;
	}

	public native byte[] GetFilename(int handle);
}
