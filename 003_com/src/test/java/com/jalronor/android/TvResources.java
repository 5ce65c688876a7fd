package com.jalronor.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The TV's own resource, as its system image overlays it: a window starts out of touch mode
 * (config_defaultInTouchMode is false), so a view asked before it is attached answers as on a TV.
 */
@Implements(Resources.class)
public class TvResources extends ShadowResources {
	private static final int DEFAULT_IN_TOUCH_MODE = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");

	@RealObject
	private Resources resources;

	@Implementation
	protected boolean getBoolean(int id) {
		return id != DEFAULT_IN_TOUCH_MODE && reflector(ResourcesReflector.class, resources).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
