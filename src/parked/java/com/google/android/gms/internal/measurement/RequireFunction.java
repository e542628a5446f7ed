/*
 * Script function "require" that takes exactly one argument, evaluates it to a module name and
 * returns what the registry's factory for that name builds. Results that are ScriptFunction are
 * cached per name, so later calls return the same instance. Other results are rebuilt on each
 * call, and unknown names give UNDEFINED.
 */
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class RequireFunction extends ScriptFunction {
    public final ApiRegistry apiMap;
    /**
     * Holds only ScriptFunction results, keyed by the evaluated module name.
     */
    public final Map<String, ScriptFunction> moduleCache = new HashMap<>();

    public RequireFunction(ApiRegistry apiMap) {
        super("require");
        this.apiMap = apiMap;
    }

    @Override
    public final ScriptValue call(ScriptScope scope, List args) {
        ArgChecks.checkArgCount("require", 1, args);
        String name = scope.evaluate((ScriptValue) args.get(0)).stringValue();
        if (this.moduleCache.containsKey(name)) {
            return (ScriptValue) this.moduleCache.get(name);
        }
        Map map = this.apiMap.factories;
        ScriptValue value;
        if (map.containsKey(name)) {
            Callable callable = (Callable) map.get(name);
            try {
                value = (ScriptValue) callable.call();
            } catch (Exception e) {
                // Any factory failure is rethrown as IllegalStateException naming the module.
                throw new IllegalStateException("Failed to create API implementation: ".concat(String.valueOf(name)));
            }
        } else {
            value = ScriptValue.UNDEFINED;
        }
        if (value instanceof ScriptFunction) {
            this.moduleCache.put(name, (ScriptFunction) value);
        }
        return value;
    }
}
