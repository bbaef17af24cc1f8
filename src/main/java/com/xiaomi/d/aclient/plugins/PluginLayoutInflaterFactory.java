package com.xiaomi.d.aclient.plugins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Creates a plugin's own views (full class names in its layouts) through the class loader of the
 * context they are inflated in. Platform views (no package in the name) and names it can't load
 * are left to the inflater: it returns null.
 */
public class PluginLayoutInflaterFactory implements LayoutInflater.Factory {
	private final HashMap<String, Constructor<? extends View>> mConstructors = new HashMap<String, Constructor<? extends View>>();

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (name == null || name.indexOf('.') < 0) {
			return null;
		}
		try {
			Constructor<? extends View> constructor = mConstructors.get(name);
			if (constructor == null) {
				Class<? extends View> cls = context.getClassLoader().loadClass(name).asSubclass(View.class);
				constructor = cls.getConstructor(Context.class, AttributeSet.class);
				mConstructors.put(name, constructor);
			}
			return constructor.newInstance(context, attrs);
		} catch (Exception e) {
			return null;
		}
	}
}
