/*
 * Keeps one RequiresParseDetailAspect, built by the static initializer, and makes the target of a
 * join point parse its details before it is used. If building the instance failed, getInstance
 * throws NoAspectBoundException carrying the error the initializer caught.
 */
package com.googlecode.mp4parser;

import org.aspectj.lang.NoAspectBoundException;

public class RequiresParseDetailAspect {
    public static RequiresParseDetailAspect INSTANCE;
    public static Throwable initError;

    public RequiresParseDetailAspect() {
    }

    public static void createInstance() {
        INSTANCE = new RequiresParseDetailAspect();
    }

    public static RequiresParseDetailAspect getInstance() {
        RequiresParseDetailAspect instance = INSTANCE;
        if (instance == null) {
            throw new NoAspectBoundException("com.googlecode.mp4parser.RequiresParseDetailAspect", initError);
        } else {
            return instance;
        }
    }

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }

    }

    // Parses the target's details first if they have not been parsed yet
    public void ensureParsed(o0o000.OooO00o_2 thisJoinPoint) {
        // A target of any other type fails at once with a RuntimeException rather than being
        // skipped.
        if (!(thisJoinPoint.getTarget() instanceof OooO00o_2)) {
            throw new RuntimeException("Only methods in subclasses of " + OooO00o_2.class.getName() + " can  be annotated with ParseDetail");
        } else {
            // The isParsed check means repeated calls on one target run parseDetails only once.
            if (!((OooO00o_2)thisJoinPoint.getTarget()).isParsed()) {
                ((OooO00o_2)thisJoinPoint.getTarget()).parseDetails();
            }

        }
    }
}
