/*
 * Declares an empty public class that holds no fields, constructors or methods.
 */
package com.zalvilor.ownadsdk.ownSdk;

public class MyClass {
}
