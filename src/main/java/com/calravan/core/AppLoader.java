/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.calravan.core;

public class AppLoader {
}
