/*
 * Declares an empty class named test with no fields or methods.
 */
package com.belrirex.sdk.datatypes;

public class test {
}
