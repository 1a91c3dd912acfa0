/*
 * Declares an empty public class with no fields or methods.
 */
package com.github.kr328.clash.core.model;

public class ModelPlaceholder {
}
