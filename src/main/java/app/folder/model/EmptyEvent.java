/*
 * An empty class with no fields, constructors or methods of its own.
 */
package app.folder.model;

public class EmptyEvent {
}
