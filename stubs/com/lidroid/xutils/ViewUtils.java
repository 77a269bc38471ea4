// Replacement for xUtils 2's ViewUtils (view injection): only the members this app calls.
// Fields marked @ViewInject are filled by reflection and methods marked @OnClick are wired as
// click listeners.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private ViewUtils() {
    }

    /** Injects the views of the activity's content into its annotated fields and methods. */
    public static void inject(Activity activity) {
        injectObject(activity, new ViewFinder(activity, null));
    }

    /** Injects views found under {@code root} into the fields and methods of {@code handler}. */
    public static void inject(Object handler, View root) {
        injectObject(handler, new ViewFinder(null, root));
    }

    private static void injectObject(Object handler, ViewFinder finder) {
        if (handler == null) {
            return;
        }
        Class<?> clazz = handler.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            injectFields(handler, clazz, finder);
            injectMethods(handler, clazz, finder);
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static void injectFields(Object handler, Class<?> clazz, ViewFinder finder) {
        for (Field field : clazz.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View view = finder.findViewById(viewInject.value());
            if (view == null) {
                LogUtils.e("ViewUtils: no view with id 0x" + Integer.toHexString(viewInject.value())
                        + " for field " + clazz.getName() + "." + field.getName());
                continue;
            }
            if (!field.getType().isInstance(view)) {
                LogUtils.e("ViewUtils: view 0x" + Integer.toHexString(viewInject.value()) + " is a "
                        + view.getClass().getName() + ", not a " + field.getType().getName()
                        + " as field " + clazz.getName() + "." + field.getName() + " needs");
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (Exception e) {
                LogUtils.e("ViewUtils: cannot set field " + clazz.getName() + "." + field.getName(), e);
            }
        }
    }

    private static void injectMethods(Object handler, Class<?> clazz, ViewFinder finder) {
        for (Method method : clazz.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !params[0].isAssignableFrom(View.class)) {
                LogUtils.e("ViewUtils: @OnClick method " + clazz.getName() + "." + method.getName()
                        + " must take one View parameter");
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new MethodClickListener(handler, method);
            for (int id : onClick.value()) {
                View view = finder.findViewById(id);
                if (view == null) {
                    LogUtils.e("ViewUtils: no view with id 0x" + Integer.toHexString(id)
                            + " for @OnClick " + clazz.getName() + "." + method.getName());
                    continue;
                }
                view.setOnClickListener(listener);
            }
        }
    }

    /** Looks views up either in an activity or under a root view. */
    private static class ViewFinder {
        private final Activity activity;
        private final View root;

        ViewFinder(Activity activity, View root) {
            this.activity = activity;
            this.root = root;
        }

        View findViewById(int id) {
            if (activity != null) {
                return activity.findViewById(id);
            }
            return root == null ? null : root.findViewById(id);
        }
    }

    /** Calls the annotated method with the clicked view. */
    private static class MethodClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        MethodClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(handler, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
