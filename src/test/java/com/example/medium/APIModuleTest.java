/*
 * Drives the media module as a script would, through the shared host in TinyHostExample, and
 * compares everything the host printed in order: callbacks, returned values and toasts. Every call
 * already lets 500 ms pass, and a track lasts TRACK_MS, or 2000 ms, so an assertion made right
 * after a play shows what was reported before the track could end. Each test starts a fresh host
 * and stops the shared player afterwards, so no playback carries into the next test.
 */
package com.example.medium;

import static com.example.medium.TinyHostExample.TRACK_MS;
import static com.example.medium.TinyHostExample.call;
import static com.example.medium.TinyHostExample.idle;
import static com.example.medium.TinyHostExample.printed;
import static org.junit.Assert.assertEquals;

import com.whl.tiny.annotation.TinyMethod;
import com.whl.tiny.core.TinyModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class APIModuleTest {
    private static final String SD_FILE = "src/test/assets/hello.mp3";

    @Before
    public void setUp() throws Exception {
        TinyHostExample.start();
    }

    @After
    public void tearDown() {
        MediaManagerUtil.getInstance().stop();
    }

    private static void assertPrinted(String... lines) {
        assertEquals(Arrays.asList(lines), printed);
    }

    @Test
    public void modelMethodsAreTheTinyMethodsOfTheRegisteredClass() {
        // The model's method list must match the class at model.path exactly. A method f(String)
        // returning void is written as "f-1-void-[java.lang.String]", the same format
        // TinyHostExample.call parses.
        TinyModuleManager.ModuleModel model = TinyModuleManager.getModuleModel("media");
        Set<String> methods = new HashSet<>();
        for (Method method : TinyModuleManager.getModuleClass(model.path).getMethods()) {
            if (method.isAnnotationPresent(TinyMethod.class)) {
                methods.add(method.getName() + "-" + method.getParameterCount() + "-" + method.getReturnType().getName()
                        + "-" + Arrays.stream(method.getParameterTypes()).map(Class::getName).toList().toString());
            }
        }
        assertEquals(methods, new HashSet<>(model.methods));
    }

    @Test
    public void assetPlaysToSuccessAndComplete() throws Exception {
        call("playAssetVoice", "hello.mp3");
        // Nothing yet: success and complete come only when the track ends, not when it starts.
        assertPrinted();
        idle(TRACK_MS);
        assertPrinted("playAssetVoice success", "playAssetVoice complete");
    }

    @Test
    public void sdCardFilePlaysOncePermissionGranted() throws Exception {
        call("playSDCardVoice", SD_FILE);
        // A method without arguments prints its return value. Since call answered the permission
        // prompt and played before returning, this prints true.
        call("isPlayingVoice", null);
        idle(TRACK_MS);
        assertPrinted("isPlayingVoice true", "playSDCardVoice success", "playSDCardVoice complete");
    }

    @Test
    public void stopEndsPlayback() throws Exception {
        call("playAssetVoice", "hello.mp3");
        call("stopVoice", null);
        idle(TRACK_MS);
        // Only the stop request reports. The stopped play prints neither success nor fail.
        assertPrinted("stopVoice success", "stopVoice complete");
    }

    @Test
    public void pausePausesPlayback() throws Exception {
        call("playAssetVoice", "hello.mp3");
        call("pauseVoice", null);
        call("isPauseVoice", null);
        call("isPlayingVoice", null);
        idle(TRACK_MS);
        // Pausing after 500 ms leaves the track unfinished, so the play itself prints nothing
        // within the following 2000 ms.
        assertPrinted("pauseVoice success", "pauseVoice complete", "isPauseVoice true", "isPlayingVoice false");
    }

    @Test
    public void resumePlaysOnToTheEnd() throws Exception {
        call("playAssetVoice", "hello.mp3");
        call("pauseVoice", null);
        // Dropping the pause lines leaves only what happens from resume on. The track played 500
        // ms before the pause and needs 1500 more, which fits in the 500 + 500 + 500 + 2000 ms
        // that follow.
        printed.clear();
        call("resumeVoice", null);
        call("isPauseVoice", null);
        call("isPlayingVoice", null);
        idle(TRACK_MS);
        assertPrinted("resumeVoice success", "resumeVoice complete", "isPauseVoice false", "isPlayingVoice true",
                "playAssetVoice success", "playAssetVoice complete");
    }

    @Test
    public void nonAudioOrEmptyFilePathFailsAndPlaysNothing() throws Exception {
        for (String[] request : new String[][]{{"playAssetVoice", "hello.txt"}, {"playAssetVoice", null},
                {"playSDCardVoice", "/sdcard/music.mp3/notes"}}) {
            printed.clear();
            call(request[0], request[1]);
            call("isPlayingVoice", null);
            // The toast comes after fail and complete because idle prints a toast only after the
            // looper has run.
            assertPrinted(request[0] + " fail: 传入音频文件格式不正确", request[0] + " complete", "toast: 请传入正确的音频文件",
                    "isPlayingVoice false");
        }
    }

    @Test
    public void missingAssetFailsWithErrorToast() throws Exception {
        call("playAssetVoice", "missing.mp3");
        // The expected text is what MediaManagerUtil.error receives when openFd finds no such
        // asset: the open-failure prefix, the name, then the exception.
        assertPrinted("playAssetVoice fail: 音频文件打开失败:missing.mp3 java.io.FileNotFoundException: missing.mp3",
                "playAssetVoice complete", "toast: 语音异常,请传入正确的音频文件");
    }

    @Test
    public void deniedPermissionFailsAndPlaysNothing() throws Exception {
        // Deny only this prompt; start reads grant from the permission property again before the
        // next test.
        TinyHostExample.grant = false;
        call("playSDCardVoice", SD_FILE);
        call("isPlayingVoice", null);
        assertPrinted("playSDCardVoice fail: 读写权限申请被拒绝", "playSDCardVoice complete", "toast: 请先同意权限申请",
                "isPlayingVoice false");
    }

    @Test
    public void denialAfterANewerPlayLeavesTheNewerRequest() throws Exception {
        // The prompt stays open, so the SD request waits while the asset play starts. Denying it
        // afterwards leaves that play untouched, and the SD request prints only the toast, neither
        // fail nor complete.
        TinyHostExample.answer = false;
        call("playSDCardVoice", SD_FILE);
        call("playAssetVoice", "hello.mp3");
        TinyHostExample.grant = false;
        TinyHostExample.answerPermission();
        idle(TRACK_MS);
        assertPrinted("playAssetVoice success", "playAssetVoice complete", "toast: 请先同意权限申请");
    }

    @Test
    public void stopDropsPendingPauseUncalled() throws Exception {
        // With nothing playing, pauseVoice prints nothing.
        call("pauseVoice", null);
        call("playAssetVoice", "hello.mp3");
        call("stopVoice", null);
        call("playAssetVoice", "hello.mp3");
        // This pauses directly, bypassing the module, so the earlier pauseVoice request must call
        // nothing after stop.
        MediaManagerUtil.getInstance().pause();
        assertPrinted("stopVoice success", "stopVoice complete");
    }

    @Test
    public void secondPlayReplacesTheFirstUncalled() throws Exception {
        call("playAssetVoice", "hello.mp3");
        call("playSDCardVoice", SD_FILE);
        // The first play began at 0 and was replaced at 500 ms; 500 + 1100 more brings the clock
        // to 2100, past the 2000 where it would have ended, and still nothing is printed. The
        // second track, started at 500, ends at 2500.
        idle(TRACK_MS - 900);
        assertPrinted();
        idle(TRACK_MS);
        assertPrinted("playSDCardVoice success", "playSDCardVoice complete");
    }
}
