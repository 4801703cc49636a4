// Stand-in for the Android support annotations library (android.support.annotation).
package android.support.annotation;

/** Marks a value that is never null. */
public @interface NonNull {
}
