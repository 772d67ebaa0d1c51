/*
 * Lets the user enter a web account name and password plus two switches, registers them with the
 * remote service, and stores them locally only when the server accepts. onSaveWebSettings
 * validates the input first. An RxJava chain then runs postRegistration on an IO thread and
 * delivers its string on the main thread. There, onSubscribe shows a progress dialog, onNext goes
 * to onRegisterResult and onError goes to showError. The progressDialog field is shared by these
 * callbacks, and the checkbox fields are read only after the server reply.
 */
package com.syvotec.woreply.ui.misc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreplyen.R;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 网页服务
 */
public class EditWebActivity extends BaseSubActivity {
	EditText userNameInput;
	EditText passwdInput;
	private CheckBox webSwitch;
	private CheckBox wifiSwitch;
	/**
	 * Set by showProgress and dismissed by onRegisterResult or showError; it stays null until the
	 * first save attempt.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings_web);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.nav_web));
		initViews();
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	/**
	 * Request body serialized by Gson; each instance carries the device id, user name and password
	 * for one registration call.
	 */
	class RegisterRequest {
		// JSON 字段名保持为 b、c、d
		@SerializedName("b")
		private String deviceId;
		@SerializedName("c")
		private String userName;
		@SerializedName("d")
		private String password;

		void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		void setUserName(String userName) {
			this.userName = userName;
		}

		void setPassword(String password) {
			this.password = password;
		}
	}

	/**
	 * Shared by every instance of this screen and created once, when the class loads.
	 */
	private static Gson gson = new Gson();
	private static RemoteApiClient httpPoster = new RemoteApiClient();

	/**
	 * Builds the JSON body, posts it to the service's "/regweb" path and returns the raw response
	 * text. It runs on the IO scheduler, so it must not touch views. Network errors surface as
	 * IOException, which the Rx chain passes to onError.
	 */
	private String postRegistration(String userName, String passwd) throws IOException {
		EditWebActivity.RegisterRequest registerRequest = new EditWebActivity.RegisterRequest();
		registerRequest.setUserName(userName);
		registerRequest.setPassword(passwd);
		registerRequest.setDeviceId(App.getDeviceId(EditWebActivity.this));
		String jsonString = gson.toJson(registerRequest);
		String url = SmsUrls.smsWebServiceUrl(this) + "/regweb";
		return EditWebActivity.httpPoster.postStat(url, jsonString);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 网页转发开关
		webSwitch = (CheckBox) findViewById(R.id.cbWebSwitch);
		webSwitch.setChecked(WebForwardHelper.isWebForwardEnabled(this));
		// WIFI开关
		wifiSwitch = (CheckBox) findViewById(R.id.cbWebWifiSwitch);
		wifiSwitch.setChecked(WebForwardHelper.isWifiOnlyEnabled(this));
		// 网页用户名输入框
		userNameInput = (EditText) findViewById(R.id.etWebUserName);
		String userName = WebForwardHelper.getUserName(this);
		// When no web user name was ever saved, the field is prefilled with the user's mobile
		// number from App.
		if (userName == null) {
			userName = App.fetchUserMobile(this);
		}
		userNameInput.setText(userName);
		// 网页密码输入框
		passwdInput = (EditText) findViewById(R.id.etWebUserPasswd);
		passwdInput.setText(WebForwardHelper.getUserPassword(this));

		// 显示/隐藏密码复选框
		CheckBox showPasswordCheckBox = (CheckBox) findViewById(R.id.cbShowPasswd);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Plain text input shows the password; adding TYPE_TEXT_VARIATION_PASSWORD masks
				// it again.
				if (isChecked)
					passwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
				else
					passwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		});
		// 设置网页服务说明文字
		TextView titleTextView = (TextView) findViewById(R.id.tvWebSwitchTitle);
		// The description string is parsed as HTML, so markup in the resource is rendered rather
		// than shown literally.
		titleTextView.setText(Html.fromHtml(getString(R.string.title_web_desc)));
	}

	/**
	 * 保存网页设置
	 */
	public void onSaveWebSettings(View v) {
		final String userName = userNameInput.getText().toString().trim();
		final String passwd = passwdInput.getText().toString().trim();
		boolean isOk = true;
		// The name must be non-empty and made only of word characters (letters, digits and
		// underscore under Java's default \w). The password must be at least 6 characters after
		// trimming. For example, "bob_1" with "secret" passes, while "bob 1" fails.
		if (userName.length() == 0 || passwd.length() < 6 || userName.contains(" ") ||
		    !userName.matches("\\w+")) {
			isOk = false;
		}
		if (!isOk) {
			Toast.makeText(this, R.string.bad_web_userinfo, Toast.LENGTH_LONG).show();
			return;
		}

		// Without a network connection nothing is sent and the settings stay unsaved.
		if (NetworkUtils.isNetworkAvailable(this)) { //注册网页
			Observable.create(new ObservableOnSubscribe<String>() {
				@Override
				public void subscribe(ObservableEmitter<String> emitter) throws Exception {
					String resultStr = postRegistration(userName, passwd);
					// Exactly one value is emitted per save; onComplete has nothing to do because
					// the result is handled in onNext.
					emitter.onNext(resultStr);
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<String>() {

						@Override
						public void onSubscribe(Disposable d) {
							// onSubscribe runs synchronously on the subscribing thread, which is
							// the main thread here because subscribe is called from a click
							// handler.
							showProgress();
						}

						@Override
						public void onNext(String s) {
							onRegisterResult(s);
						}

						@Override
						public void onError(Throwable e) {
							// Exceptions thrown inside subscribe, such as IOException from
							// postRegistration, arrive here on the main thread.
							showError(e.getMessage());
						}

						@Override
						public void onComplete() {

						}
					});
		} else {
			Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
		}
	}

	public void onRegisterResult(String result) {
		if (progressDialog != null) {
			// Errors from dismiss are ignored so the server reply is still processed.
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
		}
		// The server signals success with a reply starting with "ok", and only then are the name,
		// password and switches stored and the screen closed. Any other reply is appended verbatim
		// to the failure message.
		if (result.startsWith("ok")) {
			try {
				saveWebSwitches();
				Toast.makeText(this, R.string.regweb_ok, Toast.LENGTH_LONG).show();
				finish();
			} catch (Exception ex) {
			}
		} else {
			Toast.makeText(this, getString(R.string.regweb_failed) + result, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 保存网页设置开关
	 */
	private void saveWebSwitches() {
		// Values are read from the inputs again at this point, trimmed the same way as during
		// validation.
		WebForwardHelper.saveWebSettings(this,
				userNameInput.getText().toString().trim(),
				passwdInput.getText().toString().trim(),
				webSwitch.isChecked(),
				wifiSwitch.isChecked());
	}

	/**
	 * 显示错误信息
	 */
	public void showError(String msg) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		Toast.makeText(this, getString(R.string.failed) + ":" + msg, Toast.LENGTH_LONG).show();
	}

	public void showProgress() {
		// The dialog is indeterminate and cancelable; cancelling it only hides the dialog and does
		// not stop the running request.
		this.progressDialog = ProgressDialog.show(this, getString(R.string.doing),
				getString(R.string.doing), true, true);
	}

	/**
	 * 跳转到网页帮助页面
	 */
	public void onHelpWeb(View v) {
	    Uri uri = Uri.parse("https://www.vendor.example?t=help_web");
        // Channel two gets a different help page; every other channel keeps the default address.
        if (AppUtils.isChannelTwo(this)) {
            uri = Uri.parse("https://www.vendor.example/en/?t=help_setup");
        }
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws when no app can handle the VIEW intent; that case shows a toast
		// instead of crashing.
		try {
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 跳转到网页登录页面
	 * @param v 视图
	 */
	public void onGotoWeb(View v) {
	    Uri uri = Uri.parse("https://www.vendor.example/appwebssl");
        if (AppUtils.isChannelTwo(this)) {
            uri = Uri.parse("https://www.vendor.example/appwebssl/mvc/login2?locale=en");
        }
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// Started through the clicked view's context rather than through the activity itself.
			v.getContext().startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(v.getContext(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
		}
	}

	public void onRegWeb(View v) {
		Intent intent = new Intent(this, EditRegisterActivity.class);
		startActivity(intent);
	}
}
