/*
 * Binds View-typed fields of an activity or fragment to views by reflection, using each field's
 * name to look up an id read from the generated R.id class. initR must run first and fills the
 * shared static name-to-id map; the two initContext overloads then read that map. The fragment
 * version searches getView(), so the fragment's view must already exist.
 */
package com.lanvalio.util;

import activity.BaseActivity;
import activity.BaseFragment;

import android.view.View;

import com.lanvalio.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FieldManger {

	private static Map<String, Integer> idMap = new HashMap<String, Integer>();

	public static void initR() {

		// The map is filled only while empty, so repeat calls do nothing; a failure partway keeps
		// the entries read so far.
		if (idMap.isEmpty()) {
			Class r = R.id.class;
			java.lang.reflect.Field[] fs = r.getFields();
			try {
				for (java.lang.reflect.Field f : fs) {
					idMap.put(f.getName(), (Integer) f.get(null));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void initContext(BaseFragment context) {

		try {
			java.lang.reflect.Field[] fs = context.getClass()
					.getDeclaredFields();
			for (java.lang.reflect.Field f : fs) {

				if (View.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					// A field whose name has no matching id gets null from the map; unboxing it
					// throws, and the outer catch stops binding every remaining field.
					f.set(context, context.getView().findViewById(
							idMap.get(f.getName())));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void initContext(BaseActivity context) {

		try {
			java.lang.reflect.Field[] fs = context.getClass()
					.getDeclaredFields();
			for (java.lang.reflect.Field f : fs) {

				if (View.class.isAssignableFrom(f.getType())) {
					// Unlike the fragment version, each field has its own catch, so an unmatched
					// name skips only that field.
					try {
						f.setAccessible(true);
						f.set(context,
								context.findViewById(idMap.get(f.getName())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
