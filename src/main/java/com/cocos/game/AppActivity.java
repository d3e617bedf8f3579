/*
 * A Cocos game activity that turns string commands from script into TapTap SDK calls for login,
 * compliance checks and cloud saves, and reports results back through JsbBridge.sendToScript.
 * onCreate publishes the instance in Inst, initialises SDKWrapper and registers the script
 * callback. The SDK itself is set up only when script sends InitTapTapSDK. Each cloud request
 * gives the SDK a new CloudSaveCallback, which reads the static savePath when uploading. Every
 * lifecycle override also forwards its event to SDKWrapper.shared().
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AppActivity extends CocosActivity {
    /**
     * Set in onCreate; being static, it keeps pointing at that activity after destruction until
     * another onCreate replaces it.
     */
    public static AppActivity Inst;
    /**
     * The path of the file that CloudSaveCallback uploads. Script can set it with SetSavePath, but
     * CloudUpload overwrites it with the app's own save file before each upload.
     */
    public static String savePath = "";
    /**
     * Per instance, so a recreated activity starts at false and can initialise the SDK again.
     */
    boolean isTapTapInited = false;

    public void CheckCompliance()
    {

    }

    /**
     * Starts compliance for the cached account's union id; with no cached account, nothing starts
     * and no result reaches script.
     */
    public void CheckTapTapLogin()
    {
        TapTapAccount tapTapAccount = TapTapLogin.getCurrentTapAccount();
        if(tapTapAccount != null)
        {
            TapTapCompliance.startup(this, tapTapAccount.getUnionId());
        }
    }

    /**
     * Lists archives with a download-mode callback, which finds main_record and sends its contents
     * to script as CloudDownload.
     */
    public void CloudDownload()
    {
        TapTapCloudSave.getArchiveList(new CloudSaveCallback(false));
    }

    /**
     * Order matters: the file is written and savePath is set before archives are listed, because
     * the upload-mode callback reads AppActivity.savePath when the list arrives and creates or
     * updates main_record from it.
     */
    public void CloudUpload(String code)
    {
        // MODE_PRIVATE without append replaces any earlier contents, so the file holds only this
        // code, encoded as UTF-8.
        try (FileOutputStream outputStream = openFileOutput("savefile", MODE_PRIVATE)){
            outputStream.write(code.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            // A write failure is rethrown unchecked, which leaves savePath unchanged and starts no
            // upload.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        AppActivity.savePath = getFilesDir()+"/"+"savefile";
        TapTapCloudSave.getArchiveList(new CloudSaveCallback(true));
    }

    public void ComplianceErrorLogOut(String errorStr)
    {
        // Logs the account out before telling script, and passes the message under
        // ComplianceError.
        TapTapLogin.logout();
        JsbBridge.sendToScript("ComplianceError",errorStr);
    }

    public void ComplianceOK()
    {
        // The value 1 on set_taptap_login reports a passed check; the compliance callback sends 0
        // on the same key to ask for login.
        JsbBridge.sendToScript("set_taptap_login","1");
    }

    public void InitJSBCall()
    {
        // Each command name is tested separately, not with else-if. Because the names differ, at
        // most one branch acts per message, and arg1 carries the payload where one is used.
        JsbBridge.setCallback(new JsbBridge.ICallback()
        {
            @Override
            public void onScript(String arg0, String arg1)
            {
                if(arg0.equals("open_ad"))
                {

                }
                // Script errors are passed as arg1 to BuglyAgent.postException.
                if(arg0.equals("onError"))
                {
                    BuglyAgent.postException(arg1);
                }
                // Only the first InitTapTapSDK on this instance reaches InitTapTap; later ones are
                // ignored.
                if(arg0.equals("InitTapTapSDK") &&  isTapTapInited == false)
                {
                    InitTapTap();
                    // The flag is set after InitTapTap returns, so an exception there leaves it
                    // false and a later message tries again.
                    isTapTapInited = true;
                }
                if(arg0.equals("SetSavePath"))
                {
                    savePath = arg1;
                }
                if(arg0.equals("TapTapLogin"))
                {
                    RequestLogin();
                }
                if(arg0.equals("TapTapCheckLogin"))
                {
                    CheckTapTapLogin();
                }
                if(arg0.equals("CloudDownload"))
                {
                    CloudDownload();
                }
                if(arg0.equals("CloudUpload"))
                {
                    // arg1 is the save text that CloudUpload writes to disk and then uploads.
                    CloudUpload(arg1);
                }
            }
        });
    }

    /**
     * Initialises the SDK with logging enabled and the given compliance options, then registers
     * the cloud-save and compliance callbacks. Those callbacks are registered only through this
     * method.
     */
    public void InitTapTap()
    {
        TapTapSdkOptions option = new TapTapSdkOptions("YOUR_CLIENT_ID",
                "YOUR_CLIENT_TOKEN",
                0);
        option.setEnableLog(true);
        TapTapComplianceOptions config = new TapTapComplianceOptions(true, false);
        TapTapSdk.init(this,option,config);
        RegisterCloudSave();
        RegTapComplianceCallBack();
    }

    /**
     * Does the same as CheckTapTapLogin. It re-reads the cached account instead of using the one
     * the login callback received, and skips compliance when no account is cached.
     */
    public void OnLoginSuccess()
    {
        //登陆成功后，启动防沉迷
        TapTapAccount tapTapAccount = TapTapLogin.getCurrentTapAccount();
        if(tapTapAccount != null)
        {
            TapTapCompliance.startup(this, tapTapAccount.getUnionId());
        }
    }

    public void RegTapComplianceCallBack()
    {
        // app names the activity inside the anonymous callback, where this would mean the
        // callback.
        AppActivity app = this;
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback()
        {
            @Override
            public void onComplianceResult(int code, Map extras)
            {
                // Codes 1000, 1030, 1050, 1100 and 1200 log the user out and send a
                // ComplianceError message. Code 1001 sends 0 to set_taptap_login, and 500 sends 1
                // through ComplianceOK. Any other code is ignored, and extras are never read.
                switch (code)
                {
                    case 1000:
                        // 实名信息无效
                        app.ComplianceErrorLogOut("当前认证信息无效！");
                        //退出登陆
                        break;
                    case 1030:
                        //用户不在可游戏时间！
                        //退出登陆
                        app.ComplianceErrorLogOut("该账号无法在当前时间内游玩！");
                        break;
                    case 1050:
                        //用户达到时长限制【该用户已经超过游玩时长限制】
                        app.ComplianceErrorLogOut("该账号超过游玩时长限制！");
                        break;
                    case 1100:
                        //用户未达到年龄限制
                        //退出登陆
                        app.ComplianceErrorLogOut("该账号年龄未达到要求！");
                        break;
                    case 1200:
                        //网络错误
                        app.ComplianceErrorLogOut("网络错误");
                        break;
                    case 1001:
                        //提示用户登录
                        JsbBridge.sendToScript("set_taptap_login","0");
                        break;
                    case 500:
                        app.ComplianceOK();
                        break;
                }
            }
        });
    }

    public void RegisterCloudSave()
    {
        // The shared callback ignores every result code; per-request results arrive through each
        // CloudSaveCallback passed to the SDK calls.
        TapTapCloudSave.registerCloudSaveCallback(new TapCloudSaveCallback()
        {
            @Override
            public void onResult(int code)
            {
            }
        });
    }

    public void RequestLogin()
    {
        AppActivity app = this;
        // Requests the basic_info scope. Cancel and failure both open the retry dialog, so login
        // keeps being offered until it succeeds or the user declines.
        TapTapLogin.loginWithScopes(this, new String[]{"basic_info"}, new TapTapCallback() {
            @Override
            public void onSuccess(Object result)
            {
                // The cast expects the SDK to deliver a TapTapAccount. The account is then
                // dropped, since OnLoginSuccess reads the cached one.
                onLoginSuccess((TapTapAccount) result);
            }

            @Override
            public void onCancel()
            {
                app.RetryLogin();
            }

            @Override
            public void onFail(TapTapException exception)
            {
                app.RetryLogin();
            }

            public void onLoginSuccess(TapTapAccount tapTapAccount)
            {
                OnLoginSuccess();
            }
        });
    }

    public void RetryLogin()
    {
        AppActivity app = this;
        // Confirming calls RequestLogin again. The cancel button has no listener, so it only
        // closes the dialog, and no further attempt or script message follows.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("登录失败！是否重新登录")
                .setPositiveButton("确定", (dialog, which) -> app.RequestLogin())
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Inst = this;
        SDKWrapper.shared().init(this);
        // The script callback is registered last, so commands reach it only after Inst and
        // SDKWrapper are set up.
        InitJSBCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the task's root activity tells SDKWrapper to shut down; destroying any other
        // activity in the task skips that call.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        SDKWrapper.shared().onRestoreInstanceState(state);
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }
}
