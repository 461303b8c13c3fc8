// Stand-in for Treasure (com.baoyz.treasure.Treasure): get(Context, Class) returns the class that
// Treasure's annotation processor would generate, <Name>__Treasure next to the interface, built by
// reflection with its (Context, Converter.Factory) constructor.
package com.baoyz.treasure;

import android.content.Context;

public class Treasure {
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, Class<T> preferencesClass) {
        try {
            Class<?> generated = Class.forName(preferencesClass.getName() + "__Treasure", true, preferencesClass.getClassLoader());
            // No converter: the generated class here stores only Strings.
            return (T) generated.getConstructor(Context.class, Converter.Factory.class).newInstance(context, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
