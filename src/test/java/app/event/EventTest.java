/*
 * Tests Event's three factories, its refusal of a null payload, and its equality. Two events are
 * equal exactly when payload, priority and product data match, and a null product counts the same
 * as none.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /**
     * Empty anonymous instance, used only for its identity in the checks below.
     */
    private final ProductData product = new ProductData() {
    };

    @Test
    public void factoriesGivePayloadPriorityAndProductData() {
        Event<String> plain = Event.ofDefault("tap");
        assertEquals("tap", plain.getPayload());
        assertSame(Priority.DEFAULT, plain.getPriority());
        assertNull(plain.getProductData());
        // No factory here sets a code, so it stays null.
        assertNull(plain.getCode());

        Event<String> urgent = Event.ofHighest("tap");
        assertSame(Priority.HIGHEST, urgent.getPriority());
        assertNull(urgent.getProductData());

        Event<String> withProduct = Event.ofWithProductData("tap", product);
        assertSame(Priority.DEFAULT, withProduct.getPriority());
        assertSame(product, withProduct.getProductData());
        assertEquals("tap", withProduct.getPayload());
    }

    @Test
    public void nullPayloadRefused() {
        // A null payload throws at once, so no Event is built.
        assertThrows(NullPointerException.class, () -> Event.ofHighest(null));
    }

    @Test
    public void equalEventsAreEqualAndHashAlike() {
        // Passing null product data builds the same event as ofDefault, with an equal hash.
        assertEquals(Event.ofDefault("tap"), Event.ofWithProductData("tap", null));
        assertEquals(Event.ofDefault("tap").hashCode(), Event.ofWithProductData("tap", null).hashCode());
        assertEquals(Event.ofWithProductData("tap", product), Event.ofWithProductData("tap", product));
        assertEquals(Event.ofWithProductData("tap", product).hashCode(),
                Event.ofWithProductData("tap", product).hashCode());

        assertNotEquals(Event.ofDefault("tap"), Event.ofHighest("tap"));
        assertNotEquals(Event.ofDefault("tap"), Event.ofDefault("swipe"));
        // Equality is checked from both sides, so a product on either side makes the events
        // differ.
        assertNotEquals(Event.ofDefault("tap"), Event.ofWithProductData("tap", product));
        assertNotEquals(Event.ofWithProductData("tap", product), Event.ofDefault("tap"));
    }
}
