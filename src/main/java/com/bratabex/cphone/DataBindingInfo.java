/*
 * Declares an empty public class with no fields or methods.
 */
package com.bratabex.cphone;

public class DataBindingInfo {
}
