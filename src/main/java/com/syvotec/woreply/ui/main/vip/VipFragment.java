/*
 * Shows license status and VIP actions. refreshVipViews reads the stored license to choose between
 * the licensed and unlicensed panels, and wires the activation, free-page, info, upgrade,
 * comparison-image and unbind buttons. Unbinding posts the device id as JSON on an RxJava io
 * thread and handles the reply on the main thread. A progress dialog appears on subscribe and is
 * dismissed by onUnvipResult or showUnvipError. A successful reply resets the local license,
 * refreshes the views and finishes the host activity. onDetach disposes a pending request and
 * dismisses the dialog.
 */
package com.syvotec.woreply.ui.main.vip;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.ui.ShowImageActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.ui.vip.VipInfoActivity;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.domain.VipRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class VipFragment extends com.brirodor.base.BaseCallback {
    /**
     * Static, so every instance of this fragment shares one client for the life of the process.
     */
    private static RemoteApiClient apiClient = new RemoteApiClient();

    public VipFragment() {
    }

    public static VipFragment newInstance() {
        return new VipFragment();
    }

    /**
     * Created by showUnbindProgress. Only the latest dialog is kept, so the result handlers and
     * onDetach can dismiss only that one.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the latest unbind subscription so onDetach can dispose it, which stops onNext and
     * onError from reaching a fragment that is no longer attached.
     */
    private Disposable unbindDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_newhome_vip, container, false);
    }

    private String requestUnvip(String text) throws IOException {
        // A blocking POST, so it is called only inside unbindVip's io-scheduler work. The address
        // is the web service base URL for this context plus a fixed path.
        return apiClient.postStat(SmsUrls.smsWebServiceUrl(getContext()) + "/unregVipAutoReply", text);
    }

    private void unbindVip() {
        // The request body carries only the device id, serialized to JSON by Gson inside the
        // background task.
        VipRequest vipRequest = new VipRequest();
        vipRequest.setDeviceId(com.syvotec.woreply.App.getDeviceId(getActivity()));

        final Gson gson = new Gson();

        // The source emits a single value and never calls onComplete. An IOException thrown in
        // subscribe is passed by Observable.create to the observer's onError.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws IOException {
                String response = requestUnvip(gson.toJson(vipRequest));
                emitter.onNext(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // onSubscribe runs on the thread that calls subscribe, here the click
                        // handler's main thread, so showing the dialog here is done on the UI
                        // thread.
                        unbindDisposable = disposable;
                        showUnbindProgress();
                    }

                    @Override
                    public void onNext(String o) {
                        // A null reply or one containing "failed" is shown as an error. Any other
                        // reply goes to onUnvipResult, which treats only text containing "ok" as
                        // success. For example, "ok" resets the license, while "error" is only
                        // logged after the dialog is dismissed.
                        if (o != null && !o.contains("failed")) {
                            onUnvipResult(o);
                        } else {
                            showUnvipError(getString(R.string.unvip_passwd_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and I/O failures end up here, on the main thread, with the
                        // exception's message.
                        showUnvipError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );
    }

    private void openVipEditor() {
        Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    public void showUnvipError(String errMsg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The toast shows the localized failure text, a colon, then errMsg. A null errMsg is
        // concatenated as the text "null".
        Toast.makeText(getActivity(), getString(R.string.unvip_failed_submit_failed) + ":" + errMsg, Toast.LENGTH_LONG).show();
    }


    /**
     * Called from onActivityCreated, from onResume and after a successful unbind, so every step
     * must tolerate repeated calls. setOnClickListener replaces any earlier listener, so repeats
     * do not stack handlers. Views are found in the fragment's own view, not the activity's. If
     * either panel is missing, the license section is skipped but the buttons below are still
     * wired.
     */
    protected void refreshVipViews() {

        // Panels are looked up in the fragment's inflated view. Both must be found before any
        // license-dependent visibility is changed.
        RelativeLayout rlVip = getView().findViewById(R.id.rlIsVIP);

        RelativeLayout rlNotVip = getView().findViewById(R.id.rlNotVIP);

        if (rlVip != null && rlNotVip != null) {
            // The license object is read before the validity check but used only in the valid
            // branch, for its type.
            ILicense license = LicenseManager.getLicense(getActivity());

            if (LicenseManager.isLicenseValid(getActivity())) {
                rlVip.setVisibility(View.VISIBLE);

                TextView vipTypeDesc = (TextView) getView().findViewById(R.id.tvTitleIsVipDesc);
                if (vipTypeDesc != null) {
                    vipTypeDesc.setText(LicenseManager.getLicenseTypeName(getActivity()));
                }
                // The remaining-days line appears only for license type 3; for other types it
                // keeps whatever visibility the layout or an earlier call gave it. The day count
                // is passed to the template as a string.
                if (license.getType() == 3) {
                    TextView vipDaysDesc = (TextView) getView().findViewById(R.id.tvTitleIsVipRemainDays);
                    if (vipDaysDesc != null) {
                        vipDaysDesc.setVisibility(View.VISIBLE);
                        vipDaysDesc.setText(String.format(getString(R.string.vip_remaindays_template), String.valueOf(LicenseManager.getRemainingDays(getActivity()))));
                    }
                }
                TextView vipAlertDesc = (TextView) getView().findViewById(R.id.tvTitleIsVipAlert);
                vipAlertDesc.setVisibility(View.VISIBLE);
                rlNotVip.setVisibility(View.GONE);
            } else {
                // An invalid license shows only the unlicensed panel. The remaining-days and alert
                // lines inside the hidden panel keep their previous state.
                rlVip.setVisibility(View.GONE);
                rlNotVip.setVisibility(View.VISIBLE);
            }
        }

        TextView vipNow = (TextView) getView().findViewById(R.id.btnVIPNow);
        if (vipNow != null) {
            vipNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        TextView freeNow = (TextView) getView().findViewById(R.id.btnFreeNow);
        if (freeNow != null) {
            freeNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.show(getActivity(), R.string.confirm_title, R.string.confirm_free, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int button) {
                            // Only OK opens the page; Cancel just closes the dialog.
                            if (button == ConfirmDialog.OK) {
                                String url = "https://www.vendor.example/en/";

                                Uri uri = Uri.parse(url);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    // startActivity throws when no installed app can handle the
                                    // view intent. The catch turns that into a toast instead of a
                                    // crash.
                                    startActivity(it);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            });
        }


        TextView vipInfo1 = (TextView) getView().findViewById(R.id.btnVIPInfo1);
        TextView vipInfo2 = (TextView) getView().findViewById(R.id.btnVIPInfo2);
        vipInfo2.setVisibility(View.GONE);

        TextView vipUnbind = (TextView) getView().findViewById(R.id.btnVIPUnbind);
        if (vipInfo1 != null) {
            vipInfo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getBaseContext(), VipInfoActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }
        if (vipInfo2 != null) {
            vipInfo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getBaseContext(), VipInfoActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        if (vipUnbind != null) {
            vipUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.show(getActivity(), R.string.confirm_title, R.string.confirm_vip_unbind, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int button) {
                            // Only OK starts the network unbind; Cancel does nothing.
                            if (button == ConfirmDialog.OK) {

                                unbindVip();
                            }
                        }
                    });
                }
            });
        }


        // The upgrade checks below use the host activity's base context rather than the activity.
        Context ctx = getActivity().getBaseContext();

        TextView vipUpgrade = (TextView) getView().findViewById(R.id.btnVIPUpgradeNow);
        if (vipUpgrade != null) {
            // Upgrade is shown with a click handler only for a valid, non-lifetime license and
            // hidden for a lifetime one. When the license is invalid, the button's visibility is
            // left as it was.
            if (LicenseManager.isLicenseValid(ctx)) {
                if (!LicenseManager.isLifetimeLicense(ctx)) {
                    vipUpgrade.setVisibility(View.VISIBLE);
                    vipUpgrade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            openVipEditor();
                        }
                    });


                } else {
                    vipUpgrade.setVisibility(View.GONE);
                }
            }
        }

        TextView showDiff = (TextView) getView().findViewById(R.id.btnShowDiff);
        showDiff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showDiffIntent = new Intent(getContext(), ShowImageActivity.class);
                // The image name depends on the channel: channel two gets the name ending "_en",
                // any other channel the one ending "_cn".
                showDiffIntent.putExtra("imageName", AppUtils.isChannelTwo(getContext()) ? "free_vs_activated_en" : "free_vs_activated_cn");
                showDiffIntent.putExtra("imageDesc", getString(R.string.vip_diff));
                showDiffIntent.putExtra("downloadUrl", "#");
                startActivity(showDiffIntent);
            }
        });

    }

    /**
     * Called on the main thread from onNext. On success the license is reset, a toast is shown,
     * the views are redrawn and the host activity is finished. Exceptions raised while handling
     * the reply are caught and logged rather than rethrown.
     */
    public void onUnvipResult(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        try {

            if (result.contains("ok")) {

                LicenseManager.resetLicense(getActivity());

                Toast.makeText(getActivity(),
                        R.string.unvip_ok, Toast.LENGTH_LONG).show();

                refreshVipViews();
                getActivity().finish();
            } else {
                AppLog.writeLog(getActivity(), "unvip result:" + result);
            }
        } catch (Exception e) {
            AppLog.logError("", e);
        }
    }

    public void showUnbindProgress() {
        // The last two arguments make the dialog indeterminate and cancelable. No cancel listener
        // is given, so cancelling only closes the dialog while the request continues.
        progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.unactivating),
                getString(R.string.unactivating), true, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so license changes made in the activation or info screens started
        // from here are shown on return.
        refreshVipViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the content view is instantiated, now do your view stuff
        refreshVipViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDetach() {
        // Disposing before super.onDetach keeps a late reply from reaching getActivity() or the
        // dialog after the fragment is detached.
        if (unbindDisposable != null) {
            unbindDisposable.dispose();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDetach();
    }

}
