/*
 * Account screen that either collects a user name and password or, when already logged in, shows
 * the account and a logout button. A login click validates and trims the fields into username and
 * password, checks the network, then sendLoginRequest posts an encoded request on an I/O thread
 * and handleLoginResponse reads the encoded reply on the main thread. On success it records login
 * state, stores the credentials, re-registers, and asks to restore an existing cloud backup or to
 * make one; both answers end in finishLogin. Failures surface through showErrorDialog, which posts
 * to the handler made in onCreate.
 */
package com.syvotec.woreply.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.BackupSettings;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.Base64Util;
import com.syvotec.woreply.util.LoginState;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.RegistrationManager;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreply.util.ResultCallback;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.LoginEncoder;
import com.syvotec.wozhuan3.common.domain.LoginRequest;
import com.syvotec.wozhuan3.common.domain.LoginResponse;
import com.syvotec.wozhuan3.common.domain.LoginWrapperRequest;
import com.syvotec.wozhuan3.common.domain.LoginWrapperResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class EditLoginActivity extends BaseSubActivity {
    private EditText passwordInput;
    private EditText usernameInput;
    private ProgressDialog progressDialog;
    private String username;
    private String password;
    private Handler handler;
    /**
     * Read from the fromRegister extra; when true, finishLogin reports RESULT_OK with loginOk so
     * the opening screen learns the login worked.
     */
    private boolean fromRegister;
    private Gson gson = new Gson();
    /**
     * Kept so onDestroy can dispose the pending login and stop a late reply reaching a destroyed
     * screen.
     */
    private Disposable loginDisposable;
    /**
     * Static, so every instance of this screen shares one client.
     */
    private static RemoteApiClient apiClient = new RemoteApiClient();

    /**
     * Called on the I/O scheduler, not the main thread. The request JSON is encoded with
     * LoginEncoder.crypt under the "login" tag, set as a field of LoginWrapperRequest, serialized
     * again and posted to the web service base URL plus /login; any IOException reaches the
     * observer's onError.
     */
    private String sendLoginRequest(String username, String password) throws IOException {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setTime(String.valueOf(System.currentTimeMillis()));
        loginRequest.setUserName(username);
        loginRequest.setDeviceId(App.getDeviceId(this));
        loginRequest.setUserPasswd(password);
        String rawText = gson.toJson(loginRequest);
        LoginWrapperRequest wrapper = new LoginWrapperRequest();
        wrapper.setLoginRequest(LoginEncoder.crypt(rawText,"login"));
        String wrapperJson = gson.toJson(wrapper);
        return apiClient.postStat(SmsUrls.smsWebServiceUrl(this) + "/login", wrapperJson);
    }


    private void showErrorCode(int errorCode) {
        String errorMsg = getErrorMessage(errorCode);
        showErrorDialog(errorMsg);
    }

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Codes 1, 2, 4 and 5 map to messages; anything else, such as 3 or 0, yields an empty string,
     * so the dialog shows only its title.
     */
    private String getErrorMessage(int errorCode) {
        int errorResId;
        switch (errorCode) {
            case 1:
                errorResId = R.string.reg_failed_inputerror;
                break;
            case 2:
                errorResId = R.string.reg_failed_login;
                break;
            case 4:
                errorResId = R.string.reg_failed_dberror;
                break;
            case 5:
                errorResId = R.string.reg_failed_unknown_error;
                break;
            default:
                return "";
        }
        return getString(errorResId);
    }

    private void showErrorDialog(String errorMsg) {
        // Posted through the handler so the dialog is built on the main thread; handler is
        // assigned in onCreate, so this needs onCreate to have run.
        this.handler.post(new Runnable() {
            public void run() {
                ConfirmDialog.show(EditLoginActivity.this, EditLoginActivity.this.getString(R.string.login_failed), errorMsg, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Confirming closes the screen; any other choice leaves it open for
                        // another try.
                        if (which == ConfirmDialog.OK) {
                            try {
                                EditLoginActivity.this.finish();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        passwordInput = ((EditText) findViewById(R.id.etLoginPasswd));
        usernameInput = ((EditText) findViewById(R.id.etLoginUsername));
        // The two branches show mutually exclusive sets: logged-in state with logout, or the name
        // and password inputs with the login button.
        if (LoginState.isLoggedIn(this)) {
            updateLoginState();
            findViewById(R.id.tvLoginState).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSaveLogout).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSaveLogin).setVisibility(View.GONE);
            findViewById(R.id.tvLoginWebUserNameHeader).setVisibility(View.GONE);
            findViewById(R.id.rlLoginWebUserName).setVisibility(View.GONE);
            findViewById(R.id.tvLoginPasswdSep).setVisibility(View.GONE);
            findViewById(R.id.rlLoginPasswd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvLoginState).setVisibility(View.GONE);
            findViewById(R.id.btnSaveLogout).setVisibility(View.GONE);
            findViewById(R.id.btnSaveLogin).setVisibility(View.VISIBLE);
            findViewById(R.id.tvLoginWebUserNameHeader).setVisibility(View.VISIBLE);
            findViewById(R.id.rlLoginWebUserName).setVisibility(View.VISIBLE);
            findViewById(R.id.tvLoginPasswdSep).setVisibility(View.VISIBLE);
            findViewById(R.id.rlLoginPasswd).setVisibility(View.VISIBLE);
        }

        // fromRegister keeps its default false when the intent has no extras.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
            fromRegister = getIntent().getExtras().getBoolean("fromRegister", false);
        }

    }

    /**
     * Fills the template with the web user name, mobile number and nickname, in that argument
     * order, and renders it as HTML.
     */
    private void updateLoginState() {
        ((TextView) findViewById(R.id.tvLoginState)).setText(Html.fromHtml(String.format(getString(R.string.loginStateTempate), WebForwardHelper.getUserName(EditLoginActivity.this),
                RegistrationManager.getUserMobile(EditLoginActivity.this),
                RegistrationManager.getUserNickname(EditLoginActivity.this)
                )));
    }

    private void performLogin() {
        // The request runs on the I/O scheduler and results are delivered on the main thread, so
        // the handlers below may touch views.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException {
                String response = sendLoginRequest(EditLoginActivity.this.username, EditLoginActivity.this.password);
                emitter.onNext(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            public void handleResult(String s) {
                // A null or empty reply is treated as a failure rather than parsed.
                if (s != null && s.length() > 0) {
                    handleLoginResponse(s);
                } else {
                    handleLoginFailure("Empty SMS");
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable th) {
                // The throwable's message only reaches the log; the user always sees the generic
                // error for code 5.
                handleLoginFailure(th.getMessage());
                AppLog.logError("", th);
            }

            @Override
            public void onNext(String s) {
                handleResult(s);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Runs during subscribe on the calling thread, before the request starts, so the
                // progress dialog is up when a result arrives.
                loginDisposable = disposable;
                showProgress();
            }
        });
    }

    private void confirmBackup() {
        // Without a network the prompt is skipped and the screen stays open, since finishLogin is
        // never reached.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        ConfirmDialog.show(this, getString(R.string.confirm_title), getString(R.string.confirm_login_backup), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                // Backup runs only on OK, but either answer finishes the screen.
                if (which == ConfirmDialog.OK) {
                    //backup now
                    EventTracker.trackEvent("backup now");
                    SettingsBackup.backupToCloud(EditLoginActivity.this);
                }
                finishLogin();
            }
        });
    }

    private void finishLogin() {
        // Callers that did not open this screen from registration get no result set.
        if(fromRegister) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("loginOk",true);
            setResult(Activity.RESULT_OK,returnIntent);
        }
        finish();
    }

    private void confirmRestore() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        ConfirmDialog.show(this, getString(R.string.confirm_title), getString(R.string.confirm_login_restore), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == ConfirmDialog.OK) {
                    // restoreFromBackup only starts the cloud fetch; finishLogin runs right after,
                    // and the callbacks later show toasts through the captured activity.
                    restoreFromBackup();
                }
                finishLogin();
            }
        });


    }

    private void restoreFromBackup() {
        Toast.makeText(this, R.string.restore_start, Toast.LENGTH_SHORT).show();
        final Activity activity = this;
        SettingsBackup.restoreFromCloud(this, new ResultCallback() {
            @Override
            public void onError(Exception e) {
                AppLog.logError(e.getMessage(), e);
                Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String result) {
                Toast.makeText(activity, R.string.restore_get_message_ok, Toast.LENGTH_SHORT).show();
                BackupSettings backupSettings;
                // The backup text is tried first as plain JSON, then as Base64-decoded JSON; if
                // both fail backupSettings stays null and the throw below leads to the failure
                // toast.
                try {
                    backupSettings = gson.fromJson(result, BackupSettings.class);
                } catch (Exception e) {
                    try {
                        backupSettings = gson.fromJson(Base64Util.decodeDefault(result), BackupSettings.class);
                    } catch (Exception e2) {
                        backupSettings = null;
                    }
                }
                try {
                    if (backupSettings == null) {
                        throw new Exception();
                    }
                    SettingsBackup.restoreSettings(activity, backupSettings);
                    // After settings are restored the device registers again, with true as its
                    // second argument, unlike the false used right after login.
                    RegistrationManager.getInstance().register(activity, true);
                    Toast.makeText(activity, R.string.restore_ok, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    AppLog.logError(result, e);
                    Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private boolean validateInput() {
        // Inputs are trimmed before checks and kept in fields for the background request and for
        // saving after success.
        this.username = this.usernameInput.getText().toString().trim();
        // Blank fields return false silently; onSaveLogin then shows the generic invalid-input
        // toast.
        if (StringUtils.isBlank(this.username)) {
            return false;
        }
        this.password = this.passwordInput.getText().toString().trim();
        if (StringUtils.isBlank(this.password)) {
            return false;
        }
        if (StringUtils.isNotBlank(this.password)) {
            // Example: "abc12" has 5 characters, so this toast appears and onSaveLogin adds its
            // invalid-input toast as well.
            if (this.password.length() < 6) {
                Toast.makeText(this, R.string.invalid_password_length, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * errorMessage is written to the log file only; the dialog always shows the code 5 message.
     */
    public void handleLoginFailure(String errorMessage) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        AppLog.logToFile("onFailedLogin:" + errorMessage);
        showErrorCode(5);
    }

    public void handleLoginResponse(String responseJson) {
        // Dismissal errors are swallowed so a closed dialog cannot stop the reply from being
        // handled.
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        LoginResponse response = null;
        try {
            // The reply is unwrapped in reverse of the request: parse the wrapper, decode its
            // loginResponse field with the "loginResponse" tag, then parse that JSON; any failure
            // here leaves response null.
            LoginWrapperResponse wrapper = gson.fromJson(responseJson, LoginWrapperResponse.class);
            String loginResponseJson = LoginEncoder.crypt(wrapper.getLoginResponse(), "loginResponse");
            response = gson.fromJson(loginResponseJson, LoginResponse.class);

            AppLog.logToFile("got resp:" + response);
        } catch (Exception e) {
            AppLog.logError("", e);
        }
        if (response != null && response.isSuccessful()) {
            try {
                Toast.makeText(this, R.string.login_ok, Toast.LENGTH_LONG).show();
                LoginState.setLoggedIn(this, true);

                if (StringUtils.isNotBlank(response.getNickName())) {
                    KeyValueStore.getInstance(this).putValue("user.nickname", response.getNickName());
                }
                if (StringUtils.isNotBlank(response.getMobileNumber())) {
                    KeyValueStore.getInstance(this).putValue("user.mobile", response.getMobileNumber());
                }
                // The trimmed name and password from validateInput are saved under these keys.
                KeyValueStore.getInstance(this).putValue("FWD_WEB_USER_NAME", username);
                KeyValueStore.getInstance(this).putValue("FWD_WEB_USER_PASSWD", password);
                // the registration carries the signed-in user name (webUserName) to the server
                RegistrationManager.getInstance().register(getApplicationContext(), false);
                // A server-side backup leads to a restore prompt; otherwise the user is offered a
                // backup.
                if (response.isHasBackup()) {
                    confirmRestore();
                } else {
                    confirmBackup();
                }
            } catch (Exception e1) {
                AppLog.logError("", e1);
            }
        } else {
            LoginState.setLoggedIn(this, false);
            // A decoded reply shows its code's message; an unreadable one shows the raw reply text
            // in the dialog.
            if (response != null) {
                showErrorCode(response.getCode());
            } else {
                showErrorDialog(responseJson);
            }
        }
    }

    public void showProgress() {
        // Indeterminate and cancelable by the user, with the same text as title and message.
        this.progressDialog = ProgressDialog.show(this, getString(R.string.doing), getString(R.string.doing), true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_login);
        super.onCreate(savedInstanceState);
        // Created on the main thread, so runnables posted by showErrorDialog run there.
        this.handler = new Handler();
        initViews();
        setTitle(getString(R.string.navLogin));
    }

    @Override
    protected void onDestroy() {
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        super.onDestroy();
    }

    public void onSaveLogin(View view) {
        // 0 and 1 are the values of Toast.LENGTH_SHORT and LENGTH_LONG, so network errors get the
        // long toast.
        int messageResId = 0;
        int duration = 0;
        if (!validateInput()) {
            messageResId = R.string.input_not_valid;
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            performLogin();
            return;
        } else {
            messageResId = R.string.network_not_ok;
            duration = 1;
        }
        Toast.makeText(this, messageResId, duration).show();
    }

    public void onSaveLogout(View view) {
        // Logout happens only on OK; the logged-in flag is cleared and the screen closes, while
        // any other choice leaves the screen as it was.
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_logout, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                if (which == ConfirmDialog.OK) {
                    LoginState.setLoggedIn(EditLoginActivity.this, false);
                    Toast.makeText(EditLoginActivity.this, R.string.logout_ok, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

    }


}
