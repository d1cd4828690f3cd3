/*
 * Shows the preview gallery of other themes and the buttons that install this theme, open the
 * theme store or share on Facebook. onCreate first fills the gallery from the JSON cached in
 * preferences, then posts to MyConstants.JSON_URL, and jsonCallBack reparses and caches the reply.
 * Installing the theme needs the HITAP package: if it is missing, a download prompt opens, and the
 * package-added broadcast resumes the pending action through the pressed and justGoThemeStore
 * flags. Theme extraction runs on a worker thread and reports to handler on the main thread, which
 * opens the theme store. A result broadcast then marks the theme as installed.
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends Activity implements View.OnClickListener{
	private Button bt_open_theme;
	private TextView tv_more_theme;
	private Button bt_share_to_fb;
	private Button bt_follow_our_fb;
	private MainActivity2 activity;
	/**
	 * parseJson replaces allThemes and then clears it, so it holds data only during a parse.
	 * recommendThemes is the adapter's only data source and must be changed before
	 * notifyDataSetChanged is called.
	 */
	private List<ThemeBean> allThemes=new ArrayList<ThemeBean>();
	private List<ThemeBean> recommendThemes=new ArrayList<ThemeBean>();
	/**
	 * Persisted under INSTALLED; once true, onStart and the result broadcast keep bt_open_theme
	 * disabled.
	 */
	private boolean installed;
	private ProgressBar pb_loading;
	private BitmapUtils bitmapUtils;
	private Gallery hlv_recommend;
	private ImageView iv_load_failed;
	private int previewWidth;
	private int previewHeight;
	private BitmapFactory.Options opts;
	private SharedPreferences sp;
	private JsonBean jsonBean;
	private BitmapDrawable loadingDrawable;
	private HttpUtils httpUtils;
	
	/**
	 * The extraction thread sends these codes as handler's message what values.
	 */
	private static final int THEME_EXTRACT_SUCCESS=2;
	private static final int THEME_EXTRACT_FAILURE=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity=this;
		setContentView(R.layout.activity_main2);
		
		pb_loading=(ProgressBar) findViewById(R.id.pb_loading);
		iv_load_failed=(ImageView) findViewById(R.id.iv_load_failed);
		
		bt_open_theme=(Button) findViewById(R.id.bt_open_theme);
		bt_open_theme.setOnClickListener(this);
		
		bt_share_to_fb = (Button) findViewById(R.id.bt_share_to_fb);
		bt_share_to_fb.setOnClickListener(this);
		
		bt_follow_our_fb = (Button) findViewById(R.id.bt_follow_our_fb);
		bt_follow_our_fb.setOnClickListener(this);
		
		tv_more_theme=(TextView) findViewById(R.id.tv_more_theme);
		tv_more_theme.setOnClickListener(this);
		
		
		sp = getSharedPreferences(MyConstants.PREF_FILE_NAME, MODE_PRIVATE);
		lastLoaded = sp.getBoolean(LAST_LOADED, false);
		installed = sp.getBoolean(INSTALLED, false);
		
		hlv_recommend = (Gallery) findViewById(R.id.hlv_recommend);
		
		// Cached JSON fills the gallery straight away, before the network reply arrives.
		String previewsJson = sp.getString(PREVIEWS_JSON, null);
		if (previewsJson!=null) {
			parseJson(previewsJson);
		}
		hlv_recommend.setAdapter(mAdapter);
		hlv_recommend.setSpacing(MyUtils.dip2px(this, 20));
		hlv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SingleToast.showToast(activity, recommendThemes.get(position).googlePlayUrl);
				
			}
		});
		
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// One receiver is registered under two filters, so the single unregisterReceiver call in
		// onDestroy removes both.
		registerReceiver(receiver, filter);
		IntentFilter filter1 = new IntentFilter("funny.action.install.theme.result");
		registerReceiver(receiver, filter1);
		
		
		httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		// The server receives the value of MyUtils.getSysResolution as a string form field named
		// width.
		params.addBodyParameter("width", ""+MyUtils.getSysResolution(this));
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstants.JSON_URL, params, jsonCallBack);
		
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configDefaultReadTimeout(30*1000);
		bitmapUtils.configDefaultConnectTimeout(30*1000);
		
		opts=new BitmapFactory.Options();
		// Integer division: a resolution of 1080 gives 1080/540 = 2, and 720 gives 1080/360 = 3.
		// Above 2160 the result is 0, which BitmapFactory treats as 1.
		opts.inSampleSize=1080/(MyUtils.getSysResolution(getApplicationContext())/2);
		
		Bitmap loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.preview_loding, opts);
		loadingDrawable=new BitmapDrawable(loadingBitmap);
		
		previewWidth=MyUtils.getSysResolution(getApplicationContext())/2;
		// Rounds to the nearest pixel: a height of 1920 gives 1920/4.5 = 426.67, plus 0.5,
		// truncated to 427.
		previewHeight=(int) (MyUtils.getSysHeight(getApplicationContext())/4.5+0.5);
		
	}
	
	/**
	 * Gson may throw JsonParseException on malformed text. Only jsonCallBack catches it; the
	 * cached-JSON call in onCreate does not.
	 */
	private void parseJson(String json){
		Gson gson=new Gson();
		jsonBean = gson.fromJson(json, JsonBean.class);
		if (jsonBean==null||jsonBean.data==null) {
			return;
		}
		// allThemes points to the same list as jsonBean.data, so the clear() below also empties
		// jsonBean.data.
		allThemes=jsonBean.data;
		recommendThemes.clear();
		for (ThemeBean themeBean : allThemes) {
			String themeDownloadUrl = themeBean.googlePlayUrl;
			//themes that should not be shown to user
			if (themeDownloadUrl==null||themeDownloadUrl.trim().length()==0) {
				continue;
			}
			// The app's own theme is kept as current_themeBean for sharing rather than shown among
			// the recommendations.
			if (themeBean.id==MyConstants.CURRENT_THEME_ID) {
				current_themeBean = themeBean;
				continue;
			}
			
			recommendThemes.add(themeBean);
		}
		allThemes.clear();
		allThemes=null;
	}
	
	@Override
	protected void onStart() {
		// This runs on every start, so the disabled state comes back after the activity returns
		// from another screen.
		if (installed) {
			bt_open_theme.setText(R.string.theme_enabled);
			bt_open_theme.setEnabled(false);
		}
		super.onStart();
	}
	
	/**
	 * Once any preview has loaded, it is stored as true, and from then on loadFailed hides only
	 * the progress bar and keeps the gallery visible.
	 */
	private boolean lastLoaded=false;
	private static final String LAST_LOADED="lastLoaded";
	private static final String INSTALLED="installed";
	private static final String PREVIEWS_JSON = "previews_json";
	RequestCallBack<String>	jsonCallBack=new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				parseJson(responseInfo.result);
			} catch (JsonParseException e) {
				loadFailed();
				return;
			}
			// The reply is cached only after it parses, so a malformed body never replaces the
			// last good cache.
			sp.edit().putString(PREVIEWS_JSON, responseInfo.result).commit();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			loadFailed();
			error.printStackTrace();
		}
	};
	
	/**
	 * Called on JSON parse errors, on HTTP failures and on each failed preview image.
	 */
	private void loadFailed(){
		if (lastLoaded) {
		}else {
			iv_load_failed.setVisibility(View.VISIBLE);
			hlv_recommend.setVisibility(View.GONE);
			SingleToast.showToast(activity, R.string.load_preview_failed);
		}
		pb_loading.setVisibility(View.GONE);
	}
	
	private BaseAdapter mAdapter=new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv=null;
			if (convertView==null) {
				iv = (ImageView) getLayoutInflater().inflate(R.layout.preview_layout, null);
				iv.setLayoutParams(new Gallery.LayoutParams(previewWidth, previewHeight));
			}else {
				iv=(ImageView) convertView;
			}
			ThemeBean themeBean = recommendThemes.get(position);
			// Each bind shows the placeholder again, because a recycled view may still hold
			// another theme's bitmap.
			iv.setBackgroundDrawable(loadingDrawable);
			bitmapUtils.display(iv, themeBean.previewUrl, new BitmapLoadCallBack<ImageView>() {
				
				@Override
				public void onPreLoad(ImageView container, String uri,
						BitmapDisplayConfig config) {
					// Caps the decoded bitmap at the cell size so full-size previews are not kept
					// in memory.
					config.setBitmapMaxSize(new BitmapSize(previewWidth, previewHeight));
				}
				
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					container.setScaleType(ScaleType.FIT_XY);
					container.setImageBitmap(bitmap);
					container.setBackgroundDrawable(null);
					pb_loading.setVisibility(View.GONE);
					// Set on the first successful image, so the gallery is not hidden again if the
					// network fails on a later run.
					lastLoaded = true;
					sp.edit().putBoolean(LAST_LOADED, lastLoaded).commit();
				}
				
				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					loadFailed();
				}
				
			});
			return iv;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return recommendThemes.size();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_follow_our_fb:
			SingleToast.showToast(this, R.string.follow_our_fb);
			followOurFb();
			break;

		case R.id.bt_share_to_fb:
			SingleToast.showToast(this, R.string.share_to_fb);
			shareToFacebook();
			break;
			
		case R.id.bt_open_theme:
			// pressed marks that an action is waiting for the HITAP install; justGoThemeStore
			// false means the broadcast should extract the theme.
			pressed=true;
			justGoThemeStore=false;
			
			// Without storage the flags are reset, so a later HITAP install triggers nothing.
			if (!MyUtils.isSdcardAvailable()) {
				SingleToast.showToast(this, R.string.no_sdcard);
				pressed=false;
				justGoThemeStore=true;
				return;
			}
			
			if (!MyUtils.checkIsInstalled(this, MyConstants.HITAP_PACKAGE_NAME)) {
				MyLogUtils.i("");
				downloadHitap(MyConstants.HITAP_PACKAGE_NAME);
			}else {
				extractTheme();
			}
			
			break;
			
		case R.id.tv_more_theme:
			pressed=true;
			justGoThemeStore=true;
			if (!MyUtils.checkIsInstalled(this, MyConstants.HITAP_PACKAGE_NAME)) {
				MyLogUtils.i("");
				downloadHitap(MyConstants.HITAP_PACKAGE_NAME);
			}else{
				// Nothing is pending when HITAP is already present, so pressed is cleared before
				// the store opens directly.
				pressed=false;
				Intent intent = new Intent(MyConstants.THEME_STORE_ACTION);
				intent.putExtra("justGoThemeStore", "justGoThemeStore");
				startActivity(intent);
				
			}
			break;

		default:
			break;
		}
		
	}
	
	private void followOurFb(){
		if (MyUtils.checkIsInstalled(this, MyConstants.FB_PACKAGE_NAME)) {
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("fb://profile/100000000000000"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
		}else{
			SingleToast.showToast(activity, R.string.no_fb);
		}
	}
	
	/**
	 * Write the theme preview and the .mobi file from the assets to the extract directory
	 */
	private void extractTheme() {
		Intent intent=new Intent(this, ProgressActivity.class);
		startActivity(intent);
		// ProgressActivity is started before the copy begins; the worker's result reaches the main
		// thread only through handler messages.
		new Thread() {
			public void run() {
				try {
					File parentPath = new File(MyConstants.EXTRACT_DIR);
					if (!parentPath.exists()) {
						parentPath.mkdirs();// create directory
					}

					// Write preview.png
					Drawable drawable=getResources().getDrawable(R.drawable.theme_preview);
					if (drawable != null) {
						BitmapDrawable bd = (BitmapDrawable) drawable;
						Bitmap bitmap = bd.getBitmap();
						FileOutputStream previewOut = new FileOutputStream(MyConstants.EXTRACT_PREVIEW_PATH);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
						previewOut.close();
					}

					// write mobi file
					BufferedInputStream bis = new BufferedInputStream(getAssets().open("theme.mobi"));

					File file = new File(MyConstants.EXTRACT_THEME_PATH);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[1024];
					int len = 0;
					// Copies theme.mobi in 1024-byte chunks until read returns -1 at the end of
					// the asset.
					while ((len = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
						bos.flush();
					}
					bos.close();
					bis.close();
					// Sent only after both files are written and closed; any IOException sends the
					// failure code instead.
					handler.sendEmptyMessage(THEME_EXTRACT_SUCCESS);
				} catch (IOException e) {
					handler.sendEmptyMessage(THEME_EXTRACT_FAILURE);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	private void downloadHitap(String packageName) {
		downloadHitap(0, packageName);
	}
	
	/**
	 * A stringID of 0 selects the default need_download_mobi text; any other value is used as the
	 * message resource.
	 */
	private void downloadHitap(int stringID,String packageName) {
		int which=R.string.need_download_mobi;
		if (stringID==0) {
			which=R.string.need_download_mobi;
		}else{
			which=stringID;
		}
		Intent intent=new Intent(MainActivity2.this, DownloadDialogActivity.class);
		intent.putExtra("stringID", which);
		intent.putExtra("packageName", packageName);
		startActivity(intent);
	}
	
	/**
	 * Shared by onClick, the receiver and handler; handler sets justGoThemeStore back to true
	 * after a successful extraction.
	 */
	private boolean justGoThemeStore=true;
	private boolean pressed=false;
	private BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				String packageName = intent.getData().getSchemeSpecificPart();
				// Only an install of HITAP that follows a button press continues the action; other
				// package installs are ignored.
				if (MyConstants.HITAP_PACKAGE_NAME.equals(packageName) && pressed) {
					pressed = false;
					if (justGoThemeStore) {
						Intent i=new Intent(MyConstants.THEME_STORE_ACTION);
						i.putExtra("justGoThemeStore", "justGoThemeStore");
						startActivity(i);
						
					}else{
						extractTheme();
					}
					
				}

			}

			else if ("funny.action.install.theme.result".equals(action)) {
				pressed = false;
				// The result extra defaults to false, so a broadcast without it never marks the
				// theme installed.
				installed = intent.getBooleanExtra("result", false);
				int theme_id = intent.getIntExtra("theme_id", -1);
				// Results for other themes reset pressed but leave the button and preferences
				// untouched.
				if (theme_id == MyConstants.CURRENT_THEME_ID) {
					if (installed) {
						sp.edit().putBoolean(INSTALLED, installed).commit();
						bt_open_theme.setText(R.string.theme_enabled);
						bt_open_theme.setEnabled(false);
					}
				}

			}
		}
	}; 
	/**
	 * Created with the activity on the main thread, so handleMessage can start activities and send
	 * broadcasts.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case THEME_EXTRACT_SUCCESS:
				sendBroadcast(new Intent(getPackageName() + ".THEME_EXTRACT_SUCCESS"));
				Intent intent=new Intent(MyConstants.THEME_STORE_ACTION);
				// The fields are joined with "::" in the order id, name, preview path, theme file
				// path, package name.
				String themeKey = MyConstants.CURRENT_THEME_ID+"::"+MyConstants.SHOW_NAME+"::"+
						MyConstants.EXTRACT_PREVIEW_PATH+"::"+
						MyConstants.EXTRACT_THEME_PATH+"::"+getPackageName();
				intent.putExtra("theme_key", themeKey);
				startActivity(intent);
				justGoThemeStore=true;
				break;
			case THEME_EXTRACT_FAILURE:
				sendBroadcast(new Intent(getPackageName() + ".THEME_EXTRACT_FAILURE"));
				break;

			default:
				break;
			}
			
		};
	};
	
	private ThemeBean current_themeBean;
	/**
	 * share url and photo to facebook
	 */
	private void shareToFacebook(){
		// current_themeBean is set only when parseJson finds an entry with CURRENT_THEME_ID and a
		// non-blank googlePlayUrl.
		if (current_themeBean!=null) {
			String themeGooglePlayURL = current_themeBean.googlePlayUrl;
			if (TextUtils.isEmpty(themeGooglePlayURL)) {
				SingleToast.showToast(activity, "themeGooglePlayUrl is null!");
			}else{
				// When the dialog cannot show link content, nothing happens and no toast appears.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
				    ShareLinkContent content = new ShareLinkContent
				    		.Builder()
				            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.funny.inputmethod"))
				            .setContentTitle(MyConstants.SHOW_NAME)
				            .setImageUrl(current_themeBean.logoUrl==null ? null : Uri.parse(current_themeBean.logoUrl))
				            .setContentDescription(getString(R.string.share_to_fb_description))
				            .build();

				    ShareDialog.show(activity, content);
				}
			}
		}else{
			SingleToast.showToast(this, R.string.share_failed);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending extraction results, so handler cannot start the theme store after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		loadingDrawable=null;
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private long firstPressTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// A first press, or one more than 2000 ms after the last toast, is consumed and starts
			// the window; a second press within 2000 ms falls through to the default handling.
			if (currentTime-firstPressTime>2000) {
				SingleToast.showToast(activity, R.string.press_back_again);
				firstPressTime = currentTime;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
