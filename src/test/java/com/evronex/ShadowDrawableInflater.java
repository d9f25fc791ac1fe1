package com.evronex;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix, registered in robolectric.properties: appcompat's TintResources is built with the
 * old Resources constructor, whose class loader is the system one. On a device that loader holds
 * the framework; on the JVM it holds the uninstrumented android-all jar, so framework drawables
 * named by class (the progress spinner's AnimationScaleListDrawable) fail to inflate and every
 * ProgressDialog of an activity throws. Drawables are loaded through the sandbox's loader instead.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {
	@RealObject
	private DrawableInflater realInflater;

	@Implementation
	protected void __constructor__(Resources res, ClassLoader classLoader) {
		Shadow.invokeConstructor(DrawableInflater.class, realInflater,
				ClassParameter.from(Resources.class, res),
				ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
	}
}
