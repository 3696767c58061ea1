/*
 * Plays the Tiny host on Robolectric. start registers the media module, builds it by reflection
 * from its model's path and hands it the application context. call then finds a method in the
 * model's list, builds its arguments, invokes it, answers any storage permission prompt and
 * advances the main looper 500 ms. Every printed line goes both to stdout and into printed, which
 * tests compare. The static fields hold a single host, so start must run before call, and each run
 * resets grant, answer, printed and the last toast.
 */
package com.example.medium;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.tiny.core.TinyModule;
import com.whl.tiny.core.TinyModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the Tiny host's part for this module on Robolectric's Android, then runs each
 * call of -Dcalls=method[:filePath],... as a script would; -Dpermission=grant|deny answers the
 * storage permission prompt. The tests share its host, JS values and audio device.
 */
@RunWith(RobolectricTestRunner.class)
public class TinyHostExample {
    /** Every source that exists plays this long. */
    static final int TRACK_MS = 2000;
    /** What the host printed: callbacks, returned values and toasts. */
    static final List<String> printed = new ArrayList<>();
    /**
     * How the next permission prompt is answered; start grants unless the permission property is
     * "deny".
     */
    static boolean grant;
    /**
     * When false, call leaves a prompt open so a test can answer it later through
     * answerPermission.
     */
    static boolean answer;
    private static TinyModuleManager.ModuleModel model;
    private static TinyModule module;
    /**
     * getLatestToast keeps returning the same toast, so it is compared by identity to print each
     * toast only once.
     */
    private static Toast lastToast;

    @Test
    public void run() throws Exception {
        start();
        // An unset property gives one empty entry, which is skipped. Each entry splits at its
        // first colon only, so "playSDCardVoice:/a:b.mp3" keeps the path "/a:b.mp3" whole.
        for (String call : System.getProperty("calls", "").split(",")) {
            if (!call.isEmpty()) {
                String[] parts = call.split(":", 2);
                call(parts[0], parts.length > 1 ? parts[1] : null);
            }
        }
        // This lets a track started by the last call run to its end of TRACK_MS.
        idle(TRACK_MS);
    }

    /** Registers the module, creates it from its model's path and sets up the audio device. */
    static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Every source reports a 2000 ms duration and no preparation delay, so prepare returns at
        // once and a started track completes 2000 ms later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        grant = !"deny".equals(System.getProperty("permission"));
        answer = true;
        printed.clear();
        lastToast = null;
        TinyExternalRegisterClazz.register();
        // getModuleModel gives null for a name that was never registered, so registration must
        // come first.
        model = TinyModuleManager.getModuleModel("media");
        // The module class needs a public no-argument constructor.
        module = (TinyModule) TinyModuleManager.getModuleClass(model.path).getConstructor().newInstance();
        module.setAndroidContext(app);
    }

    /** Calls the model's method of that name, answers a permission prompt, then lets 500 ms pass. */
    static void call(String method, String filePath) throws Exception {
        for (String entry : model.methods) {
            // name-argument count-return type-[parameter types]
            String[] parts = entry.split("-", 4);
            if (!parts[0].equals(method)) {
                continue;
            }
            // "[java.lang.String, int]" loses its brackets and spaces and splits into two names.
            // For "[]" the one empty name is never read, since the loop runs zero times.
            String[] types = parts[3].replaceAll("[\\[\\] ]", "").split(",");
            Class<?>[] parameterTypes = new Class<?>[Integer.parseInt(parts[1])];
            Object[] args = new Object[parameterTypes.length];
            for (int i = 0; i < args.length; i++) {
                parameterTypes[i] = Class.forName(types[i]);
                // Every parameter gets the same Value, which supplies the filePath and, through
                // getJSFunction, the callbacks.
                args[i] = new Value(method, filePath);
            }
            // A path missing on disk makes the simulated player throw FileNotFoundException from
            // setDataSource. Existing files, resolved against the working directory, open
            // normally.
            if (filePath != null && !new File(filePath).exists()) {
                ShadowMediaPlayer.addException(DataSource.toDataSource(filePath),
                        new FileNotFoundException(filePath + ": open failed: ENOENT"));
            }
            Object result = module.getClass().getMethod(method, parameterTypes).invoke(module, args);
            // Methods with an argument report through callbacks instead, so only argument-free
            // results are printed.
            if (args.length == 0) {
                print(method + " " + result);
            }
            if (answer) {
                answerPermission();
            }
            idle(500);
            return;
        }
        // No entry has this name, so nothing is invoked.
        print(method + ": not in the model");
    }

    /** Lets simulated time pass on the main looper and prints a toast shown meanwhile. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            // The toast's view comes from the platform's transient_notification layout, whose text
            // sits in the view with id message.
            print("toast: " + ((TextView) toast.getView().findViewById(android.R.id.message)).getText());
        }
    }

    static void answerPermission() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Only a started UtilsTransActivity counts as a prompt. getNextStartedActivity removes the
        // intent it returns, so each prompt is answered at most once.
        if (intent == null || !intent.getComponent().getClassName().equals(UtilsTransActivity.class.getName())) {
            return;
        }
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (grant) {
            // Granting in the simulated application makes later permission checks pass. The result
            // then goes to the delegate carried by the prompt, as the activity would deliver it.
            shadowOf(app).grantPermissions(permissions);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        ((UtilsTransActivity.TransActivityDelegate) intent.getSerializableExtra("extra_delegate"))
                .onRequestPermissionsResult(Robolectric.buildActivity(UtilsTransActivity.class, intent).get(),
                        1, permissions, new int[]{result, result});
    }

    private static void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    /** A script's value: the argument with its filePath, or one of its functions, which prints its call. */
    static class Value implements JSFunction {
        private final String name;
        private final String filePath;

        Value(String name, String filePath) {
            this.name = name;
            this.filePath = filePath;
        }

        @Override
        public String getString(String key) {
            // Only the key filePath has a value; every other key gives null.
            return "filePath".equals(key) ? filePath : null;
        }

        @Override
        public JSFunction getJSFunction(String key) {
            // The name grows by the key, so the fail function of playAssetVoice prints as
            // "playAssetVoice fail".
            return new Value(name + " " + key, null);
        }

        @Override
        public Object call(Object... args) {
            // A call without arguments prints just the name; otherwise the first argument follows
            // a colon, as in "playAssetVoice fail: …".
            print(args.length == 0 ? name : name + ": " + args[0]);
            return null;
        }

        /**
         * hold and release do nothing here, since every value lives for the whole run anyway.
         */
        @Override
        public void hold() {
        }

        @Override
        public void release() {
        }
    }
}
