/*
 * Reads typed values from the private "steps" preference file, picking the typed getter by the
 * class of the default that is passed in.
 */
package com.ixvitec.icare.app.util.steps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The step counter's settings (such as the daily plan "planWalk_QTY"), in the private "steps"
 * preference file.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "steps";
	private final Context context;

	public SharedPreferencesUtils(Context context) {
		this.context = context;
	}

	/**
	 * Reads a value of the default's type (String, Integer, Boolean, Float or Long); the default
	 * when the key is unset.
	 */
	public Object getParam(String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's type picks the getter: getParam("planWalk_QTY", 7000) reads an int and
		// returns it boxed as an Integer.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// Any other default is cast to String, so another type throws ClassCastException; a null
		// default reads a String whose fallback is null.
		return sp.getString(key, (String) defaultObject);
	}
}
