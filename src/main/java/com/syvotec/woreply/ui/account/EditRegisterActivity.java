/*
 * Screen that collects a phone number, web user name, nickname and password, checks them locally,
 * and posts them as JSON to the server's "/regall" path on an IO thread. On create it prefills the
 * fields from saved registration data, the device's own number and saved web-forwarding
 * credentials, and warns when there is no network. The submit button copies the phone into the
 * user name field, validates, then calls submitRegister. The reply comes back on the main thread
 * to onRegResponse, which on success stores the credentials and marks the user logged in;
 * otherwise it shows an error dialog whose OK closes the screen.
 */
package com.syvotec.woreply.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.LoginState;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.RegistrationManager;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;
import com.syvotec.wozhuan3.common.domain.RegAllRequest;
import com.syvotec.wozhuan3.common.domain.RegAllResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class EditRegisterActivity extends BaseSubActivity {

    private Gson gson = new Gson();
    /**
     * Static, so one client instance is shared by every instance of this screen.
     */
    private static RemoteApiClient httpPoster = new RemoteApiClient();

    private EditText localPhoneEdit; //本机手机号
    private EditText webUserNameEdit; //注册网站用户名
    private EditText nickNameEdit;//注册网站昵称
    private EditText passwordEdit; //注册网站口令
    private EditText passwordRepeatEdit; // 网站口令重复

    /**
     * Filled in initViews: index 0 is read as the phone number and index 1 as the nickname.
     */
    private String[] savedAccounts;
    private String savedWebUserName;
    private String savedWebPasswd;

    /**
     * These four are set by validateInput and read later by the IO-thread request and by
     * onRegResponse, so validateInput must run before submitRegister.
     */
    private String phoneNumber;
    private String webUserName;
    private String nickName;
    private String passwd;

    /**
     * Created by showProgress when the request is subscribed; dismissed on either response or
     * failure.
     */
    private ProgressDialog progressDialog;

    /**
     * Created on the main thread in onCreate; showErrorDialog posts through it, so it must not be
     * called before onCreate.
     */
    private Handler handler;

    /**
     * Kept so onDestroy can stop a pending request from delivering into a finished activity.
     */
    private Disposable regDisposable;

    /**
     * 提交注册请求，返回服务器响应
     */
    private String requestRegisterAll(String userName, String userPasswd, String phoneNumber, String nickName) throws IOException {
        // Runs on the IO scheduler from submitRegister; an IOException from the post reaches the
        // observer's onError and ends in onRegFailed.
        RegAllRequest req = new RegAllRequest();
        req.setUserName(userName);
        req.setUserPasswd(userPasswd);
        req.setDeviceId(App.getDeviceId(this));
        req.setPhoneNumber(phoneNumber);
        req.setNickName(nickName);

        String body = gson.toJson(req);
        String reqUrl = SmsUrls.getServerUrl(EditRegisterActivity.this) + "/regall";
        // The raw response body is returned unparsed; onRegResponse does the JSON decoding.
        return httpPoster.postStat(reqUrl, body);
    }

    private void showRegError(int violationCode) {
        String message = getRegErrorMessage(violationCode);
        showErrorDialog(message);
    }

    /**
     * Maps server violation codes 1 to 5 to message strings, e.g. code 2 gives
     * reg_failed_phone_registered; any other code leaves resId at 0, so the empty message is
     * returned.
     */
    private String getRegErrorMessage(int violationCode) {
        String message = "";
        int resId = 0;
        switch (violationCode) {
            case 1:
                resId = R.string.reg_failed_inputerror;
                break;
            case 2:
                resId = R.string.reg_failed_phone_registered;
                break;
            case 3:
                resId = R.string.reg_failed_web_registered;
                break;
            case 4:
                resId = R.string.reg_failed_dberror;
                break;
            case 5:
                resId = R.string.reg_failed_unknown_error;
                break;
        }
        if (resId != 0) {
            message = getString(resId);
        }
        return message;
    }

    private void showErrorDialog(final String message) {
        // Posted to the main-thread Handler so the dialog is built on the UI thread whatever
        // thread calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog.show(EditRegisterActivity.this,
                        getString(R.string.reg_failed),
                        message,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(int active) {
                                switch (active) {
                                    case ConfirmDialog.OK:
                                        // Any exception from finish is swallowed, so the dialog
                                        // callback never throws.
                                        try {
                                            EditRegisterActivity.this.finish();
                                        } catch (Exception e) {
                                        }
                                        break;
                                }
                            }
                        });
            }
        });
    }

    private void initViews() {
        // The dialog does not stop initialisation; fields are still prefilled and the screen
        // closes only when the user confirms.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ConfirmDialog.show(
                    EditRegisterActivity.this,
                    R.string.confirm_title,
                    R.string.confirm_need_network,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int active) {
                            EditRegisterActivity.this.finish();
                        }
                    });
        }

        localPhoneEdit = (EditText) findViewById(R.id.etLocalPhone);
        passwordEdit = (EditText) findViewById(R.id.etRegPasswd1);
        passwordRepeatEdit = (EditText) findViewById(R.id.etRegPasswd2);
        nickNameEdit = (EditText) findViewById(R.id.etRegNickName);
        webUserNameEdit = (EditText) findViewById(R.id.etWebUserName);

        savedAccounts = RegistrationManager.getUserInfo(this);
        if (savedAccounts != null) {
            if (TextValidator.isNotEmpty(savedAccounts[0])) {
                localPhoneEdit.setText(savedAccounts[0]);
            }
            if (TextValidator.isNotEmpty(savedAccounts[1])) {
                nickNameEdit.setText(savedAccounts[1]);
            }
        }
        // The device's own number is used only when no saved phone number was filled in.
        if (TextValidator.isEmpty(localPhoneEdit.getText().toString())) {
            String mobile = RegistrationManager.getLocalPhoneNumber(this);
            if (TextValidator.isNotEmpty(mobile)) {
                localPhoneEdit.setText(mobile);
            }
        }
        savedWebUserName = WebForwardHelper.getUserName(this);
        if (TextValidator.isNotEmpty(savedWebUserName)) {
            webUserNameEdit.setText(savedWebUserName);
        }

        savedWebPasswd = WebForwardHelper.getUserPassword(this);
        if (TextValidator.isNotEmpty(savedWebPasswd)) {
            // The saved password goes into both fields so the repeat check passes without
            // retyping.
            passwordEdit.setText(savedWebPasswd);
            passwordRepeatEdit.setText(savedWebPasswd);
        }
    }

    private void submitRegister() {
        // The emitter sends exactly one value and never calls onComplete, so onNext or onError is
        // the only signal the UI gets.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws IOException {
                String response = requestRegisterAll(webUserName, passwd, phoneNumber, nickName);
                e.onNext(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the subscribing (main) thread, so the progress
                        // dialog appears before the request starts.
                        regDisposable = d;
                        showProgress();
                    }

                    @Override
                    public void onNext(String value) {
                        onRegResponse(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and IO errors are all reported as generic error code 5 after
                        // logging the message.
                        onRegFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The do-while(false) lets each failed check break out early; fields are read in order, so
     * after an early break later fields keep their previous values. Empty user name, empty
     * password or empty nickname return false without a toast of their own, leaving onSaveRegister
     * to show input_not_valid.
     */
    private boolean validateInput() {
        boolean regOk = true;
        phoneNumber = localPhoneEdit.getText().toString().trim();
        do {
            int resId = 0;
            // Example: "  " trims to empty and fails here, showing invalid_localphone.
            if (TextValidator.isEmpty(phoneNumber) || !CallLogHelper.isValidPhoneNumber(phoneNumber)) {
                regOk = false;
                resId = R.string.invalid_localphone;
                Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                break;
            }

            webUserName = webUserNameEdit.getText().toString().trim();
            if (TextValidator.isEmpty(webUserName)) {
                regOk = false;
                break;
            }

            passwd = passwordEdit.getText().toString().trim();
            String passwdRepeat = passwordRepeatEdit.getText().toString().trim();
            if (TextValidator.isEmpty(passwd) || TextValidator.isEmpty(passwdRepeat)) {
                regOk = false;
                break;
            }
            if (TextValidator.isNotEmpty(passwd) || TextValidator.isNotEmpty(passwdRepeat)) {
                // Mismatch is checked before length, so "abc12"/"abc13" reports the mismatch,
                // while "abc12"/"abc12" reaches the length check and fails because 5 is less than
                // 6.
                if (!passwd.equals(passwdRepeat)) {
                    regOk = false;
                    resId = R.string.invalid_password_repeat;
                    Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                    break;
                }
                if (passwd.length() < 6) {
                    regOk = false;
                    resId = R.string.invalid_password_length;
                    Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            nickName = nickNameEdit.getText().toString().trim();
            if (TextValidator.isEmpty(nickName)) {
                regOk = false;
            }
        } while (false);

        return regOk;
    }

    /**
     * Called on the main thread through onError; the dialog's OK then finishes the activity.
     */
    public void onRegFailed(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        AppLog.logToFile("onFailedRegAll:" + msg);
        showRegError(5);
    }

    /**
     * 处理注册响应
     */
    public void onRegResponse(String responseStr) {
        if (progressDialog != null) {
            try {
                // Dismiss may throw if the window is already gone; the exception is ignored so the
                // response is still handled.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        RegAllResponse resp = null;
        try {
            // Invalid JSON leaves resp null, which routes to the raw-text dialog below.
            resp = gson.fromJson(responseStr, RegAllResponse.class);
        } catch (Exception e) {
        }

        if (resp != null && resp.isSuccessful()) {
            try {
                // On success the user is marked logged in and the submitted values are saved under
                // the keys below for later screens.
                LoginState.setLoggedIn(this, true);

                KeyValueStore.getInstance(EditRegisterActivity.this)
                        .putValue("FWD_WEB_USER_NAME", webUserName);
                KeyValueStore.getInstance(EditRegisterActivity.this)
                        .putValue("FWD_WEB_USER_PASSWD", passwd);
                KeyValueStore.getInstance(EditRegisterActivity.this)
                        .putValue("user.nickname", nickName);
                KeyValueStore.getInstance(EditRegisterActivity.this)
                        .putValue("user.mobile", phoneNumber);
                Toast.makeText(this, R.string.reg_ok, Toast.LENGTH_LONG).show();
                // Finishing here returns to the previous screen; an exception anywhere in this
                // block is only logged and the screen stays open.
                this.finish();

            } catch (Exception e) {
                AppLog.logError("", e);
            }
        } else {
            if (resp != null) {
                // The server rejected the request; its code selects the message, e.g. code 3 shows
                // reg_failed_web_registered.
                showRegError(resp.getCode());
            } else {
                // The body could not be parsed, so the raw response text itself becomes the dialog
                // message.
                showErrorDialog(responseStr);
            }
        }
    }

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void showProgress() {
        String msg;
        String title;
        // The same text serves as title and message; the dialog is indeterminate and can be
        // cancelled by the user.
        msg = title = getString(R.string.doing);
        progressDialog = ProgressDialog.show(this, title, msg,
                true, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 155 matches the request code used in onGotoLogin; this screen closes only when the login
        // screen returns loginOk true.
        if (resultCode == Activity.RESULT_OK && requestCode == 155) {
            if (data.getBooleanExtra("loginOk", false)) {
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_register);
        super.onCreate(savedInstanceState);
        // Must exist before any showErrorDialog call.
        handler = new Handler();
        initViews();
        setTitle(getString(R.string.navRegister));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops onNext/onError from reaching this activity after it is destroyed.
        if (regDisposable != null) {
            regDisposable.dispose();
        }
        super.onDestroy();
    }

    public void onGotoLogin(View view) {
        Intent intent = new Intent(this, EditLoginActivity.class);
        // The extra tells the login screen it was opened from registration.
        intent.putExtra("fromRegister", true);
        startActivityForResult(intent, 155);
    }

    public void onSaveRegister(View view) {
        int resId = 0;
        int lenToast = Toast.LENGTH_SHORT;
        // The user name field is overwritten with the trimmed phone number, so the submitted web
        // user name always equals the phone number.
        webUserNameEdit.setText(localPhoneEdit.getText().toString().trim());

        do {
            if (!validateInput()) {
                resId = R.string.input_not_valid;
                break;
            }
            // Network is checked again at submit time because it may have dropped since the screen
            // opened.
            if (!NetworkUtils.isNetworkAvailable(EditRegisterActivity.this)) {
                resId = R.string.network_not_ok;
                lenToast = Toast.LENGTH_LONG;
                break;
            }
            submitRegister();
            return;
        } while (false);
        // Reached only through a break; a validation failure shows a short input_not_valid toast,
        // a network failure a long network_not_ok toast.
        Toast.makeText(this, resId, lenToast).show();
    }
}
