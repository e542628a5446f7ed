/*
 * Creates the wallet client connection for the Play services API framework. It unpacks the
 * supplied options object and passes three of its values to walletinternal.WalletConnection,
 * together with the context, looper, client settings and connection callbacks.
 */
package wallet.parcel;

import android.content.Context;
import android.os.Looper;

import api.client.OooO0Oo_2;

public final class WalletClientBuilder extends com.google.android.gms.common.api.OooO00o_2.OooO00o_3
{

    public WalletClientBuilder()
    {
    }

    @Override
    public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooO0OO(Context context, Looper looper, OooO0Oo_2 clientsettings, Object obj, com.google.android.gms.common.api.OooO0o0_2.OooO0O0_2 callbacks, com.google.android.gms.common.api.OooO0o0_2.OooO0OO_2 failureListener)
    {
        // The options argument must be a SettingKeys.OooO00o_2 or null; any other type makes this
        // cast throw.
        obj = (SettingKeys.OooO00o_2)obj;
        // Falls back to default options when none were supplied
        if(obj == null)
            obj = new SettingKeys.OooO00o_2((AbstractHolder) null);
        return new walletinternal.WalletConnection(context, looper, clientsettings, callbacks, failureListener, ((SettingKeys.OooO00o_2) (obj)).o000000, ((SettingKeys.OooO00o_2) (obj)).o000000O, ((SettingKeys.OooO00o_2) (obj)).o00000);
    }
}
