/*
 * Declares a public class in the manifest package with no fields or methods.
 */
package com.calravan.manifest;

public class Parser {
}
