package org.telegram.utils.pip;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class PipSessionTest {

    /** Expanding the floating window hands onDone the surface its video was drawn into. */
    @Test
    public void expandHandsTheFloatingSurfaceOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PipContent content = (PipContent) Proxy.newProxyInstance(PipContent.class.getClassLoader(),
                new Class<?>[]{PipContent.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        PipSession session = PipCoordinator.getInstance().register(content);
        SurfaceTexture surface = new SurfaceTexture(0);
        session.startFloating(activity, null, false).setSurfaceTexture(surface);
        SurfaceTexture[] got = new SurfaceTexture[1];
        session.completeExpand(texture -> got[0] = texture);
        session.release();
        assertSame(surface, got[0]);
    }
}
