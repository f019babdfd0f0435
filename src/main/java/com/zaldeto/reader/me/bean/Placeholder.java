/*
 * Declares an empty class with no fields or methods.
 */
package com.zaldeto.reader.me.bean;

public class Placeholder {
}
