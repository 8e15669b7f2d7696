// Stand-in for xUtils 2's ViewUtils: fills @ViewInject fields and binds @OnClick, @OnFocusChange and
// @OnRadioGroupCheckedChange methods of an activity, fragment or holder by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	private static final String TAG = "ViewUtils";

	public static void inject(Activity activity) {
		inject(activity, (Object) activity);
	}

	public static void inject(Object target, View root) {
		inject(target, (Object) root);
	}

	// Looks the ids up with root's findViewById (an Activity or a View); the fields and methods of
	// target's class and its superclasses, up to the framework's own classes, are handled.
	private static void inject(Object target, Object root) {
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				View view = find(root, vi.value());
				if (view == null)
					continue;
				if (!field.getType().isInstance(view)) {
					Log.e(TAG, "view " + vi.value() + " is a " + view.getClass().getName() + ", not the type of " + field);
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					Log.e(TAG, "cannot set " + field, e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				if (click != null)
					for (int id : click.value())
						bind(target, method, find(root, id), OnClick.class);
				OnFocusChange focus = method.getAnnotation(OnFocusChange.class);
				if (focus != null)
					for (int id : focus.value())
						bind(target, method, find(root, id), OnFocusChange.class);
				OnRadioGroupCheckedChange checked = method.getAnnotation(OnRadioGroupCheckedChange.class);
				if (checked != null)
					for (int id : checked.value())
						bind(target, method, find(root, id), OnRadioGroupCheckedChange.class);
			}
		}
	}

	private static View find(Object root, int id) {
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
				|| name.startsWith("javax.");
	}

	// Setting the listener replaces any earlier one of the same kind on that view, so of two methods
	// for the same id and event only the one bound last runs.
	private static void bind(final Object target, final Method method, View view, Class<?> event) {
		if (view == null)
			return;
		method.setAccessible(true);
		if (event == OnClick.class) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					call(target, method, v);
				}
			});
		} else if (event == OnFocusChange.class) {
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					call(target, method, v, hasFocus);
				}
			});
		} else if (view instanceof RadioGroup) {
			((RadioGroup) view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					call(target, method, group, checkedId);
				}
			});
		} else {
			Log.e(TAG, "view " + view.getId() + " is not a RadioGroup, " + method + " is not bound");
		}
	}

	private static void call(Object target, Method method, Object... args) {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
