/*
 * Declares an empty class with no fields or methods.
 */
package com.zalvilor.ownadsdk.core;

public class AdLoadCallBack{
}
