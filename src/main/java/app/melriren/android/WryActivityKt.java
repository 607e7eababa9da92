/*
 * Declares an empty final class with no fields or methods.
 */
package app.melriren.android;

public final class WryActivityKt {}
