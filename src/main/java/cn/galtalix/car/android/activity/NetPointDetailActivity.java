/*
 * Shows one rental point as a block of text. The point arrives as Gson JSON in the "NetPointInfo"
 * extra; its name becomes the title, and name, address, group, operator, distance and car counts
 * are joined into one multi-line string.
 */
package cn.galtalix.car.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.entity.RentalLocationListEntity;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * 网点详情
 */
public class NetPointDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_point_detail);
        // The extra must hold JSON of a RentalLocationListEntity, with its field names as keys.
        RentalLocationListEntity point = new Gson().fromJson(getIntent().getStringExtra("NetPointInfo"),
                RentalLocationListEntity.class);
        // Distance is formatted with Locale.US, so 0.8412 always shows as "距离：0.84km" with a dot.
        setTitle(point.getRLName());
        ((TextView) findViewById(R.id.txt_Detail)).setText(point.getRLName()
                + "\n地址：" + point.getRLAddress()
                + "\n集团：" + point.getRLGroupShortName()
                + "\n运营商：" + point.getROShortName()
                + String.format(Locale.US, "\n距离：%.2fkm", point.getDistance())
                + "\n可用车辆：" + point.getEVCNumber() + "/" + point.getEVCTotalNumber());
    }
}
