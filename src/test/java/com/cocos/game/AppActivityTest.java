/*
 * Robolectric tests that drive the game through Phone, feeding it the text commands the script
 * sends and comparing the lines the script gets back. Before each test a fresh random player id
 * goes into a system property, and after it the property is cleared; an empty id makes login fail.
 * The tests cover SDK start-up, login and its retry dialog, compliance results, uploading and
 * downloading the save file, error reports, and the lifecycle calls that reach SDKWrapper, read
 * back from its log tag.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.cocos.start.Phone;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRemote;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/** The game's jobs, each sent by the script through the start as it runs the app. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String PLAYER = "taptap.player";
    /**
     * The reply the script gets once a player is signed in and has passed compliance.
     */
    private static final String LOGGED_IN = "set_taptap_login 1";
    private static final String UPLOADED = "ShowTips 云文档上传成功！";
    /**
     * The retry dialog as Phone prints it, with title, message and two buttons that the lines !ok
     * and !cancel press.
     */
    private static final String RETRY = "!dialog 提示 | 登录失败！是否重新登录 | !ok 确定 | !cancel 取消";

    private Phone phone;

    @Before
    public void start() throws Exception {
        // Each test signs in its own player, whose archives the cloud-save server keeps apart.
        System.setProperty(PLAYER, "player-" + UUID.randomUUID());
        // Phone's own printing goes to a stream that discards it; the tests check only the lines
        // that phone.line returns.
        phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void clearPlayer() {
        // Clearing the property keeps one test's player id from carrying over into the next test.
        System.clearProperty(PLAYER);
    }

    /** Sends the lines as the script does; gives what the script got and the dialogs shown. */
    private List<String> send(String... lines) throws Exception {
        List<String> printed = new ArrayList<>();
        for (String line : lines) {
            // Replies are kept in order, so one assertion can compare the output of several
            // commands.
            printed.addAll(phone.line(line));
        }
        return printed;
    }

    @Test
    public void initTapTapSdkSetsTheSdkGoingOncePerActivity() throws Exception {
        send("InitTapTapSDK");
        TapTapSdkOptions options = TapTapSdk.INSTANCE.getOptions();
        // The repeated init is followed by a login that still succeeds.
        assertEquals(List.of(LOGGED_IN), send("InitTapTapSDK", "TapTapLogin"));
        // The options object is unchanged, so the second InitTapTapSDK in the same activity did
        // not start the SDK again.
        assertSame(options, TapTapSdk.INSTANCE.getOptions());

        Robolectric.buildActivity(AppActivity.class).setup();
        send("InitTapTapSDK");
        // With a new AppActivity set up, the next InitTapTapSDK creates new options.
        assertNotSame(options, TapTapSdk.INSTANCE.getOptions());
    }

    @Test
    public void tapTapLoginSignsInThroughTheLoginActivityAndPassesCompliance() throws Exception {
        assertEquals(List.of(LOGGED_IN), send("InitTapTapSDK", "TapTapLogin"));
        assertNotNull(TapTapLogin.getCurrentTapAccount());
    }

    @Test
    public void failedLoginShowsTheRetryDialog() throws Exception {
        System.setProperty(PLAYER, "");
        // With the empty player id the login fails and the script gets the retry dialog instead of
        // a signed-in line.
        assertEquals(List.of(RETRY), send("InitTapTapSDK", "TapTapLogin"));
        // Cancel closes it without another login, so OK then finds nothing to press.
        assertEquals(List.of(), send("!cancel", "!ok"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(List.of(RETRY), send("TapTapLogin"));
        assertEquals(List.of(RETRY), send("!ok"));
        System.setProperty(PLAYER, "player-" + UUID.randomUUID());
        // OK retries the login: it fails again while the id is empty and succeeds once a real id
        // is set.
        assertEquals(List.of(LOGGED_IN), send("!ok"));
    }

    @Test
    public void tapTapCheckLoginChecksOnlyASignedInPlayer() throws Exception {
        // Before any login the check sends nothing back.
        assertEquals(List.of(), send("InitTapTapSDK", "TapTapCheckLogin"));
        send("TapTapLogin");
        assertEquals(List.of(LOGGED_IN), send("TapTapCheckLogin"));
    }

    @Test
    public void complianceErrorsLogOutAndTellTheScript() throws Exception {
        send("InitTapTapSDK");
        Field registered = TapTapCompliance.class.getDeclaredField("callback");
        registered.setAccessible(true);
        // The registered compliance callback is read from a private static field by reflection, so
        // the test can feed it result codes directly.
        TapTapComplianceCallback callback = (TapTapComplianceCallback) registered.get(null);
        // Each pair is a compliance code and the message the script must receive for it.
        String[][] errors = {{"1000", "当前认证信息无效！"}, {"1030", "该账号无法在当前时间内游玩！"},
                {"1050", "该账号超过游玩时长限制！"}, {"1100", "该账号年龄未达到要求！"}, {"1200", "网络错误"}};
        for (String[] error : errors) {
            assertEquals(List.of(LOGGED_IN), send("TapTapLogin"));
            callback.onComplianceResult(Integer.parseInt(error[0]), null);
            assertNull(TapTapLogin.getCurrentTapAccount());
            // Each error code signs the player out, and the next, empty command brings back a
            // ComplianceError line with that code's message.
            assertEquals(List.of("ComplianceError " + error[1]), send(""));
        }
        callback.onComplianceResult(1001, null);
        callback.onComplianceResult(1, null);
        // Codes 1001 and 1 together leave the script with just one line saying the player is
        // logged out, and no ComplianceError.
        assertEquals(List.of("set_taptap_login 0"), send(""));
    }

    @Test
    public void cloudUploadCreatesTheMainRecordThenUpdatesIt() throws Exception {
        send("InitTapTapSDK", "TapTapLogin");
        // Both uploads give the success tip, and the save file then holds the second text, space
        // included.
        assertEquals(List.of(UPLOADED, UPLOADED), send("CloudUpload 第一", "CloudUpload 第二 关"));
        File savefile = new File(AppActivity.Inst.getFilesDir(), "savefile");
        assertEquals("第二 关", Files.readString(savefile.toPath()));

        CloudSaveCallback download = new CloudSaveCallback(false);
        TapTapCloudSave.getArchiveList(download);
        assertEquals(List.of("CloudDownload 第二 关"), send(""));
        assertEquals(1, download.dataList.size());
        // Exactly one archive, named main_record, is listed, so the second upload updated the
        // first record instead of adding a new one.
        assertEquals("main_record", download.dataList.get(0).getName());
    }

    @Test
    public void setSavePathChangesTheFileThatIsUploaded() throws Exception {
        send("InitTapTapSDK", "TapTapLogin");
        File other = new File(AppActivity.Inst.getFilesDir(), "other");
        Files.writeString(other.toPath(), "别的存档");
        send("SetSavePath " + other);
        TapTapCloudSave.getArchiveList(new CloudSaveCallback(true));
        // After SetSavePath, the callback's work shows up on the next, empty command as an upload
        // tip, and the download returns the other file's text.
        assertEquals(List.of(UPLOADED, "CloudDownload 别的存档"), send("", "CloudDownload"));
    }

    @Test
    public void cloudDownloadGivesTheUploadedTextOrATip() throws Exception {
        send("InitTapTapSDK", "TapTapLogin");
        // A fresh player has nothing uploaded yet, so the download only shows a tip.
        assertEquals(List.of("ShowTips 没找到存档，请先上传~"), send("CloudDownload"));
        assertEquals(List.of(UPLOADED, "CloudDownload 关卡 3"), send("CloudUpload 关卡 3", "CloudDownload"));

        // The server no longer knows the player, and refuses.
        TapCloudSaveRemote.INSTANCE.updateSdkToken(null);
        // The server's refusal reason is appended to the failure tip.
        assertEquals(List.of("ShowTips 获取存档列表失败: nobody is signed in"), send("CloudDownload"));
    }

    @Test
    public void onErrorGoesToTheCrashReportAgentAndOpenAdDoesNothing() throws Exception {
        // open_ad gets no reply, and onError sends the rest of its line as an error-level log
        // under the crash-report agent's tag.
        assertEquals(List.of(), send("open_ad", "onError TypeError: x is undefined"));
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("BuglyAgent").get(0);
        assertEquals(Log.ERROR, report.type);
        assertEquals("TypeError: x is undefined", report.msg);
    }

    @Test
    public void lifecycleCallsReachSdkWrapper() throws Exception {
        AppActivity activity = AppActivity.Inst;
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        activity.onRestoreInstanceState(state);
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onLowMemory();
        activity.onNewIntent(new Intent());
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onRestart();
        activity.onBackPressed();
        send("");
        // The expected calls end with pause, stop and destroy after the back press, and the empty
        // command is sent before the log is read.
        assertEquals(List.of("init", "onStart", "onResume", "onSaveInstanceState", "onRestoreInstanceState",
                "onConfigurationChanged", "onLowMemory", "onNewIntent", "onActivityResult", "onRestart",
                "onBackPressed", "onPause", "onStop", "onDestroy"), sdkWrapperCalls());
    }

    @Test
    public void aSecondaryActivityLeavesSdkWrapperRunning() {
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(second.get()).setIsTaskRoot(false);
        second.pause().stop().destroy();
        // A second AppActivity that is not the task root passes no onDestroy to SDKWrapper when it
        // is destroyed.
        assertFalse(sdkWrapperCalls().contains("onDestroy"));
    }

    private static List<String> sdkWrapperCalls() {
        // Each SDKWrapper message is cut at its first space, so only the call name is compared.
        return ShadowLog.getLogsForTag("SDKWrapper").stream().map(item -> item.msg.split(" ")[0])
                .collect(Collectors.toList());
    }
}
