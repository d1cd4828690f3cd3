/*
 * Home screen of a theme package: a screen-wide preview, a horizontal strip of up to four
 * recommended themes, and buttons to apply the bundled theme, browse more themes, share or follow
 * on Facebook. On create it replays cached recommendation JSON from SharedPreferences, then posts
 * the screen resolution to JSON_URL; a response that parses replaces both the list and the cache.
 * Applying first resolves which Hitap package is installed through checkHitap. It then copies the
 * preview PNG and assets/theme.mobi to the extraction paths on a worker thread, and the handler
 * broadcasts the outcome and opens the theme store with a "::"-joined key. When no Hitap package
 * is installed, DownloadDialogActivity is started instead.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements OnClickListener {
    /**
     * Reference to this activity for use inside the anonymous listeners and callbacks below.
     */
    private MainActivity activity;

    private LinearLayout ll_load_failed;
    private Button bt_open_theme;
    private Button bt_share_to_fb;
    private Button bt_follow_our_fb;
    private TextView tv_more_theme;
    private ImageView iv_preview;
    private TwoWayView hlv_recommend;

    /**
     * Holds the server list only while parseJson runs; it is emptied and set to null afterwards.
     */
    private List<ThemeBean> allThemes = new ArrayList<ThemeBean>();
    /**
     * Backs mAdapter and the item click handler, both of which index it by list position; it holds
     * at most four themes.
     */
    private List<ThemeBean> recommendThemes = new ArrayList<ThemeBean>();

    private BitmapUtils bitmapUtils;
    /**
     * Fixed height in pixels for every strip item, computed in initData.
     */
    private int previewHeight;
    /**
     * Server entry whose id equals CURRENT_THEME_ID; it stays null until a JSON containing that id
     * is parsed and is read by sharing and by the store launch.
     */
    private ThemeBean current_themeBean;

    /**
     * 是否已经加载过预览图
     */
    private boolean lastLoaded = false;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);

        sp = getSharedPreferences(MyConstants.PREF_FILE_NAME, Context.MODE_PRIVATE);
        lastLoaded = sp.getBoolean(LAST_LOADED, false);//是否已经加载过预览图
        String previews_json = sp.getString(MainActivity.PREVIEWS_JSON, null);//获取缓存的json:所有主题的预览图、URL
        // Parsing the cache before initView lets the strip start with the last known
        // recommendations while the new request is in flight.
        if (previews_json != null) {//有缓存的json
            parseJson(previews_json);
        }


        initView();
        // getView reads bitmapUtils and previewHeight, which are only set here; the strip's items
        // are built in a later layout pass, after onCreate returns.
        initData();
    }

    private void initView() {
        ll_load_failed = (LinearLayout) findViewById(R.id.ll_load_failed);

        bt_open_theme = (Button) findViewById(R.id.bt_open_theme);
        bt_open_theme.setOnClickListener(this);
        bt_share_to_fb = (Button) findViewById(R.id.bt_share_to_fb);
        bt_share_to_fb.setOnClickListener(this);
        bt_follow_our_fb = (Button) findViewById(R.id.bt_follow_our_fb);
        bt_follow_our_fb.setOnClickListener(this);
        tv_more_theme = (TextView) findViewById(R.id.tv_more_theme);
        tv_more_theme.setOnClickListener(this);

        iv_preview = (ImageView) findViewById(R.id.iv_preview);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_preview.getLayoutParams();
        setImageViewParams(iv_preview, params, R.drawable.theme_preview);

        hlv_recommend = (TwoWayView) findViewById(R.id.hlv_recommend);
        hlv_recommend.setAdapter(mAdapter);
        // 15 dp of spacing between items, converted to pixels for this screen.
        hlv_recommend.setItemMargin(MyUtils.dip2px(this, 15));
        hlv_recommend.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // googlePlayUrl from the clicked entry is handed to goGoogleplay; a false return
                // means Play could not be opened, so a toast is shown.
                if (!MyUtils.goGoogleplay(activity, recommendThemes.get(position).googlePlayUrl)) {
                    SingleToast.showToast(activity, R.string.no_googleplay);
                }
            }
        });
    }

    private void initData() {
        httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The server receives the value of MyUtils.getSysResolution as the "width" form field.
        params.addBodyParameter("width", "" + MyUtils.getSysResolution(this));
        httpUtils.send(HttpMethod.POST, MyConstants.JSON_URL, params, jsonCallBack);

        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultReadTimeout(30 * 1000);//设置图片下载超时
        bitmapUtils.configDefaultConnectTimeout(30 * 1000);//设置图片下载超时

        // A quarter and a half of the screen height, rounded to nearest; a 1920 px screen gives
        // 1920 / 4.5 = 426.67, plus 0.5 truncates to 427.
        previewHeight = (int) (MyUtils.getSysHeight(getApplicationContext()) / 4.5 + 0.5);

        // Receives the share dialog's results, which onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    /**
     * 设置图片控件大小为屏幕宽度,还有高度为相应比例
     */
    private void setImageViewParams(ImageView imageView, MarginLayoutParams params, int picId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), picId, opts);

        int mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int width = mScreenWidth - params.leftMargin - params.rightMargin;
        int height = (int) ((float) width / opts.outWidth * opts.outHeight);

        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        imageView.setImageResource(picId);
    }

    /**
     * SharedPreferences key for the last JSON response that parsed.
     */
    private static final String PREVIEWS_JSON = "previews_json";
    /**
     * SharedPreferences key recording that at least one recommendation image has ever loaded.
     */
    private static final String LAST_LOADED = "lastLoaded";

    RequestCallBack<String> jsonCallBack = new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            MyLogUtils.i(result);
            // An empty body counts as a failed load and is not cached.
            if (TextUtils.isEmpty(result)) {
                loadFailed();
            } else {
                // A body that is not JSON is treated like a network failure and never cached.
                try {
                    parseJson(result);
                } catch (JsonParseException e) {
                    loadFailed();
                    return;
                }
                // Stored once parsed so the next launch starts from this response; commit
                // writes synchronously.
                sp.edit().putString(MainActivity.PREVIEWS_JSON, result).commit();
                // recommendThemes was refilled in place by parseJson, so notifying the adapter
                // redraws the strip with the new entries.
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            loadFailed();
            error.printStackTrace();
        }
    };

    /**
     * Gson maps the text into JsonBean, and a JsonParseException propagates to the caller. Only
     * entries with a non-empty googlePlayUrl count; the one matching CURRENT_THEME_ID goes to
     * current_themeBean, and the first four others, in server order, fill recommendThemes. For
     * data A (no URL), B (current id), C, D, E, F, G, the result is current B and recommendations
     * C, D, E, F, with G dropped. An empty or missing list leaves the previous recommendations
     * untouched.
     */
    private void parseJson(String result) {
        Gson gson = new Gson();
        JsonBean jsonBean = gson.fromJson(result, JsonBean.class);
        if (jsonBean != null) {
            allThemes = jsonBean.data;
            if (allThemes != null && allThemes.size() != 0) {
                recommendThemes.clear();
                for (ThemeBean themeBean : allThemes) {
                    String themeDownloadUrl = themeBean.googlePlayUrl;
                    if (!TextUtils.isEmpty(themeDownloadUrl)) {//获取的数据有GooglePlay下载地址的
                        if (themeBean.id == MyConstants.CURRENT_THEME_ID) {//跳过当前主题
                            current_themeBean = themeBean;
                            continue;
                        }
                        if (recommendThemes.size() != 4) {//显示4个推荐主题
                            recommendThemes.add(themeBean);
                        }
                    }
                }
                // clear() empties the same list object that jsonBean.data refers to; only
                // recommendThemes and current_themeBean keep data past this point.
                allThemes.clear();
                allThemes = null;
            }
        }
    }

    private HttpUtils httpUtils;
    /**
     * Items are looked up by position in recommendThemes, so getItem and getItemId return
     * placeholders and are not relied on by the click handler.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            // New item views get a fixed height of previewHeight and wrap_content width, and
            // adjustViewBounds lets the width follow each image's aspect ratio; recycled views
            // keep those params.
            if (convertView == null) {
                iv = (ImageView) getLayoutInflater().inflate(R.layout.preview_layout, null);
                iv.setLayoutParams(new TwoWayView.LayoutParams(TwoWayView.LayoutParams.WRAP_CONTENT, previewHeight));
                iv.setAdjustViewBounds(true);
            } else {
                iv = (ImageView) convertView;
            }

            // BitmapUtils loads the preview URL asynchronously and reports through these callbacks
            // on the view being displayed.
            bitmapUtils.display(iv, recommendThemes.get(position).previewUrl, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onPreLoad(ImageView imageView, String imgURL, BitmapDisplayConfig bitmapDisplayConfig) {
                    // Sets the loading placeholder on the config for each load before it starts.
                    bitmapDisplayConfig.setLoadingDrawable(MainActivity.this.getResources().getDrawable(R.drawable.preview_loding));
                }

                @Override
                public void onLoadCompleted(ImageView imageView, String imgURL, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    imageView.setImageBitmap(bitmap);
                    // Once any image has loaded, the persisted flag makes later failures keep the
                    // old images instead of switching to the error panel.
                    lastLoaded = true;
                    sp.edit().putBoolean(LAST_LOADED, lastLoaded).commit();

                }

                @Override
                public void onLoadFailed(ImageView imageView, String imgURL, Drawable drawable) {
                    // A failure on any single image routes to loadFailed, which acts only if
                    // nothing has ever loaded.
                    loadFailed();
                }
            });

            return iv;
        }

        public int getCount() {
            return recommendThemes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shared by empty responses, unparsable JSON, network errors and image failures; it hides the
     * strip and shows the failure panel only while lastLoaded is false.
     */
    private void loadFailed() {
        //上一次也没加载过,说明压根儿没有图片缓存,这时候就显示加载失败,否则默认显示之前缓存的图片
        if (!lastLoaded) {
            ll_load_failed.setVisibility(View.VISIBLE);
            hlv_recommend.setVisibility(View.GONE);
            SingleToast.showToast(activity, R.string.load_preview_failed);
        }
    }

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
                // Both flags are set before the checks and put back to their idle values when
                // there is no SD card to extract to.
                pressed = true;
                justGoThemeStore = false;
                if (!MyUtils.isSdcardAvailable()) {
                    SingleToast.showToast(this, R.string.no_sdcard);
                    pressed = false;
                    justGoThemeStore = true;
                    break;
                }

                // checkHitap(true) opens the download dialog when no Hitap package is installed,
                // so extraction starts only when one is present.
                if (checkHitap(true)) {
                    extractTheme();
                }
                break;
            case R.id.tv_more_theme:
                pressed = true;
                justGoThemeStore = true;
                // The store is opened with the "goWhere" extra only when a Hitap package is
                // installed; otherwise checkHitap has already opened the download dialog.
                if (checkHitap(true)) {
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

    private boolean checkHitap(boolean toDownload) {
        boolean installed = true;
        List<String> hitapPackageNames = MyUtils.getHitapPackageNames(activity);
        switch (hitapPackageNames.size()) {
            case 0:
                //未安装Hitap
                installed = false;
                if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity)))
                    hitapPackageName = MyConstants.HITAP_INDIA_PACKAGE_NAME;
                else
                    hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;
                if (toDownload)
                    downloadHitap(hitapPackageName);
                break;
            case 1:
                //只安装了1个Hitap,赋给当前包名
                hitapPackageName = hitapPackageNames.get(0);
                break;
            default:
                //安装了2个Hitap
                String defaultInputMethod = MyUtils.getDefaultInputMethod(activity);
                if (MyConstants.HITAP_PACKAGE_NAME.equals(defaultInputMethod)) {
                    hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;
                } else if (MyConstants.HITAP_INDIA_PACKAGE_NAME.equals(defaultInputMethod)) {
                    hitapPackageName = MyConstants.HITAP_INDIA_PACKAGE_NAME;
                } else {
                    if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity)))
                        hitapPackageName = MyConstants.HITAP_INDIA_PACKAGE_NAME;
                    else
                        hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;
                }
                break;
        }

        return installed;
    }

    /**
     * Opens ProgressActivity first, then does the file work on a worker thread so the UI thread is
     * not blocked. The preview bitmap is written as PNG, a lossless format for which the quality
     * argument is ignored. The asset is then copied in 1024-byte chunks, and any IOException along
     * the way posts the failure message instead.
     */
    private void extractTheme() {
        startActivity(new Intent(this, ProgressActivity.class));//跳到一个无聊的进度页面
        new Thread() {
            @Override
            public void run() {
                try {
                    File parentPath = new File(MyConstants.EXTRACT_DIR);
                    if (!parentPath.exists()) {
                        parentPath.mkdirs();
                    }

                    Drawable drawable = getResources().getDrawable(R.drawable.theme_preview);
                    if (drawable != null) {
                        // The cast requires theme_preview to resolve to a BitmapDrawable.
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();
                        FileOutputStream previewOut = new FileOutputStream(MyConstants.EXTRACT_PREVIEW_PATH);
                        bitmap.compress(CompressFormat.PNG, 100, previewOut);
                        previewOut.close();
                    }

                    BufferedInputStream bis = new BufferedInputStream(getAssets().open("theme.mobi"));
                    File file = new File(MyConstants.EXTRACT_THEME_PATH);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        bos.flush();
                    }
                    bos.close();
                    bis.close();

                    // The result goes through handler, which runs on the main thread, so
                    // broadcasting and starting the store happen there rather than on this worker
                    // thread.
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
     * A stringID of 0 selects the default need_download_mobi message; the extra names match those
     * DownloadDialogActivity reads.
     */
    private void downloadHitap(int stringID, String packageName) {
        if (stringID == 0) {
            stringID = R.string.need_download_mobi;
        }
        Intent intent = new Intent(this, DownloadDialogActivity.class);
        intent.putExtra("stringID", stringID);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding activity results to the Facebook callback manager lets the share dialog
        // report its outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sharing needs the Facebook app and a current_themeBean from parsed JSON, and each missing
     * piece shows its own toast. The shared link is GOOGLE_PLAY_URL_PREFIX joined with the theme's
     * googlePlayUrl, and the image URI is left null when the theme has no logo. If the share
     * dialog cannot show link content, nothing happens.
     */
    private void shareToFacebook() {
        if (!MyUtils.checkIsInstalled(this, MyConstants.FB_PACKAGE_NAME)) {
            SingleToast.showToast(activity, R.string.no_fb);
        } else {
            if (current_themeBean != null) {
                String themeGooglePlayURL = MyConstants.GOOGLE_PLAY_URL_PREFIX + current_themeBean.googlePlayUrl;
                if (!TextUtils.isEmpty(themeGooglePlayURL)) {
                    //现在使用的是开启从Google Play下载该主题的链接来分享的
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(MyConstants.SHOW_NAME)
                                .setContentDescription(getString(R.string.share_to_fb_description))
                                .setContentUrl(Uri.parse(themeGooglePlayURL))
                                .setImageUrl(current_themeBean.logoUrl == null ? null : Uri.parse(current_themeBean.logoUrl))
                                .build();
                        shareDialog.show(linkContent);
                    }
                } else {
                    SingleToast.showToast(activity, "themeGooglePlayUrl is null!");
                }
            } else {
                SingleToast.showToast(this, R.string.share_failed);
            }
        }
    }

    /**
     * Opens the profile through a VIEW intent on the fb: scheme when the Facebook app is
     * installed; otherwise it shows a toast.
     */
    private void followOurFb() {
        if (MyUtils.checkIsInstalled(this, MyConstants.FB_PACKAGE_NAME)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("fb://profile/100000000000000");
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } else {
            SingleToast.showToast(activity, R.string.no_fb);
        }
    }

    private static final int THEME_EXTRACT_SUCCESS = 1;
    private static final int THEME_EXTRACT_FAILURE = 2;
    /**
     * Created on the main thread with the activity, so the extraction results are handled there. A
     * success broadcasts the package name plus ".THEME_EXTRACT_SUCCESS", then builds the theme key
     * from six fields in this order: theme id, show name, preview path, theme path, package name
     * and logo URL. The built-in logo URL is used when no current theme or logo is known.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case THEME_EXTRACT_SUCCESS:
                    sendBroadcast(new Intent(getPackageName() + ".THEME_EXTRACT_SUCCESS"));
                    String logoUrl;
                    if (current_themeBean != null && current_themeBean.logoUrl != null) {
                        logoUrl = current_themeBean.logoUrl;
                    } else {
                        logoUrl = "http://res.theme-host.example/img/logo.png";
                    }

                    Intent intent = new Intent(MyConstants.THEME_STORE_ACTION);
                    String themeKey = MyConstants.CURRENT_THEME_ID
                            + "::"
                            + MyConstants.SHOW_NAME
                            + "::"
                            + MyConstants.EXTRACT_PREVIEW_PATH
                            + "::"
                            + MyConstants.EXTRACT_THEME_PATH
                            + "::"
                            + getPackageName()
                            + "::"
                            + logoUrl;
                    intent.putExtra("theme_key", themeKey);
                    startActivity(intent);
                    // Either outcome puts justGoThemeStore back to its idle value of true.
                    justGoThemeStore = true;
                    break;
                case THEME_EXTRACT_FAILURE:
                    sendBroadcast(new Intent(getPackageName() + ".THEME_EXTRACT_FAILURE"));
                    justGoThemeStore = true;
                    break;
            }
        }
    };

    private boolean justGoThemeStore = true;
    /**
     * Default used until checkHitap picks a package.
     */
    private String hitapPackageName = MyConstants.HITAP_PACKAGE_NAME;

    private boolean pressed = false;

    /**
     * Time of the last back press that showed the exit hint; 0 means no press yet.
     */
    private long firstPressTime = 0;

    /**
     * Exiting needs two back presses within 2000 ms. From firstPressTime 0, a press at 10000 ms
     * shows the hint and stores 10000. A press at 11500 ms is only 1500 ms later and falls through
     * to the default handling. A press that comes more than 2000 ms after the stored time shows
     * the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondPressTime = System.currentTimeMillis();
            if (secondPressTime - firstPressTime > 2000) { // 如果两次按键时间间隔大于2000毫秒，则不退出
                SingleToast.showToast(activity, R.string.press_back_again);
                firstPressTime = secondPressTime;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages keeps a late extraction result from broadcasting or starting
        // the store after the activity is gone.
        handler.removeCallbacksAndMessages(null);

        // Passing false refreshes hitapPackageName without opening the download dialog; when a
        // Hitap package is installed but is not the default input method, NOT_ENABLE_HITAP_ACTION
        // is broadcast.
        if (checkHitap(false)) {
            //安装了Hitap
            String defaultInputMethod = MyUtils.getDefaultInputMethod(activity);
            if (!defaultInputMethod.equals(hitapPackageName)) {
                //当前输入法不是Hitap,发送广播
                Intent intent = new Intent(MyConstants.NOT_ENABLE_HITAP_ACTION);
                sendBroadcast(intent);
            }
        }

        super.onDestroy();
    }
}
