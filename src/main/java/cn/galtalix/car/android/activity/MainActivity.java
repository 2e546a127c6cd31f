/*
 * Builds the home screen around a NetPointListView. It hands the search box and its clear icon to
 * that view, stores the device's last known position in AppUtil, and asks the view to refresh its
 * list. A receiver registered here reloads the cached points for AppUtil.cityCode into the view
 * whenever NetPointApi announces new data. The view's database is opened in onResume and closed in
 * onPause. The receiver stays registered from onCreate to onDestroy.
 */
package cn.galtalix.car.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.net.NetPointApi;
import cn.galtalix.car.android.utils.AppUtil;
import cn.galtalix.car.android.utils.MapUtil;
import cn.galtalix.car.android.view.NetPointListView;

/**
 * 首页：搜索框和网点列表
 */
public class MainActivity extends Activity {
    /**
     * Assigned in onCreate before the receiver is registered, so onReceive never finds it null.
     */
    private NetPointListView netPointListView;
    //网点数据更新通知
    private final BroadcastReceiver netPointsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is read from the cache, not from the intent. If AppUtil.cityCode is still
            // null, the key becomes "NetPoints_null" and an empty list is shown unless something
            // is cached under that key.
            netPointListView.updateList(AppUtil.queryNetPoints(MainActivity.this,
                    MapUtil.cityKey(AppUtil.cityCode)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        netPointListView = findViewById(R.id.netPointListView);
        final EditText searchText = findViewById(R.id.edt_Search);
        final ImageView clearIcon = findViewById(R.id.img_Clear);
        netPointListView.setSearchViews(searchText, clearIcon);
        //有输入时显示清除图标
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the icon. Tapping the icon sets empty text, which runs this
                // watcher again and hides it.
                clearIcon.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        // Runs before the refresh, so AppUtil already holds the coordinates when the list is first
        // loaded.
        readLocation();
        // Registered before refreshList so a change broadcast caused by that refresh is not
        // missed. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which matches
        // the package NetPointApi sets on its intent.
        registerReceiver(netPointsReceiver, new IntentFilter(NetPointApi.ACTION_NET_POINTS_CHANGED),
                RECEIVER_NOT_EXPORTED);
        netPointListView.refreshList();
    }

    /**
     * 有定位权限时读取设备最后的位置
     */
    private void readLocation() {
        // Without fine-location permission, the AppUtil coordinates keep their previous values
        // (0.0 until first set).
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only enabled providers are asked. The first provider with a cached location wins and the
        // rest are skipped; if none has one, the coordinates stay unchanged.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                AppUtil.currentLatitude = location.getLatitude();
                AppUtil.currentLongitude = location.getLongitude();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        netPointListView.openDb();
    }

    @Override
    protected void onPause() {
        // Closed before super.onPause, mirroring openDb after super.onResume, so the database is
        // open only between resume and pause.
        netPointListView.closeDb();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(netPointsReceiver);
        super.onDestroy();
    }
}
