/*
 * Four shape kinds (rectangle, oval, line and ring) as plain enum constants.
 */
package app.common;

public enum ShapeType {
    RECTANGLE,
    OVAL,
    LINE,
    RING;

    ShapeType() {}
}
