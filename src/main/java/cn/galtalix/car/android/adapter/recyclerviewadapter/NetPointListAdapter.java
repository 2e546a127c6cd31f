/*
 * Fills a rental-point row with the name, the group and operator, the distance and the
 * available/total car count.
 */
package cn.galtalix.car.android.adapter.recyclerviewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.entity.RentalLocationListEntity;

import java.util.List;
import java.util.Locale;

/**
 * 租车网点列表
 */
public class NetPointListAdapter extends BaseRecyclerAdapter<RentalLocationListEntity> {
    public NetPointListAdapter(Context context, List<RentalLocationListEntity> data) {
        super(context, data, R.layout.item_net_point);
    }

    /**
     * Distance uses Locale.US, so 0.8412 shows as "0.84km" even where the default locale writes a
     * decimal comma.
     */
    @Override
    protected void bind(View view, RentalLocationListEntity item) {
        ((TextView) view.findViewById(R.id.txt_Name)).setText(item.getRLName());
        // An empty or null group reads as "单网点". For example, no group with operator "绿途" gives
        // "单网点 · 绿途".
        String group = TextUtils.isEmpty(item.getRLGroupShortName()) ? "单网点" : item.getRLGroupShortName();
        ((TextView) view.findViewById(R.id.txt_Group)).setText(group + " · " + item.getROShortName());
        ((TextView) view.findViewById(R.id.txt_Distance)).setText(
                String.format(Locale.US, "%.2fkm", item.getDistance()));
        ((TextView) view.findViewById(R.id.txt_CarNum)).setText(
                "可用车辆 " + item.getEVCNumber() + "/" + item.getEVCTotalNumber());
    }
}
