/*
 * Declares an empty class with no fields or methods.
 */
package com.valrevio.cloudpn.util;

public class WebRequest {
}
