// Stand-in for the hidden platform interface com.android.internal.util.Predicate, which old
// Fresco (0.8.x) uses but SDK 35 no longer ships: the one method Fresco calls.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
