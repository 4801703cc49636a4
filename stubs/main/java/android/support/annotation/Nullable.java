// Stand-in for the Android support annotations library (android.support.annotation).
package android.support.annotation;

/** Marks a value that may be null. */
public @interface Nullable {
}
