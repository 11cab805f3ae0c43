package model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Lists every instance field of an object, its own class's and its superclasses' below BaseModel,
 * as "name=value" pairs.
 */
public abstract class ObjectStringifier {
    public static String stringify(Object object) {
        if (object == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Class<?> c = object.getClass(); c != null && c != BaseModel.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(field.getName()).append('=').append(field.get(object));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    builder.append(field.getName()).append("=?");
                }
            }
        }
        return builder.toString();
    }
}
