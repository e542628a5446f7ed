/*
 * Wraps one ChannelAdminLogActivity as a Function that casts its input to Long and returns
 * ChannelAdminLogActivity.findUser for that id and the stored activity.
 */
package org.telegram.ui;


import java.util.function.Function;

public final class AdminLogUserFunction implements Function {
    public final ChannelAdminLogActivity activity;

    public AdminLogUserFunction(ChannelAdminLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object userId) {
        // A null input reaches findUser as a null Long; a non-Long input throws ClassCastException
        // before the call.
        return ChannelAdminLogActivity.findUser(this.activity, (Long) userId);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
