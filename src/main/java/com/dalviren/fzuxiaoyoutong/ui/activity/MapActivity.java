/*
 * Lets the user pick a place on a web map page and returns it to the caller. onCreate sets up the
 * WebView and the bridge object exposed to the page as "test", then starts the location client,
 * first asking for the location and phone-state permissions where needed. The first location fix
 * appends its coordinates to the picker URL and loads the local map.html. When that page finishes
 * loading, it is told to reload the picker URL. Pressing the OK view returns the name, address and
 * coordinates held by the bridge.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalviren.fzuxiaoyoutong.R;
import com.dalviren.fzuxiaoyoutong.activity.BaseActivity;
import com.dalviren.fzuxiaoyoutong.bean.AndroidtoJs;

import es.dmoral.toasty.Toasty;

public class MapActivity extends BaseActivity {

    /**
     * Shared with the page through addJavascriptInterface; its getters supply the values returned
     * on OK.
     */
    AndroidtoJs jsBridge = new AndroidtoJs();
    public LocationClient locationClient = null;
    private MapLocationListener mapLocationListener = new MapLocationListener();
    private WebView webView;
    /**
     * Cleared after the first fix, so later updates, requested every second, do not reload the
     * page.
     */
    private boolean isFirstIn = true;
    /**
     * Base picker URL. onLocated appends the coordinates once, and MapWebViewClient hands the
     * current value to the page.
     */
    private String url=  "https://apis.map.qq.com/tools/locpicker?search=1&type=1&key=YOUR_MAP_KEY&referer=myapp";

    /**
     * 初始化
     */

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Toolbar toolbar = findViewById(R.id.map_activity_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mapOkView = findViewById(R.id.activity_map_ok);
        mapOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回页面上选定的地点
                Intent data = new Intent();
                // Values are read from the bridge at the moment OK is pressed; these extra keys
                // are what the caller reads back.
                data.putExtra("address_name", jsBridge.getName());
                data.putExtra("address", jsBridge.getAddress());
                data.putExtra("longitude", jsBridge.getLongitude());
                data.putExtra("latitude", jsBridge.getLatitude());
                setResult(RESULT_OK, data);
                finish();
            }
        });


        //获得控件
        webView = findViewById(R.id.map_selectview);
        //设置支持js代码执行
        webView.getSettings().setJavaScriptEnabled(true);
        //允许js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        //设置当webView网页加载完成时执行的逻辑
        webView.setWebViewClient(new MapWebViewClient());
        //注入js接口，html中通过test调用java
        webView.addJavascriptInterface(jsBridge, "test");
    }

    //开始定位
    private void startLocation() {
        //新建定位客户端
        locationClient = new LocationClient(getApplicationContext());
        //注册客户端为定位监听器
        locationClient.registerLocationListener(mapLocationListener);
        //初始化定位参数
        LocationClientOption option = new LocationClientOption();
        //定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置坐标系：百度坐标系
        option.setCoorType("bd09ll");
        //是否打开gps定位
        option.setOpenGps(true);
        //是否进行定位通知
        option.setLocationNotify(true);
        //是否忽略结束定位进程
        option.setIgnoreKillProcess(false);
        //是否忽略缓存异常
        option.SetIgnoreCacheException(false);
        //设置wifi缓存超时时间，单位是毫秒
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        //是否允许模拟GPS
        option.setEnableSimulateGps(false);
        //设置定位请求间隔，单位是毫秒
        option.setScanSpan(1000);
        //设置定位参数
        locationClient.setLocOption(option);
        //启动定位
        locationClient.start();
    }

    /**
     * 代码主要从这里开始
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // The WebView must exist before location starts, because both the first fix and a refused
        // permission load a page into it.
        initWebView();
        /**
         *  6.0及以上系统才需要动态获取权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查危险权限并申请
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                //开始定位
                startLocation();
            } else {
                // Request code 0 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE}, 0);
            }
        } else {
            //OK不需要申请权限
            startLocation();
        }
    }

    /**
     * 结束activity
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未授权时定位客户端未创建
        if (locationClient != null) {
            //注销定位监听
            locationClient.unRegisterLocationListener(mapLocationListener);
            //停止定位服务
            locationClient.stop();
        }
    }

    /**
     * RequestPermissionsResult
     *
     * @param requestCode  请求代码
     * @param permissions  权限
     * @param grantResults 是否授权
     */
    // 对6.0及以上用户进行是否授权的操作
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // Only the first entry, coarse location, is checked before starting location. On
                // refusal the map page still loads, with the URL left without coordinates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意授权，请求位置
                    startLocation();
                } else {
                    //用户拒绝授权
                    Toasty.normal(getApplicationContext(),
                            "您已拒绝定位，如需定位功能请前往设置授权该应用", Toast.LENGTH_SHORT).show();
                    webView.loadUrl("file:///android_asset/map.html");
                }
        }
    }

    //定位之后拼接网址：经纬度
    @SuppressLint("AddJavascriptInterface")
    private void onLocated(double latitude, double longitude) {
        // A fix counts only when either coordinate exceeds 1, so zero values from a failed fix
        // fall to the error toast. For example, latitude 26.1 and longitude 119.3 append
        // "&coordtype=3&coord=26.1,119.3". The local page is loaded in both cases.
        if (latitude > 1 || longitude > 1) {
            //定位成功后，将坐标拼接到url上
            url = url + "&coordtype=3&coord=" + latitude + "," + longitude;
        } else {
            //定位失败
            Toasty.normal(getApplicationContext(), "定位失败", Toast.LENGTH_SHORT).show();
        }
        webView.loadUrl("file:///android_asset/map.html");
    }

    /**
     * 设置当webView网页加载完成时执行的逻辑
     */
    private class MapWebViewClient extends WebViewClient {
        /**
         * Runs after each page load and calls the page's reload function with the activity's url
         * field. MapActivity.this.url is needed because the url parameter would otherwise shadow
         * the field.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //定位到自己的位置
            view.loadUrl("javascript:reload('" + MapActivity.this.url + "')");
        }
    }

    /**
     * 实现BDAbstractLocationListener抽象类的位置更改监听器
     */
    public class MapLocationListener extends BDAbstractLocationListener {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取经纬度
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            //只在首次定位时加载地图
            if (isFirstIn) {
                // Only the first fix is used, but the client keeps running until onDestroy stops
                // it.
                onLocated(latitude, longitude);
                isFirstIn = false;
            }
        }
    }

}
