/*
 * Ad placement scenes, each carrying a fixed integer code that getValue returns instead of the
 * ordinal.
 */
package com.belnovio.android.ad.action;

public enum AdScene {
	None(0),
	Startup(100),
	CIBNPaidLarge(101),
	PPrem(200),
	PPause(201),
	PPos(202),
	PExercise(203),
	MPStartup(10000),
	MPTVStartup(20000);
	
	private int value = 0;
	private AdScene(int value) {
		this.value = value;
	}
	
	public final int getValue() {
		return this.value;
	}
}
