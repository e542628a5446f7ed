package org.telegram.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.telegram.ui.LaunchActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the program in Robolectric, its host. Boots ApplicationLoader and
 * LaunchActivity, then follows steps, one a line, from the file named by -Dsteps=FILE or from
 * standard input: click TEXT, press TEXT (long press), tap X Y, hold X Y (long press), swipe X1 Y1 X2 Y2, drag TEXT X Y, type TEXT, back, open URI, wait MS, shot FILE.png, allow (the last permission request), camera TEXT (a QR code before the open camera). After each step it
 * prints the texts visible on the screen. It asserts nothing. Run it as the README says.
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        String steps = System.getProperty("steps");
        if (steps == null || steps.isEmpty()) {
            // The host runs inside Robolectric's sandbox, which does not see this standard input.
            File file = File.createTempFile("steps", ".txt");
            file.deleteOnExit();
            Files.copy(System.in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.setProperty("steps", file.getPath());
        }
        // The app's backend stand-in; start() points the app's host setting (app.api.host) at it.
        backend.server.BackendServer.start();
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    @org.robolectric.annotation.Config(application = ApplicationLoader.class, shadows = {Start.HostCamera.class, org.telegram.shadows.SoundFilePlayer.class})
    public static class Host {

        private ActivityController<LaunchActivity> controller;

        @Test
        public void run() throws Exception {
            // The stand-in's seeded account is the signed-in one, as on a device that logged in
            // before: calls to the app's backend (translation, voice to text, ...) need it.
            com.lanmerex.TmExApp.netconfig.SignedInAccount.INSTANCE.logIn();
            // The microphone: a steady tone at the recording's pace (voice messages, voice to text).
            org.robolectric.shadows.ShadowAudioRecord.setSource(new org.telegram.shadows.ToneMicrophone());
            controller = Robolectric.buildActivity(LaunchActivity.class).setup();
            idle(0);
            printScreen("start");
            try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("steps")))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    // the header first, so what the step prints (a page it opened, an error) stands under it
                    System.out.println("== " + line);
                    try {
                        step(line);
                    } catch (Throwable e) {
                        System.out.println("! " + line + ": " + e);
                    }
                    printScreen(null);
                }
            }
        }

        private void step(String line) throws Exception {
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            String argument = space < 0 ? "" : line.substring(space + 1);
            switch (command) {
                case "click":
                    click(argument);
                    break;
                case "press":
                    // a long press (a message's menu, a chat's selection)
                    pressing = true;
                    try {
                        click(argument);
                    } finally {
                        pressing = false;
                    }
                    break;
                case "hold": {
                    // X Y in the pixels of a shot: a long press there (a message row's avatar in the expanded search hit)
                    String[] at = argument.trim().split("\\s+");
                    List<View> views = roots();
                    pressing = true;
                    try {
                        tapAt(views.get(views.size() - 1), Float.parseFloat(at[0]), Float.parseFloat(at[1]));
                    } finally {
                        pressing = false;
                    }
                    break;
                }
                case "drag":
                    // TEXT X Y: touch the view showing TEXT, slide to pixel X, Y of a shot, hold, let go
                    drag(argument);
                    break;
                case "tap":
                    // X Y in the pixels of a shot: for controls that show only an icon (the home's tabs)
                    String[] xy = argument.trim().split("\\s+");
                    List<View> roots = roots();
                    tapAt(roots.get(roots.size() - 1), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    break;
                case "swipe": {
                    // X1 Y1 X2 Y2: a finger drawn across the screen (scrolls a list that is longer than the screen)
                    String[] p = argument.trim().split("\\s+");
                    List<View> shown = roots();
                    swipe(shown.get(shown.size() - 1), Float.parseFloat(p[0]), Float.parseFloat(p[1]),
                            Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                    break;
                }
                case "type":
                    type(argument);
                    break;
                case "back":
                    back();
                    break;
                case "open":
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argument));
                    intent.setClass(controller.get(), LaunchActivity.class);
                    controller.newIntent(intent);
                    idle(400);
                    break;
                case "share": {
                    // share FILE.vcf: a contact card shared to the app; share TEXT: shared text.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    if (argument.endsWith(".vcf")) {
                        share.setType("text/x-vcard");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(argument)));
                    } else {
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, argument);
                    }
                    share.setClass(controller.get(), LaunchActivity.class);
                    controller.newIntent(share);
                    idle(0);
                    break;
                }
                case "page":
                    // NAME DATA: the open web page's script calls its JS bridge (Robolectric's WebView runs no page script)
                    page(argument);
                    break;
                case "pick":
                    // FILE: the file picker the program opened (the web page's image upload) answers with FILE
                    pick(argument);
                    break;
                case "wait":
                    idle(Long.parseLong(argument));
                    break;
                case "shot":
                    shot(argument);
                    break;
                case "allow":
                    // the program's last permission request is answered as the user allowing it
                    allow();
                    break;
                case "camera":
                    // TEXT: the open camera's preview shows a QR code holding TEXT (one frame)
                    camera(argument);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + command);
            }
        }

        /** Lets ms pass on the main looper's clock and in real time, so background work answers too. */
        private void idle(long ms) {
            for (long passed = 0; passed < ms; passed += 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            shadowOf(Looper.getMainLooper()).idle();
            followActivities();
            followServices();
            pageAnswered();
            if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
                toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
                System.out.println("  (toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
            }
            android.content.ClipData clip = ApplicationLoader.applicationContext.getSystemService(android.content.ClipboardManager.class).getPrimaryClip();
            if (clip != null && clip != clipboard) {
                clipboard = clip;
                System.out.println("  (clipboard: " + clip.getItemAt(0).getText() + ")");
            }
        }

        /** The toasts shown so far (the latest new one is printed), the clipboard's content last printed. */
        private int toasts;
        private android.content.ClipData clipboard;

        /** The page and callback id of the bridge call whose answer is not printed yet, the calls made so far. */
        private android.webkit.WebView pageView;
        private String pageCallback;
        private int pageCalls;

        /** Calls the bridge handler NAME with DATA through the object the page sees, as the page's script does. */
        private void page(String argument) {
            int space = argument.indexOf(' ');
            String name = space < 0 ? argument : argument.substring(0, space);
            String data = space < 0 ? "" : argument.substring(space + 1);
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                android.webkit.WebView web = viewIn(roots.get(i), android.webkit.WebView.class);
                Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(jsbridge.JsBridge.INTERFACE_NAME);
                if (bridge instanceof jsbridge.JsBridge.PageInterface) {
                    pageView = web;
                    pageCallback = "cb_" + (++pageCalls);
                    ((jsbridge.JsBridge.PageInterface) bridge).callHandler(name, data, pageCallback);
                    idle(400);
                    return;
                }
            }
            throw new IllegalStateException("no web page with a JS bridge is open");
        }

        private static <T extends View> T viewIn(View view, Class<T> type) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    T found = viewIn(((ViewGroup) view).getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Prints the answer of the last bridge call once the program sent it to the page's callback. */
        private void pageAnswered() {
            if (pageCallback == null) {
                return;
            }
            String script = shadowOf(pageView).getLastEvaluatedJavascript();
            String head = "_handleResponse(" + org.json.JSONObject.quote(pageCallback) + ",";
            int at = script == null ? -1 : script.indexOf(head);
            if (at < 0) {
                return;
            }
            String answer = script.substring(at + head.length(), script.lastIndexOf(')'));
            try {
                answer = new org.json.JSONArray("[" + answer + "]").getString(0);
            } catch (org.json.JSONException ignored) {
            }
            System.out.println("  (page got: " + answer + ")");
            pageCallback = null;
        }

        /** The picker intent the program started last (printed as started) and the activity that asked for it. */
        private Intent picker;
        private Activity pickerFrom;

        /** Answers the open picker with FILE, as the system's picker does when the user chooses it. */
        private void pick(String file) {
            if (picker == null) {
                throw new IllegalStateException("no picker is open");
            }
            Intent result = new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile()));
            shadowOf(pickerFrom).receiveResult(picker, Activity.RESULT_OK, result);
            picker = null;
            idle(400);
        }

        /** Creates and starts each service of the app that the program started (the call's VoIPService), as the system would. */
        private void followServices() {
            Intent next;
            while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    Class<? extends android.app.Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Service.class);
                    System.out.println("  (service " + type.getSimpleName() + " started)");
                    Robolectric.buildService(type, next).create().startCommand(0, 1);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    System.out.println("  (started: " + next + ")");
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The program's other screens that it started (the web page, ...), built as the system would. */
        private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

        /**
         * Opens each activity of the app that the program started since the last look and closes
         * those that finished; an intent for another app (the system browser, a share sheet) is
         * only printed.
         */
        private void followActivities() {
            for (int i = started.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> done = started.get(i);
                if (done.get().isFinishing()) {
                    View decor = done.get().getWindow().getDecorView();
                    done.pause().stop().destroy();
                    if (decor.isAttachedToWindow()) {
                        done.get().getWindowManager().removeViewImmediate(decor);
                    }
                    started.remove(i);
                    System.out.println("  (" + done.get().getClass().getSimpleName() + " closed)");
                }
            }
            Intent next;
            while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Class<? extends Activity> type = null;
                if (next.getComponent() != null) {
                    try {
                        Class<?> found = Class.forName(next.getComponent().getClassName());
                        if (Activity.class.isAssignableFrom(found) && found != LaunchActivity.class) {
                            type = found.asSubclass(Activity.class);
                        }
                    } catch (ClassNotFoundException ignored) {
                    }
                }
                if (type == null && next.getComponent() != null && LaunchActivity.class.getName().equals(next.getComponent().getClassName())) {
                    // a link the program opens in itself (Browser.openUrl): the running LaunchActivity
                    // (singleTask) gets it, as the system hands it over
                    System.out.println("  (link: " + next.getDataString() + ")");
                    controller.newIntent(next);
                    continue;
                }
                if (type == null) {
                    System.out.println("  (started: " + next.getAction() + " " + next.getDataString() + ")");
                    if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                        picker = next;
                        pickerFrom = started.isEmpty() ? controller.get() : started.get(started.size() - 1).get();
                    }
                    continue;
                }
                String url = next.getStringExtra("url");
                System.out.println("  (opened " + type.getSimpleName() + (url != null ? " " + url : "") + ")");
                started.add(Robolectric.buildActivity(type, next).setup());
            }
        }

        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (view.isShown()) {
                    roots.add(view);
                }
            }
            if (roots.isEmpty()) {
                roots.add(controller.get().getWindow().getDecorView());
            }
            return roots;
        }

        private static CharSequence textOf(View view) {
            if (view instanceof TextView) {
                return ((TextView) view).getText();
            }
            try {
                Method method = view.getClass().getMethod("getText");
                Object text = method.invoke(view);
                return text instanceof CharSequence ? (CharSequence) text : null;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        private static void collect(View view, List<View> out) {
            if (!view.isShown()) {
                return;
            }
            CharSequence text = textOf(view);
            if (text != null && text.length() > 0 || view instanceof EditText) {
                out.add(view);
            } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), out);
                }
            }
        }

        private static String label(View view) {
            CharSequence text = textOf(view);
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text == null || text.length() == 0) {
                text = view.getContentDescription();
            }
            return text == null ? "" : text.toString();
        }

        private void printScreen(String step) {
            if (step != null) {
                System.out.println("== " + step);
            }
            List<View> roots = roots();
            for (View root : roots) {
                List<View> views = new ArrayList<>();
                collect(root, views);
                for (View view : views) {
                    System.out.println("  " + label(view).replace('\n', ' '));
                }
            }
            if (controller.get().isFinishing()) {
                System.out.println("  (LaunchActivity finished: the app was left)");
            }
        }

        private void click(String text) {
            // As a user does, a list is scrolled until the row shows, then it is tapped.
            for (int scrolls = 0; ; scrolls++) {
                View[] found = find(text);
                if (found != null) {
                    View root = found[0];
                    View target = found[1];
                    if (target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true)) {
                        idle(100);
                    }
                    tap(root, target);
                    return;
                }
                if (scrolls == 20 || !scrollDown()) {
                    throw new IllegalArgumentException("no visible view shows \"" + text + "\"");
                }
            }
        }

        /** The topmost root and its view showing text (exactly, else containing it), or null. */
        private View[] find(String text) {
            List<View> roots = roots();
            for (int r = roots.size() - 1; r >= 0; r--) {
                View root = roots.get(r);
                List<View> views = new ArrayList<>();
                collect(root, views);
                View target = null;
                for (View view : views) {
                    if (label(view).equals(text)) {
                        target = view;
                        break;
                    }
                }
                if (target == null) {
                    for (View view : views) {
                        if (label(view).contains(text)) {
                            target = view;
                            break;
                        }
                    }
                }
                if (target != null) {
                    return new View[]{root, target};
                }
            }
            return null;
        }

        /** Scrolls the list drawn on top (the last one on screen that can go further down) by half its height. */
        private boolean scrollDown() {
            List<View> roots = roots();
            List<View> scrollables = new ArrayList<>();
            collectScrollables(roots.get(roots.size() - 1), scrollables);
            if (scrollables.isEmpty()) {
                return false;
            }
            View list = scrollables.get(scrollables.size() - 1);
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(list.getHeight() / 2);
            } else {
                list.scrollBy(0, list.getHeight() / 2);
            }
            idle(100);
            return true;
        }

        private static void collectScrollables(View view, List<View> out) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view.canScrollVertically(1)) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectScrollables(group.getChildAt(i), out);
                }
            }
        }

        private void tap(View root, View target) {
            int[] rootLocation = new int[2];
            int[] location = new int[2];
            root.getLocationOnScreen(rootLocation);
            target.getLocationOnScreen(location);
            float x = location[0] - rootLocation[0] + target.getWidth() / 2f;
            float y = location[1] - rootLocation[1] + target.getHeight() / 2f;
            tapAt(root, x, y);
        }

        /**
         * The drag step: DOWN on the view showing TEXT (as click finds it), moves in ten steps to
         * pixel X, Y of the same window, holds there a second, then UP at X, Y.
         */
        private void drag(String argument) {
            String[] parts = argument.trim().split("\\s+");
            if (parts.length < 3) {
                throw new IllegalArgumentException("drag TEXT X Y");
            }
            float toX = Float.parseFloat(parts[parts.length - 2]);
            float toY = Float.parseFloat(parts[parts.length - 1]);
            if (parts.length == 4 && parts[0].matches("[0-9.]+") && parts[1].matches("[0-9.]+")) {
                // X Y X2 Y2: from a pixel of a shot (a row whose name changes from run to run)
                List<View> shown = roots();
                dragFrom(shown.get(shown.size() - 1), Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), toX, toY);
                return;
            }
            String text = argument.trim().substring(0, argument.trim().lastIndexOf(parts[parts.length - 2])).trim();
            List<View> roots = roots();
            for (int r = roots.size() - 1; r >= 0; r--) {
                View root = roots.get(r);
                List<View> views = new ArrayList<>();
                collect(root, views);
                for (View view : views) {
                    if (!label(view).equals(text)) {
                        continue;
                    }
                    int[] rootLocation = new int[2];
                    int[] location = new int[2];
                    root.getLocationOnScreen(rootLocation);
                    view.getLocationOnScreen(location);
                    float x = location[0] - rootLocation[0] + view.getWidth() / 2f;
                    float y = location[1] - rootLocation[1] + view.getHeight() / 2f;
                    dragFrom(root, x, y, toX, toY);
                    return;
                }
            }
            throw new IllegalArgumentException("no visible view shows \"" + text + "\"");
        }

        /** Touches pixel X, Y, holds past the long-press timeout (a row lifts), slides to toX, toY, holds a second, lets go. */
        private void dragFrom(View root, float x, float y, float toX, float toY) {
            long down = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            idle(android.view.ViewConfiguration.getLongPressTimeout() + 200);
            for (int i = 1; i <= 10; i++) {
                event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        x + (toX - x) * i / 10f, y + (toY - y) * i / 10f, 0);
                root.dispatchTouchEvent(event);
                event.recycle();
                idle(30);
            }
            idle(1000);
            event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            idle(400);
        }

        /** Set while a "press" step runs: the touch is held past the long-press timeout. */
        private boolean pressing;

        private void tapAt(View root, float x, float y) {
            long down = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            idle(pressing ? android.view.ViewConfiguration.getLongPressTimeout() + 200 : 50);
            event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            idle(400);
        }

        /** Draws the finger from (x1, y1) to (x2, y2) in ten moves, then lifts it. */
        private void swipe(View root, float x1, float y1, float x2, float y2) {
            long down = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            for (int i = 1; i <= 10; i++) {
                idle(20);
                event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        x1 + (x2 - x1) * i / 10f, y1 + (y2 - y1) * i / 10f, 0);
                root.dispatchTouchEvent(event);
                event.recycle();
            }
            event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            idle(400);
        }

        private void type(String text) {
            View focused = null;
            List<View> roots = roots();
            for (int r = roots.size() - 1; r >= 0 && focused == null; r--) {
                focused = roots.get(r).findFocus();
            }
            if (!(focused instanceof EditText)) {
                throw new IllegalStateException("no text field has the focus");
            }
            EditText field = (EditText) focused;
            field.getText().insert(Math.max(field.getSelectionStart(), 0), text);
            idle(0);
        }

        private void back() {
            List<View> roots = roots();
            View root = roots.get(roots.size() - 1);
            if (root == controller.get().getWindow().getDecorView()) {
                // The system hands Back to the activity's onBackPressed.
                controller.get().onBackPressed();
            } else {
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            idle(400);
        }

        private void shot(String file) throws Exception {
            Activity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (View view : roots()) {
                view.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        private void allow() {
            Activity activity = controller.get();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null) {
                System.out.println("  (no permission request)");
                return;
            }
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            idle(400);
        }

        private void camera(String text) throws Exception {
            android.view.TextureView preview = null;
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0 && preview == null; i--) {
                preview = viewIn(roots.get(i), android.view.TextureView.class);
            }
            if (preview == null) {
                System.out.println("  (no camera preview open)");
                return;
            }
            if (HostCamera.last == null || ((HostCamera) org.robolectric.shadow.api.Shadow.extract(HostCamera.last)).isReleased()) {
                // Robolectric draws no hardware layer, so the preview's surface is handed over here
                preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), preview.getWidth(), preview.getHeight());
            }
            android.hardware.Camera camera = HostCamera.last;
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            int side = Math.min(size.width, size.height);
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(nv21, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    int cx = x - (size.width - side) / 2, cy = y - (size.height - side) / 2;
                    boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                    nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
            ((HostCamera) org.robolectric.shadow.api.Shadow.extract(camera)).invokePreviewCallback(nv21);
            idle(1000);
        }
    }

    /** The host's camera: Robolectric's, keeping the one opened last so the camera step can show it a frame. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class HostCamera extends org.robolectric.shadows.ShadowCamera {

        static android.hardware.Camera last;

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open() {
            return open(0);
        }

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open(int cameraId) {
            return last = org.robolectric.shadows.ShadowCamera.open(cameraId);
        }
    }
}
