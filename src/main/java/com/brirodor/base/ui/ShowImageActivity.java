/*
 * Shows one drawable picked by name from the "imageName" extra, with an HTML description from
 * "imageDesc" shown under it. When a "downloadUrl" extra is present and is not "#", tapping the
 * download text asks for confirmation and then opens that URL with ACTION_VIEW. Without one, the
 * download text is hidden.
 */
package com.brirodor.base.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirodor.base.AppResourceIds;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;

/**
 * 显示图片界面
 */
public class ShowImageActivity extends BaseSubActivity {

	private ImageView imageView;
	private TextView descText;
	private TextView downloadText;

	private void openUrl(String url) {
		// Starts whatever app handles ACTION_VIEW for this URI.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the toolbar named by getToolbarId already
		// exists when the base class runs.
		this.setContentView(AppResourceIds.LayoutIds.activity_show_image);
		super.onCreate(savedInstanceState);

		imageView = (ImageView) this.findViewById(AppResourceIds.ViewIds.ivToShow);
		descText = (TextView) this.findViewById(AppResourceIds.ViewIds.tvToShow);
		downloadText = (TextView) this.findViewById(AppResourceIds.ViewIds.tvDownload);

		String desc = this.getIntent().getStringExtra("imageDesc");
		descText.setText(Html.fromHtml(desc));

		String imgName = this.getIntent().getStringExtra("imageName");
		// E.g. imageName "guide" becomes "@drawable/guide", which getIdentifier resolves inside
		// this app's package.
		String uri = "@drawable/" + imgName;

		int imageResource = getResources().getIdentifier(uri, null,
				getPackageName());
		Drawable image = getResources().getDrawable(imageResource);
		this.imageView.setImageDrawable(image);

		final String downloadUrl = this.getIntent().getStringExtra("downloadUrl");
		// A null URL or "#" (surrounding spaces ignored) hides the download link.
		if (downloadUrl == null || downloadUrl.trim().equalsIgnoreCase("#")) {
			this.downloadText.setVisibility(View.GONE);
		} else {
			downloadText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConfirmDialog.show(ShowImageActivity.this,
							AppResourceIds.StringIds.confirm_title,
							AppResourceIds.StringIds.confirm_download,
							new ConfirmDialog.ConfirmListener() {

								@Override
								public void onConfirm(int which) {
									// OK opens the URL with whatever app handles ACTION_VIEW.
									if (which == ConfirmDialog.OK) {
										ShowImageActivity.this.openUrl(downloadUrl);
									}
								}
							});
				}
			});
		}
	}

	@Override
	protected int getToolbarId() {
		return AppResourceIds.ViewIds.toolbar;
	}
}
