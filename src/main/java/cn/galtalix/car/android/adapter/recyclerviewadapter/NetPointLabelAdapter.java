/*
 * Shows group short-name labels whose text colour and outlined background switch between the theme
 * style and the plain style according to each entity's checked flag.
 */
package cn.galtalix.car.android.adapter.recyclerviewadapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.entity.GroupShortNameEntity;

import java.util.List;

/**
 * 网点集团简称标签
 */
public class NetPointLabelAdapter extends BaseRecyclerAdapter<GroupShortNameEntity> {
    public NetPointLabelAdapter(Context context, List<GroupShortNameEntity> data) {
        super(context, data, R.layout.item_net_point_label);
    }

    @Override
    protected void bind(View view, GroupShortNameEntity item) {
        TextView label = view.findViewById(R.id.btn_Label);
        label.setText(item.getGroupShortName());
        // Colour and background are both set on every bind; otherwise a recycled row would keep
        // the previous item's style.
        label.setTextColor(context.getResources().getColor(item.isChecked() ? R.color.theme_color
                : R.color.userprompt));
        label.setBackgroundResource(item.isChecked() ? R.drawable.layout_button_line_theme
                : R.drawable.layout_button_line_white);
    }
}
