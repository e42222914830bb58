/*
 * The two codes an unlock window can ask for: pattern or PIN.
 */
package com.jalvavo.newcleaner.applock.library.unlock.control.library.annotation;

/**
 * The kinds of unlock window.
 */
public enum WindowType {
    PatternType, PinType
}
