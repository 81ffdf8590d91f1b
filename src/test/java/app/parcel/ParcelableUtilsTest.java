/*
 * Tests ParcelableUtils, which expects a Bundle stored under the caller's key that holds a
 * ParcelImpl under "a". readFromBundle returns the VersionedParcelable inside, and any other shape
 * gives null. unwrap accepts only a ParcelImpl.
 */
package app.parcel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableUtilsTest {
    /**
     * Empty instance; assertSame below shows that the same object comes back, not a copy.
     */
    private final VersionedParcelable stored = new VersionedParcelable() {
    };

    /**
     * Puts a single Parcelable under key in a new Bundle; nesting two calls builds the layout
     * readFromBundle expects.
     */
    private static Bundle wrap(String key, android.os.Parcelable value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, value);
        return bundle;
    }

    @Test
    public void readFromBundleGivesTheParcelableWrappedUnderA() {
        Bundle bundle = wrap("item", wrap("a", new ParcelImpl(stored)));
        assertSame(stored, ParcelableUtils.readFromBundle(bundle, "item"));
        // A missing key gives null instead of throwing.
        assertNull(ParcelableUtils.readFromBundle(bundle, "missing"));
    }

    @Test
    public void malformedContentsGiveNull() {
        // not wrapped in a bundle; nothing under "a"; a bundle that is no ParcelImpl under "a"
        assertNull(ParcelableUtils.readFromBundle(wrap("item", new ParcelImpl(stored)), "item"));
        assertNull(ParcelableUtils.readFromBundle(wrap("item", new Bundle()), "item"));
        // Each malformed layout here yields null; none of them throws.
        assertNull(ParcelableUtils.readFromBundle(wrap("item", wrap("a", new Bundle())), "item"));
    }

    @Test
    public void unwrapRefusesWhatIsNoParcelImpl() {
        assertSame(stored, ParcelableUtils.unwrap(new ParcelImpl(stored)));
        // Anything that is not a ParcelImpl is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ParcelableUtils.unwrap(new Bundle()));
    }
}
