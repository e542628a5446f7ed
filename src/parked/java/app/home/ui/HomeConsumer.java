/*
 * Adapts a SuspendFunction2 to java.util.function.BiConsumer so it can be passed where a consumer
 * is expected: each accept call forwards the held target and both arguments to
 * HomeFragment.invokeTabBinding.
 */
package app.home.ui;

import com.lanmerex.main.HomeFragment;


import java.util.function.BiConsumer;

import function.SuspendFunction2;

public final class HomeConsumer implements BiConsumer {

    public final SuspendFunction2 target;

    public HomeConsumer(SuspendFunction2 target) {
        this.target = target;
    }

    @Override
    public final void accept(Object t, Object u) {
        HomeFragment.invokeTabBinding(target, t, u);
    }

    /**
     * Forwards to the library's shared default andThen, so chaining behaves like any other
     * BiConsumer.
     */
    @Override
    public /* synthetic */ BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer.super.andThen(biConsumer);
    }
}
