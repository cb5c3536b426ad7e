/*
 * Declares an empty class with no fields, constructors or methods.
 */
package app.steps.adapter;

public class EmptyHolder {
}
