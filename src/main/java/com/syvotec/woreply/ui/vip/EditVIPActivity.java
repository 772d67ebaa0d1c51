/*
 * Screen for entering a 19-character VIP code and activating it through a remote service.
 * onSaveVip1 and onSaveVip2 validate the code and build a VipRequest holding the Base64 code, the
 * device id, a timestamp and an encoded registration payload. They post it on an IO thread to the
 * primary or the fallback service URL and receive the result on the main thread. handleResponse
 * unwraps and decodes the reply and passes the embedded registration response to
 * RegistrationManager; on a usable result it asks the user to confirm binding, after which
 * activateVip imports the license and re-registers. progressDialog is opened by showProgress and
 * closed by showFailure or handleResponse.
 */
package com.syvotec.woreply.ui.vip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.RegistrationManager;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.LoginEncoder;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.IOException;

public class EditVIPActivity extends com.brirodor.base.BaseSubActivity   {
    private static Gson gson=new Gson();
    /**
     * Shared across instances and used for both the primary and the fallback post.
     */
    private static RemoteApiClient remoteApiClient = new RemoteApiClient();
    private ProgressDialog progressDialog;

   @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
    private void initData() {
   }
    /**
     * Posts the request JSON to the primary web service base URL; it is called on an IO thread
     * from onSaveVip1.
     */
    private String postVipP1(String vipRequestJson) throws IOException {
        String url = SmsUrls.smsWebServiceUrl(this) + "/regAutoReplyVipP2";
          return remoteApiClient.postStat(url, vipRequestJson);
   }
    /**
     * Same endpoint path as postVipP1, but on the fallback base URL; it is called from onSaveVip2.
     */
    private String postVipP2(String vipRequestJson) throws IOException {
        String url = SmsUrls.fallbackSmsUrl(this) + "/regAutoReplyVipP2";
        return remoteApiClient.postStat(url, vipRequestJson);

    }

    /**
     * Inserts a dash at the cursor, or replaces the selection with one. Negative selection values
     * are clamped to 0, so with no cursor the dash goes at the start. A reversed selection such as
     * 5..2 is ordered to 2..5 before replacing.
     */
    public void onClickSlash(View view) {
        EditText etVipPasswd = (EditText) findViewById(R.id.etVipPasswd);
        int start = Math.max(etVipPasswd.getSelectionStart(), 0);
        int end = Math.max(etVipPasswd.getSelectionEnd(), 0);
        etVipPasswd.getText().replace(Math.min(start, end), Math.max(start, end),
                "-", 0,"-".length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_vip);
        super.onCreate(savedInstanceState);
        initData();
        setTitle(getString(R.string.navBeVip));
    }

    /**
     * Opens the shop URL from resources in whichever app handles ACTION_VIEW; startActivity throws
     * if no app can handle it.
     */
    public void onGotoBuy(View view) {
        String url = getString(R.string.shop_url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Channel two gets the in-app purchase page with a slide-in transition; the other case gets
     * the external shop link.
     */
    public void onGotoBuy2(View view){
        boolean channelTwo = AppUtils.isChannelTwo(this);
        if ( channelTwo ){
            Intent intent = new Intent(this,com.syvotec.woreply.ui.vip.BuyCodeActivity.class);
            startActivity(intent);
            overridePendingTransition(com.syvotec.woreplyen.R.anim.slide_in, com.syvotec.woreplyen.R.anim.stay_x);
        }else{
            onGotoBuy(view);
        }
    }

    /**
     * After trimming and uppercasing, the code must be exactly 19 characters and contain at least
     * one dash. Four groups of four characters joined by three dashes make 19 and pass; anything
     * else shows a toast and stops before any network use.
     */
    public void onSaveVip1(View view) {
        EditText etPasswd = (EditText) findViewById(R.id.etVipPasswd);
        String passwd = etPasswd.getText().toString().trim();
        passwd=passwd.toUpperCase();
        if (passwd.length() != 19 || passwd.contains("-") == false) {
            Toast.makeText(this, R.string.bad_vip_passwd, Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        final com.syvotec.wozhuan3.common.domain.VipRequest vipRequest=new com.syvotec.wozhuan3.common.domain.VipRequest();
        // The code travels Base64-encoded without line wraps, together with this device's id and
        // the current time in milliseconds.
        vipRequest.setVp(com.syvotec.woreply.util.Base64Util.encodeNoWrap(passwd));
        vipRequest.setDeviceId(com.syvotec.woreply.App.getDeviceId(getBaseContext()));
        vipRequest.setTheTime(System.currentTimeMillis());

        // The registration user is serialized to JSON, passed through LoginEncoder with the
        // regAutoReply argument, and wrapped in Reg3Req JSON, which is nested inside the VIP
        // request.
        final String regJson = gson.toJson(RegistrationManager.buildUser(this));
        com.syvotec.wozhuan3.common.domain.Reg3Req reg3Req=new com.syvotec.wozhuan3.common.domain.Reg3Req();
        reg3Req.setReqJson(LoginEncoder.crypt(regJson, "regAutoReply"));
        vipRequest.setReg3ReqJson(gson.toJson(reg3Req));
        // The post runs on the RxJava io scheduler and is observed on the Android main thread, so
        // the observer callbacks can touch dialogs and toasts.
        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // An exception thrown here is routed by RxJava to onError, which shows its message
                // in the failure toast.
                String response = postVipP1(gson.toJson(vipRequest));
                emitter.onNext(response);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            void handleResult(String result) {
                // A response containing the text "failed" anywhere counts as a rejected code;
                // anything else is decoded by handleResponse.
                if (result != null && result.indexOf("failed") == -1) {
                    handleResponse(result);
                } else {
                    showFailure(getString(R.string.vip_passwd_failed));
                }
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                // Progress appears as soon as the subscription starts, before the request is sent.
                showProgress();
            }

            @Override
            public void onNext(String s) {
                handleResult(s);
            }

            @Override
            public void onError(Throwable t) {
                showFailure(t.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same flow as onSaveVip1, except that the request goes to the fallback URL through postVipP2.
     */
    public void onSaveVip2(View view) {
        EditText etPasswd = (EditText) findViewById(R.id.etVipPasswd);
        String passwd = etPasswd.getText().toString().trim();
        passwd=passwd.toUpperCase();
        if (passwd.length() != 19 || passwd.contains("-") == false) {
            Toast.makeText(this, R.string.bad_vip_passwd, Toast.LENGTH_LONG).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        final com.syvotec.wozhuan3.common.domain.VipRequest vipRequest=new com.syvotec.wozhuan3.common.domain.VipRequest();
        vipRequest.setVp(com.syvotec.woreply.util.Base64Util.encodeNoWrap(passwd));
        vipRequest.setDeviceId(com.syvotec.woreply.App.getDeviceId(getBaseContext()));
        vipRequest.setTheTime(System.currentTimeMillis());

        final String regJson = gson.toJson(RegistrationManager.buildUser(this));
        com.syvotec.wozhuan3.common.domain.Reg3Req reg3Req=new com.syvotec.wozhuan3.common.domain.Reg3Req();
        reg3Req.setReqJson(LoginEncoder.crypt(regJson, "regAutoReply"));
        vipRequest.setReg3ReqJson(gson.toJson(reg3Req));
        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String response = postVipP2(gson.toJson(vipRequest));
                emitter.onNext(response);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            void handleResult(String result) {
                if (result != null && result.indexOf("failed") == -1) {
                    handleResponse(result);
                } else {
                    showFailure(getString(R.string.vip_passwd_failed));
                }
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                showProgress();
            }

            @Override
            public void onNext(String s) {
                handleResult(s);
            }

            @Override
            public void onError(Throwable t) {
                showFailure(t.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Activation waits for the user's confirmation; any onConfirm call activates, whatever result
     * value it carries.
     */
    private void confirmBound(final String passwd) {
        ConfirmDialog.show(this, R.string.confirm_title,
                R.string.confirm_vip_bound, new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(int result) {
                        activateVip(passwd);
                    }
                });
    }

    /**
     * Imports the value returned by the service as the license; on success it toasts, tracks the
     * event and closes the screen. An import failure is dropped without a message. The finally
     * block re-registers with the server and tracks the event whether or not the import worked,
     * and swallows its own errors.
     */
    private void activateVip(String passwd) {
        try {
            com.syvotec.woreply.util.LicenseManager.importLicense(this, passwd);
            android.widget.Toast.makeText(this, R.string.vip_ok, android.widget.Toast.LENGTH_LONG).show();
            com.syvotec.woreply.EventTracker.trackEvent("vipSuccess");
            finish();

        } catch (Exception e) {

        }

        finally {
            try {
                RegistrationManager.getInstance().register(this, false);
                com.syvotec.woreply.EventTracker.trackEvent("vipSuccess");
            } catch (Exception e) {
            }
        }
    }



    /**
     * Dismisses the progress dialog if present, guarding against a dismiss that throws, then
     * toasts the submit-failed text followed by the given detail.
     */
    public void showFailure(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

        }
        Toast.makeText(this, getString(R.string.vip_failed_submit_failed) + ":" + msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Decoding chain: the outer JSON gives a VipResponseWrapper; its encrypted field goes through
     * LoginEncoder with the vipresponse argument; that text parses into a VipResponse, whose
     * nested registration JSON becomes a RegResponse handed to RegistrationManager. vipResult
     * stays null if any step yields null or throws. A thrown error shows a toast here and then
     * also takes the failure path below, so two toasts appear.
     */
    public void handleResponse(final String response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String vipResult = null;
        try {
            com.syvotec.wozhuan3.common.domain.VipResponseWrapper vipResponseWrapper= gson.fromJson(response,com.syvotec.wozhuan3.common.domain.VipResponseWrapper.class);
            if (vipResponseWrapper!=null) {
                String vipResEncrypted=vipResponseWrapper.getVipResponseEncrypted();
                String vipResStr = LoginEncoder.crypt(vipResEncrypted, "vipresponse");

                com.syvotec.wozhuan3.common.domain.VipResponse vipResponse =gson.fromJson(vipResStr, com.syvotec.wozhuan3.common.domain.VipResponse.class);
                if (vipResponse!=null) {
                    String regJson = vipResponse.getRegResponseJson();
                    com.syvotec.woreply.domain.RegResponse regResponse = gson.fromJson(regJson, com.syvotec.woreply.domain.RegResponse.class);
                    RegistrationManager.getInstance().handleRegResponse(this, regResponse);
                    vipResult = vipResponse.getVipResult();
                }
            }

        } catch (Exception e) {
            AppLog.logError("", e);
            Toast.makeText(this, getString(R.string.vip_failed_submit_failed) + ":" + e, Toast.LENGTH_LONG).show();
        }
        // Only a non-empty result other than "failed" proceeds; that value is what is imported as
        // the license after confirmation.
        if (TextValidator.hasText(vipResult) && !vipResult.equals("failed")) {
                confirmBound(vipResult);
        } else {
            showFailure("Activate Failed, try again");
        }
    }

    /**
     * Indeterminate and cancelable. The reference is overwritten on each call, so the handlers
     * dismiss only the latest dialog.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.activating), getString(R.string.activating), true, true);
    }

}
