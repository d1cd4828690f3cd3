/*
 * Shows one theme's bundled preview, a strip of up to four other themes fetched as JSON from a
 * server, and buttons that enable the theme in the keyboard app, open its theme store, or share
 * and follow on Facebook. In onCreate, JSON cached in shared preferences fills the strip first,
 * then a POST request refreshes it, and each parsed response is cached again. Enabling copies the
 * bundled preview and theme asset to storage on a background thread, which reports to the handler,
 * and the handler starts the theme store with a "::"-joined key. The flags pressed and
 * justGoThemeStore are shared by onClick, the receiver and the handler. They decide whether a
 * package-added broadcast for the keyboard app goes on to extraction, only opens the store, or is
 * ignored.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belbero.theme.bean.JsonBean;
import com.belbero.theme.bean.JsonBean.ThemeBean;
import com.belbero.theme.cloudbubble.R;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyLogUtils;
import com.belbero.theme.utils.MyUtils;
import com.belbero.theme.utils.SingleToast;
import com.belbero.theme.view.TwoWayView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity1 extends Activity implements View.OnClickListener{

	private Button bt_open_theme;
	private TextView tv_more_theme;
	private Button bt_share_to_fb;
	private Button bt_follow_our_fb;
	private ImageView iv_preview;
	private LinearLayout ll_load_failed;
	private TwoWayView hlv_recommend;
	/**
	 * Holds this so the anonymous listeners and callbacks can pass the activity as a Context.
	 */
	private MainActivity1 activity;
	/**
	 * Fixed height of every recommendation item, set in initData before the first layout pass
	 * calls getView.
	 */
	private int previewHeight;

	private SharedPreferences sp;

	/**
	 * Filled only inside parseJson and released there once the recommendations are picked.
	 */
	private List<ThemeBean> allThemes = new ArrayList<ThemeBean>();
	/**
	 * The same list object backs mAdapter; parseJson clears and refills it in place, so
	 * notifyDataSetChanged is enough to refresh the strip.
	 */
	private List<ThemeBean> recommendThemes = new ArrayList<ThemeBean>();
	private static final String PREVIEWS_JSON = "previews_json";
	private static final String LAST_LOADED = "lastLoaded";
	/**
	 * Persisted under LAST_LOADED; once any recommendation image has loaded, loadFailed stops
	 * showing the failure panel, even after a restart.
	 */
	private boolean lastLoaded = false;
	
	
	private HttpUtils httpUtils;
	RequestCallBack<String> jsonCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			MyLogUtils.i(result);
			// An empty body is treated like a network failure.
			if(TextUtils.isEmpty(result)){
				loadFailed();
			}else {
				// A body that is not JSON counts as a failure and is not cached.
				try {
					parseJson(result);
				} catch (JsonParseException e) {
					loadFailed();
					return;
				}
				// The response is cached once parsed so the next onCreate can fill the list
				// without waiting for the network.
				sp.edit().putString(PREVIEWS_JSON, result).commit();
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			loadFailed();
			error.printStackTrace();
		}
	};
	private BitmapUtils bitmapUtils;
	private BitmapFactory.Options opts;

	/**
	 * Items are reused through convertView; each is previewHeight tall with wrapped width, and
	 * setAdjustViewBounds keeps the image's aspect ratio.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView view;
			if (convertView == null) {
				view = (ImageView) getLayoutInflater().inflate(R.layout.preview_layout, null);
				view.setLayoutParams(new TwoWayView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, previewHeight));
				view.setAdjustViewBounds(true);
			} else {
				view = (ImageView) convertView;
			}
			// BitmapUtils loads the image asynchronously and reports through this callback on the
			// view it was given.
			bitmapUtils.display(view, recommendThemes.get(position).previewUrl, new BitmapLoadCallBack<ImageView>(){

				@Override
				public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
					config.setLoadingDrawable(getResources().getDrawable(R.drawable.preview_loding));
				}
				@Override
				public void onLoadCompleted(ImageView container,String uri, Bitmap bitmap,BitmapDisplayConfig config, BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
					// A single successful image is enough to mark the previews as loaded for this
					// and later launches.
					lastLoaded = true;
					sp.edit().putBoolean(LAST_LOADED, lastLoaded).commit();
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					loadFailed();
				}
				
			});
			return view;
		}

		@Override
		public int getCount() {
			return recommendThemes.size();
		}

		// getItem and getItemId are placeholders; the click listener reads recommendThemes by
		// position instead.
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	};
	/**
	 * One receiver handles both the package-added broadcast and the theme-install result; both
	 * filters are registered in initData.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// The data URI of a package-added broadcast is "package:<name>", so the
				// scheme-specific part is the package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				if (MyConstants.HITAP_PACKAGE_NAME.equals(packageName)) {
					// Acts only when a button press started the download, so an unrelated install
					// of the keyboard app does nothing here.
					if (pressed) {
						pressed = false;
						if(justGoThemeStore){
							Intent goThemeStoreIntent = new Intent(MyConstants.THEME_STORE_ACTION);
							goThemeStoreIntent.putExtra("goWhere", "justGoThemeStore");
							startActivity(goThemeStoreIntent);
						}else{
							extractTheme();
						}
					}
				}
			}else if(MyConstants.THEME_INSTALL_SUCCESS_ACTION.equals(action)){
				pressed = false;
				String theme_id = intent.getStringExtra("theme_id");
				MyLogUtils.i(theme_id);
				// The extra arrives as a string, so the numeric id is converted before comparing.
				if(String.valueOf(MyConstants.CURRENT_THEME_ID).equals(theme_id)){
					bt_open_theme.setText(R.string.theme_enabled);
					bt_open_theme.setEnabled(false);
				}
			}
		}
	};
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	private ThemeBean current_themeBean;
	private static final int THEME_EXTRACT_SUCCESS = 1;
	private static final int THEME_EXTRACT_FAILURE = 2;
	/**
	 * Created on the main thread, so extraction results posted from the worker thread are handled
	 * there and may start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case THEME_EXTRACT_SUCCESS:
				sendBroadcast(new Intent(getPackageName()+".THEME_EXTRACT_SUCCESS"));
				Intent intent = new Intent(MyConstants.THEME_STORE_ACTION);
				intent.setPackage(MyConstants.HITAP_PACKAGE_NAME);
				String logoUrl = null;
				// Falls back to a fixed logo URL when no matching theme has been parsed or it has
				// no logo.
				if(current_themeBean==null || current_themeBean.logoUrl==null){
					logoUrl = "http://res.theme-host.example/img/logo.png";
				}else{
					logoUrl = current_themeBean.logoUrl;
				}
				// Six fields joined with "::" in a fixed order; whoever reads theme_key must split
				// them in the same order.
				final String themeKey = MyConstants.CURRENT_THEME_ID+"::"+MyConstants.SHOW_NAME+"::"+MyConstants.EXTRACT_PREVIEW_PATH+"::"+MyConstants.EXTRACT_THEME_PATH+"::"+getPackageName()+"::"+logoUrl;
				intent.putExtra("theme_key", themeKey);
				startActivity(intent);
				// Resets so a later package-added broadcast only opens the store.
				justGoThemeStore = true;
				break;
			case THEME_EXTRACT_FAILURE:
				sendBroadcast(new Intent(getPackageName()+".THEME_EXTRACT_FAILURE"));
				justGoThemeStore = true;
				break;
			}
		}
	};
	private boolean justGoThemeStore = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.activity = this;
		setContentView(R.layout.activity_main);
		sp = getSharedPreferences(MyConstants.PREF_FILE_NAME, MODE_PRIVATE);
		lastLoaded = sp.getBoolean(LAST_LOADED, false);
		String previewsJson = sp.getString(PREVIEWS_JSON, null);
		// Cached JSON is parsed before initView so the strip has items as soon as the adapter is
		// attached.
		if(previewsJson!=null){
			parseJson(previewsJson);
		}
		// initView must run first: the request started in initData can call loadFailed, which
		// touches views found here.
		initView();
		initData();

	}


	private void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package: data URI, so the filter needs this scheme to
		// match them.
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
		IntentFilter filter1 = new IntentFilter(MyConstants.THEME_INSTALL_SUCCESS_ACTION);
		// The same receiver is registered with a second filter; the single unregisterReceiver in
		// onDestroy removes both.
		registerReceiver(receiver, filter1);
		
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("width", "" + MyUtils.getSysResolution(this));
		// The response arrives in jsonCallBack on the main thread.
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstants.JSON_URL, params, jsonCallBack);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultReadTimeout(30000);
		bitmapUtils.configDefaultConnectTimeout(30000);
		opts = new BitmapFactory.Options(); 
		// For example, a resolution of 1080 gives 1080 / 540 = 2, and 720 gives 1080 / 360 = 3.
		opts.inSampleSize = 1080 / (MyUtils.getSysResolution(getApplicationContext())/2); 
		// A quarter-and-a-bit of screen height, rounded: a 1920-pixel screen gives 1920 / 4.5 +
		// 0.5 = 427.17, stored as 427.
		previewHeight = (int)(MyUtils.getSysHeight(getApplicationContext())/4.5+0.5);
		// Receives activity results through onActivityResult so the share dialog can complete.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		ll_load_failed = (LinearLayout) findViewById(R.id.ll_load_failed);
		bt_open_theme = (Button) findViewById(R.id.bt_open_theme);
		bt_open_theme.setOnClickListener(this);
		bt_share_to_fb = (Button) findViewById(R.id.bt_share_to_fb);
		bt_share_to_fb.setOnClickListener(this);
		bt_follow_our_fb = (Button)findViewById(R.id.bt_follow_our_fb);
		bt_follow_our_fb.setOnClickListener(this);
		tv_more_theme = (TextView) findViewById(R.id.tv_more_theme);
		tv_more_theme.setOnClickListener(this);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		// The cast assumes iv_preview sits directly inside a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_preview.getLayoutParams();
		setImageViewParams(iv_preview, layoutParams, R.drawable.theme_preview);

		hlv_recommend = (TwoWayView) findViewById(R.id.hlv_recommend);
		hlv_recommend.setAdapter(mAdapter);
		hlv_recommend.setItemMargin(MyUtils.dip2px(this, 15));
		hlv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// goGoogleplay reports false when it cannot open the store link, and a toast
				// explains it.
				if (!MyUtils.goGoogleplay(activity, recommendThemes.get(position).googlePlayUrl)) {
					SingleToast.showToast(activity,R.string.no_googleplay);
				}
			}
		});

	}

	/**
	 * 设置图片的宽高
	 * @param imageView
	 * @param layoutParams
	 * @param picId
	 */
	private void setImageViewParams(ImageView imageView,ViewGroup.MarginLayoutParams layoutParams,int picId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only decodes the image's dimensions, without allocating a bitmap.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), picId, opts);

        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        int width = mScreenWidth - layoutParams.leftMargin - layoutParams.rightMargin;
        // The height keeps the drawable's aspect ratio: a 1080-pixel screen with 20-pixel margins
        // gives width 1040, and a 720x1280 image then gives 1040 / 720 * 1280 = 1848.
        int height = (int) ((float)width / opts.outWidth * opts.outHeight);

        layoutParams.width = width;
        layoutParams.height = height;

        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(picId);
    }

	/**
	 * Gson throws JsonParseException on malformed input, which onSuccess catches; a null result or
	 * missing data leaves the current lists as they are.
	 */
	private void parseJson(String json) {
		Gson gson = new Gson();
		JsonBean jsonBean = gson.fromJson(json, JsonBean.class);
		if (jsonBean == null || jsonBean.data == null) {
			return;
		}
		allThemes = jsonBean.data;
		
		recommendThemes.clear();
		for (ThemeBean themeBean : allThemes) {
			String themeDownloadUrl = themeBean.googlePlayUrl;
			// Themes without a store link are skipped; the one whose id matches CURRENT_THEME_ID
			// becomes current_themeBean, and the rest fill recommendThemes in order until it holds
			// four.
			if (!TextUtils.isEmpty(themeDownloadUrl)) {
				if (themeBean.id == MyConstants.CURRENT_THEME_ID) {
					current_themeBean = themeBean;
				} else {
					if (recommendThemes.size() != 4) {
						recommendThemes.add(themeBean);
					}
				}
			}
		}
		// Clears the parsed list itself; only recommendThemes and current_themeBean keep entries.
		allThemes.clear();
		allThemes = null;
	}

	@Override
	protected void onStart() {
		// Reads the enabled theme id from the first line of enable_theme_id.txt; a missing file or
		// empty line leaves 0, so the button stays enabled.
		int hitapCurrentThemeId = 0;
		File file = new File(MyConstants.EXTRACT_DIR, "enable_theme_id.txt");
		if(file.exists()){
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String idStr = br.readLine();
				if (!TextUtils.isEmpty(idStr)) {
					hitapCurrentThemeId = Integer.parseInt(idStr);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(hitapCurrentThemeId == MyConstants.CURRENT_THEME_ID){
			bt_open_theme.setText(R.string.theme_enabled);
			bt_open_theme.setEnabled(false);
		}else{
			bt_open_theme.setText(R.string.enable);
			bt_open_theme.setEnabled(true);
		}
		super.onStart();
	}

	private void loadFailed() {
		// After any preview has loaded, failures are ignored and the strip stays visible.
		if(!lastLoaded){
			ll_load_failed.setVisibility(View.VISIBLE);
			hlv_recommend.setVisibility(View.GONE);
			SingleToast.showToast(activity, R.string.load_preview_failed);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_share_to_fb:
			SingleToast.showToast(this, R.string.share_to_fb);
			shareToFacebook();
			break;
		case R.id.bt_follow_our_fb:
			SingleToast.showToast(this, R.string.follow_our_fb);
			followOurFb();
			break;
		case R.id.bt_open_theme:
			// pressed lets the package-added broadcast continue after a download, and
			// justGoThemeStore false makes it extract the theme rather than just open the store.
			pressed = true;
			justGoThemeStore = false;
			if(!MyUtils.isSdcardAvailable()){
				SingleToast.showToast(this, R.string.no_sdcard);
				pressed = false;
				// Both flags are restored so no later broadcast acts on this press.
				justGoThemeStore = true;
				break;
			}
			if(!MyUtils.checkIsInstalled(this, MyConstants.HITAP_PACKAGE_NAME)){
				MyLogUtils.i("没安装，下载hitap输入法base版");
				downloadHitap(MyConstants.HITAP_PACKAGE_NAME);
			}else{
				extractTheme();
			}
			break;
		case R.id.tv_more_theme:
			pressed = true;
			// Here an install only leads to opening the store.
			justGoThemeStore = true;
			if(!MyUtils.checkIsInstalled(this, MyConstants.HITAP_PACKAGE_NAME)){
				MyLogUtils.i("没安装，下载hitap输入法base版");
				downloadHitap(MyConstants.HITAP_PACKAGE_NAME);
			}else{
				// The keyboard app is present, so there is no install to wait for and the store
				// opens at once.
				pressed = false;
				Intent intent = new Intent(MyConstants.THEME_STORE_ACTION);
				intent.putExtra("goWhere", "justGoThemeStore");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Set by button presses and cleared once the receiver or onClick has acted on them.
	 */
	private boolean pressed = false;
	private void extractTheme() {
		// ProgressActivity is shown while the worker thread writes the files; the handler's
		// broadcasts report the result.
		startActivity(new Intent(this, ProgressActivity.class));
		new Thread(){
			public void run() {
				try {
					File parentPath = new File(MyConstants.EXTRACT_DIR);
					if(!parentPath.exists()){
						parentPath.mkdirs();
					}
					
					Drawable drawable = getResources().getDrawable(R.drawable.theme_preview);
					if(drawable!=null){
						// The cast assumes theme_preview is a bitmap resource.
						BitmapDrawable bd = (BitmapDrawable) drawable;
						Bitmap bitmap = bd.getBitmap();
						FileOutputStream previewOut = new FileOutputStream(MyConstants.EXTRACT_PREVIEW_PATH);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
						previewOut.close();
					}
					
					// The asset is copied in 1024-byte chunks; any IOException on the way posts
					// THEME_EXTRACT_FAILURE instead of success.
					BufferedInputStream bis = new BufferedInputStream(getAssets().open("theme.mobi"));
					File file = new File(MyConstants.EXTRACT_THEME_PATH);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[1024];
					int len;
					while((len=bis.read(buffer))!=-1){
						bos.write(buffer, 0, len);
						bos.flush();
					}
					bos.close();
					bis.close();
					
					handler.sendEmptyMessage(THEME_EXTRACT_SUCCESS);
					
				} catch (IOException e) {
					handler.sendEmptyMessage(THEME_EXTRACT_FAILURE);
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void downloadHitap(String packageName){
		downloadHitap(0 , packageName);
	}

	private void downloadHitap(int stringID ,String packageName){
		// 0 means no message was given and selects the default download prompt.
		if(stringID == 0){
			stringID=R.string.need_download_mobi;
		}
		Intent intent = new Intent(this, DownloadDialogActivity.class);
		intent.putExtra("stringID", stringID);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the Facebook SDK can finish the share dialog flow.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	private void shareToFacebook(){
		if(current_themeBean != null){
			// The store link is built from a fixed prefix and the current theme's googlePlayUrl.
			final String themeGooglePlayURL = MyConstants.GOOGLE_PLAY_URL_PREFIX + current_themeBean.googlePlayUrl;
			if (MyUtils.checkIsInstalled(this, MyConstants.FB_PACKAGE_NAME)) {
				if(!TextUtils.isEmpty(themeGooglePlayURL)){
					// When the dialog cannot show link content, nothing is shown.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
								.setContentTitle(MyConstants.SHOW_NAME)
								.setContentDescription(getString(R.string.share_to_fb_description))
								.setContentUrl(Uri.parse(themeGooglePlayURL))
								.setImageUrl(current_themeBean.logoUrl == null ? null : Uri.parse(current_themeBean.logoUrl))
								.build();
						shareDialog.show(linkContent);
					}
				}else{
					SingleToast.showToast(activity, "themeGooglePlayUrl is null!");
				}
			} else {
				SingleToast.showToast(activity, R.string.no_fb);
			}
		}else{
			SingleToast.showToast(this, R.string.share_failed);
		}
	}

	private void followOurFb() {

		// Opens a fixed profile in the Facebook app, only when that app is installed.
		if (MyUtils.checkIsInstalled(this,MyConstants.FB_PACKAGE_NAME)) {
			Intent intent=new  Intent();
			intent.setAction(Intent.ACTION_VIEW);
			
			intent.setData(Uri.parse("fb://profile/100000000000001"));
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else{
			SingleToast.showToast(activity, R.string.no_fb);
		}
	
	}

	@Override
	protected void onDestroy() {
		// Drops pending extraction results so the handler does not start the store after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		
		// The broadcast is sent when the keyboard is not activated or is not the default input
		// method.
		if(!MyUtils.checkIsActivate(this) || !MyUtils.checkIsDefaultInputMethod(this)){
			sendBroadcast(new Intent(MyConstants.NOT_ENABLE_HITAP_ACTION));
		}
		super.onDestroy();
	}
	
	
	/**
	 * 两个返回键
	 */
	private long firstPressTime = 0;// 第一次按下时间戳
	/**
	 * The first back press, or one more than 2000 ms after the last, only shows a toast and is
	 * consumed; a second press within 2000 ms falls through to the default handling. For example,
	 * presses at t and t + 1500 ms: the first shows the toast, the second has a gap of 1500 and
	 * goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if((currentTime - firstPressTime) > 2000){
				SingleToast.showToast(activity, R.string.press_back_again);
				firstPressTime = currentTime;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
