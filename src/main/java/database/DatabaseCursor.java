/*
 * An interface that declares no methods, so any class can implement it.
 */
package database;

public interface DatabaseCursor {
}
