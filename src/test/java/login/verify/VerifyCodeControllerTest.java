package login.verify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmerex.login.autologin.GetVerifyCodeRequest;
import com.lanmerex.login.autologin.GetVerifyCodeResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import app.httpclient.ApiClient;
import backend.server.BackendServer;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * The demo number's code comes from the backend's SMS box, reaches the listener and is taken
 * there, so the box has nothing more for that number.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeControllerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    private static ArrayList<String> run(String phone) throws InterruptedException {
        ArrayList<String> codes = new ArrayList<>();
        VerifyCodeController controller = new VerifyCodeController(CoroutineScopeKt.MainScope());
        controller.setCallback(codes::add);
        controller.startCodeCountdown(phone);
        for (int i = 0; i < 300 && codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        controller.cancelCountdown();
        return codes;
    }

    @Test
    public void demoNumberGetsItsCodeOnceAndTakesIt() throws Exception {
        ArrayList<String> codes = run("8610000000001");
        assertEquals(1, codes.size());
        assertEquals("24680", codes.get(0));
        VerifyCodeApi api = (VerifyCodeApi) ApiClient.INSTANCE.getService(VerifyCodeApi.class);
        // The controller takes the code after handing it over: wait for that to reach the box.
        long end = System.currentTimeMillis() + 15000;
        GetVerifyCodeResponse left = api.getVerifyCode(new GetVerifyCodeRequest("+8610000000001")).execute().body();
        while (left.getExists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            left = api.getVerifyCode(new GetVerifyCodeRequest("+8610000000001")).execute().body();
        }
        assertEquals(false, left.getExists());
    }
}
