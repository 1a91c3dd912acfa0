/*
 * Declares a package-private final class that has no fields or methods.
 */
package com.google.android.gms.measurement.internal;

final class oo0oO0 {
}
