package app.event;

/**
 * Data about the product an event belongs to.
 */
public interface ProductData {
}
