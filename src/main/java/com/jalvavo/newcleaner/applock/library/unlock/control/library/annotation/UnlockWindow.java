/*
 * Runtime-retained, class-level marker, so a class's window type can be read by reflection after
 * the class is looked up.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an unlock window class with the kind of code it asks for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UnlockWindow {
    WindowType type();
}
