/*
 * Checks parcel round trips of request objects, and how client calls reach a recording service.
 * roundTrip writes a value into a Parcel, rewinds it and rebuilds the value with the given
 * creator, so each field check shows what the writer and the creator carry between them. Service
 * appends every argument it receives to one list. The account test clears that list between cases
 * and reads it back by position. The last test captures what a client hands to a lambda in the
 * same way.
 */
package com.google.android.gms.internal.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.account.g_2;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The read must start where the write started; without the rewind, the creator would read
        // from the end of the written data.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void requestParcelsReadBackThroughTheirCreators() {
        assertEquals("scope", roundTrip(new zzaq("scope"), zzaq.CREATOR).zzb);
        zzav av = roundTrip(new zzav("name", 3), zzav.CREATOR);
        // zza was not passed to the constructor, yet it comes back as 1 after the round trip.
        assertEquals(1, av.zza);
        assertEquals("name", av.zzb);
        assertEquals(3, av.zzc);
        assertEquals("name", roundTrip(new zzax("name"), zzax.CREATOR).zzb);
        zzaz az = roundTrip(new zzaz("name", new byte[] {1, 2, 3}), zzaz.CREATOR);
        assertEquals("name", az.zzb);
        assertArrayEquals(new byte[] {1, 2, 3}, az.zzc);
        Context context = RuntimeEnvironment.getApplication();
        // A mutability flag is given because newer platform levels refuse a PendingIntent created
        // without one.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent("sign-in"),
                PendingIntent.FLAG_IMMUTABLE);
        zzbb bb = roundTrip(new zzbb("name", intent), zzbb.CREATOR);
        assertEquals("name", bb.zzb);
        assertEquals(intent, bb.zzc);
    }

    /** The account service as a list of what each call handed it. */
    static class Service implements g_2 {
        /**
         * Each call appends its arguments in order, so a two-argument call adds two entries. The
         * tests read index 0 as the callback and index 1 as the second argument.
         */
        final List<Object> calls = new ArrayList<>();

        public void t0(boolean enabled) {
            calls.add(enabled);
        }

        public void w0(Object callback, String scope) {
            calls.addAll(Arrays.asList(callback, scope));
        }

        public void z0(Object callback, Account account) {
            calls.addAll(Arrays.asList(callback, account));
        }
    }

    @Test
    public void accountCallsReachTheServiceAndFailWithTheStatus() {
        Service service = new Service();
        zzam client = new zzam(service);
        Status failure = new Status(8);

        // Each case builds an operation and runs it against the client that wraps the recording
        // service. It then checks what the service received and that createFailedResult carries
        // the given status.
        zzac enable = new zzac(new zzal(), o5.b_2.a, null, true);
        enable.doExecute(client);
        assertEquals(List.of(true), service.calls);
        // t0 only records the flag and calls nothing back, so the success status read here comes
        // from the enable call's own path.
        assertSame(Status.RESULT_SUCCESS, enable.await().getStatus());
        assertSame(failure, enable.createFailedResult(failure).getStatus());

        service.calls.clear();
        zzae add = new zzae(new zzal(), o5.b_2.a, null, "scope");
        add.doExecute(client);
        // The first recorded argument is a callback object whose zza is the operation itself.
        assertSame(add, ((zzad) service.calls.get(0)).zza);
        assertEquals("scope", service.calls.get(1));
        zzai added = (zzai) add.createFailedResult(failure);
        assertSame(failure, added.getStatus());
        assertNull(added.getAccount());

        service.calls.clear();
        Account account = new Account("user", "work");
        zzag remove = new zzag(new zzal(), o5.b_2.a, null, account);
        remove.doExecute(client);
        assertSame(remove, ((zzaf) service.calls.get(0)).zza);
        assertSame(account, service.calls.get(1));
        assertSame(failure, remove.createFailedResult(failure).getStatus());
    }

    @Test
    public void zzblHandsTheServiceItsCallbackAndFeature() {
        zzbo holder = new zzbo();
        Feature feature = new Feature();
        TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        List<Object> handed = new ArrayList<>();
        // The lambda given to zzbe receives whatever accept hands on, so after the call handed
        // holds the callback first and the feature second.
        zzbe client = new zzbe(RuntimeEnvironment.getApplication(),
                (callback, f) -> handed.addAll(Arrays.asList(callback, f)));

        new zzbl(holder, feature).accept(client, task);

        zzbm callback = (zzbm) handed.get(0);
        assertSame(holder, callback.zza);
        assertSame(task, callback.zzb);
        assertSame(feature, handed.get(1));
    }
}
