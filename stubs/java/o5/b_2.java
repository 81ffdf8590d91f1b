// Stand-in for a Play services auth API holder: a is the Api the auth calls are made for.
package o5;

import com.google.android.gms.common.api.Api;

public final class b_2 {
    public static final Api a = new Api();

    private b_2() {
    }
}
