/*
 * Declares an empty class with no fields or methods.
 */
package com.misavan.module.manageApp;

public class Utils {

}
