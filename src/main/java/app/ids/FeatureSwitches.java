/*
 * Caches an int of feature bit flags read from remote configuration; refresh replaces the value
 * and the query methods test it against masks.
 */
package app.ids;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class FeatureSwitches
{
    public final static FeatureSwitches INSTANCE = new FeatureSwitches();
    // Bit flags taken from the "lanmerex_switch_1" remote value
    public final static AtomicInteger switchBits = new AtomicInteger(0);

    public static final void refresh(FirebaseRemoteConfig config)
    {
        int v = 0;
        try
        {
            if (config != null)
            {
                // The cast keeps only the low 32 bits; a null config or any exception during the
                // read leaves v at 0, which clears every flag.
                v = (int) config.getLong("lanmerex_switch_1");
            }
        } catch (Throwable ignored)
        {

        }
        switchBits.set(v);
    }

    public static final boolean isFlagSet(int i)
    {
        return ((i & switchBits.get()) != 0);
    }

    public static final boolean isSwitchOneOn()
    {
        return isFlagSet(0x01);
    }

    public static final boolean isSwitchTwoOn()
    {
        return isFlagSet(0x02);
    }


}
