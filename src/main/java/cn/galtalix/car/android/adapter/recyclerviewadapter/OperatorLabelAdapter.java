/*
 * Shows operator rows whose checked state appears as a visible select icon and a theme-outlined
 * background.
 */
package cn.galtalix.car.android.adapter.recyclerviewadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.entity.OperatorEntity;

import java.util.List;

/**
 * 运营商标签
 */
public class OperatorLabelAdapter extends BaseRecyclerAdapter<OperatorEntity> {
    public OperatorLabelAdapter(Context context, List<OperatorEntity> data) {
        super(context, data, R.layout.item_operator_label);
    }

    @Override
    protected void bind(View view, OperatorEntity item) {
        ((TextView) view.findViewById(R.id.txt_Name)).setText(item.getROShortName());
        // Icon and background are both reset on each bind, so a recycled row does not keep another
        // operator's state.
        view.findViewById(R.id.imgSelectIcon).setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        view.setBackgroundResource(item.isChecked() ? R.drawable.layout_button_line_theme
                : R.drawable.layout_button_line_white);
    }
}
