/*
 * Public entry point for reading the app set id. The static block builds the API descriptor once,
 * tying the client key and AppSetClientFactory together under the name AppSet.API, and the
 * constructor binds this client to it. getAppSetIdInfo first checks that Play Services meets the
 * required version. It then schedules an AppSetServiceCall, which runs once AppSetClientImpl is
 * connected, and returns its Task.
 */
package appset;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.OooO00o_2;
import com.google.android.gms.common.api.OooO0Oo_2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.OooOo0_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import features.AppSetFeatures;
import app.play.services.AvailabilityChecker;

public final class AppSetClient extends OooO0Oo_2 implements AppSetIdClient {

    public static final OooO00o_2.OooO0oO CLIENT_KEY;
    public static final OooO00o_2.OooO00o_3 CLIENT_BUILDER;
    public static final OooO00o_2 API;

    public final Context context;

    static {
        OooO00o_2.OooO0oO key = new OooO00o_2.OooO0oO();
        CLIENT_KEY = key;
        AppSetClientFactory factory = new AppSetClientFactory();
        CLIENT_BUILDER = factory;
        API = new OooO00o_2("AppSet.API", factory, key);
    }

    public final AvailabilityChecker availability;

    public AppSetClient(Context context, AvailabilityChecker availability) {
        super(
                context,
                API,
                OooO00o_2.OooO0Oo_2.OooO00o,
                OooO0Oo_2.OooO00o_2.OooO0OO
        );
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final Task getAppSetIdInfo() {
        // A nonzero error code means the check failed, so a failed Task is returned without any
        // connection being attempted.
        if (availability.resolveErrorCode(context, 212800000) == 0) {
            return Oooo00o(OooOo0_2.OooO00o()
                    .OooO0Oo(AppSetFeatures.APP_SET_ID_FEATURE)
                    .OooO0O0(new AppSetServiceCall(this))
                    .OooO0OO(false)
                    .OooO0o0(27601)
                    .OooO00o());
        } else {
            // This failure is reported through the Task as an ApiException with status code 17,
            // never thrown to the caller.
            return Tasks.forException(new ApiException(new Status(17)));
        }
    }
}
