package net.briveria.fairytales.utils.binding;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills each field marked @Bind(id) with the view of that id found under source.
 */
public class ViewBinder {

    public static void bind(Object target, View source) {
        for (Field field : target.getClass().getDeclaredFields()) {
            Bind bind = field.getAnnotation(Bind.class);
            if (bind != null) {
                try {
                    field.setAccessible(true);
                    field.set(target, source.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
