/*
 * Abstract event that exposes a code, a context, a payload, a priority and product data. The
 * static factories all build AutoEvent instances with a null code and a null context, and differ
 * only in priority and product data.
 */
package app.event;

public abstract class Event<T> {

    public static <T> Event<T> ofDefault(T payload) {
        return new AutoEvent<>(null,
                payload,
                Priority.DEFAULT,
                null,
                null);
    }

    public static <T> Event<T> ofWithProductData(T payload, ProductData productData) {
        return new AutoEvent<>(null, payload, Priority.DEFAULT, productData, null);
    }

    public static <T> Event<T> ofHighest(T payload) {
        return new AutoEvent<>(null, payload, Priority.HIGHEST, null, null);
    }

    public abstract Integer getCode();

    public abstract EventContext getEventContext();

    public abstract T getPayload();

    public abstract Priority getPriority();

    public abstract ProductData getProductData();
}
