/*
 * Immutable Event implementation that the Event factory methods create. The constructor rejects a
 * null payload or priority, and the getters return the stored values. equals and hashCode cover
 * code, payload, priority and product data. No event context is ever stored, so getEventContext,
 * hashCode and toString all treat it as null.
 */
package app.event;

final class AutoEvent<T> extends Event<T> {

    /**
     * Code and product data may be null, while payload and priority are checked before they are
     * assigned, so the NullPointerException message names the missing argument.
     */
    AutoEvent(Integer code,
            T payload,
            Priority priority,
            ProductData productData,
            EventContext eventContext) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
        this.productData = productData;
    }

    private final Integer code;
    private final T payload;
    private final Priority priority;
    private final ProductData productData;

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public EventContext getEventContext() {
        return null;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public ProductData getProductData() {
        return productData;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Event subclass is accepted and compared through its getters, so two different
        // implementations can be equal. Code and product data use null-safe checks, and payload
        // and priority need none because the constructor guarantees they are non-null.
        if (o instanceof Event) {
            Event<?> that = (Event<?>) o;
            if ((code == null ? that.getCode() == null : code.equals(that.getCode()))
                    && payload.equals(that.getPayload())
                    && priority.equals(that.getPriority())
                    && (productData == null ? that.getProductData() == null
                    : productData.equals(that.getProductData()))) {
                // the event context is queried but not compared
                that.getEventContext();
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash, and a null
        // field adds 0. For example, if every field hashes to 0, h$ ends as 1000003 to the fifth
        // power, wrapped to an int.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (code == null) ? 0 : code.hashCode();
        h$ *= 1000003;
        h$ ^= payload.hashCode();
        h$ *= 1000003;
        h$ ^= priority.hashCode();
        h$ *= 1000003;
        h$ ^= (productData == null) ? 0 : productData.hashCode();
        h$ *= 1000003;
        // the event context is always null here
        h$ ^= 0;
        return h$;
    }

    @Override
    public String toString() {
        return "Event{"
                + "code=" + code
                + ", "
                + "payload=" + payload
                + ", "
                + "priority=" + priority
                + ", "
                + "productData=" + productData
                + ", "
                + "eventContext=" + null
                + "}";
    }
}
