/*
 * Adapts a Function2 to Java's BiConsumer. Each accept call passes the wrapped function and both
 * arguments to HomeFragment.invoke.
 */
package app.home;

import com.lanmerex.main.HomeFragment;


import java.util.function.BiConsumer;

import callback.Function2;

public final class HomeFragmentConsumer implements BiConsumer {

    public final Function2 target;


    @Override
    public final void accept(Object obj, Object obj2) {
        HomeFragment.invoke(target, obj, obj2);
    }

    public BiConsumer andThen(BiConsumer consumer) {
        // This only calls the interface default, so chaining behaves like any other BiConsumer:
        // this consumer runs first, then the given one.
        return BiConsumer.super.andThen(consumer);
    }

    public HomeFragmentConsumer(Function2 function2) {
        this.target = function2;
    }
}
