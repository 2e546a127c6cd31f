package cn.galtalix.car.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galtalix.car.android.activity.NetPointDetailActivity;
import cn.galtalix.car.android.adapter.recyclerviewadapter.NetPointLabelAdapter;
import cn.galtalix.car.android.adapter.recyclerviewadapter.NetPointListAdapter;
import cn.galtalix.car.android.adapter.recyclerviewadapter.OperatorLabelAdapter;
import cn.galtalix.car.android.config.AppConfig;
import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.entity.ECVCarNumInfo;
import cn.galtalix.car.android.entity.GroupShortNameEntity;
import cn.galtalix.car.android.entity.OperatorEntity;
import cn.galtalix.car.android.entity.RentalLocationListEntity;
import cn.galtalix.car.android.net.NetPointApi;
import cn.galtalix.car.android.net.RequestCallback;
import cn.galtalix.car.android.utils.AppUtil;
import cn.galtalix.car.android.utils.CacheUtil;
import cn.galtalix.car.android.utils.MapUtil;
import cn.galtalix.car.android.utils.PrefsUtil;
import cn.galtalix.car.android.utils.ToastUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网点列表
 */
public class NetPointListView extends RelativeLayout implements View.OnClickListener {

    /**
     * Inflated with attachToRoot true, so the inflater returns this view itself;
     * rootView.findViewById and plain findViewById search the same tree.
     */
    private View rootView;
    private Context context;

    private RecyclerView netPointRecycler;//租车网点
    private LinearLayout contentLayout;//网点存在的布局
    private TextView promptText;//提示文本
    private LinearLayout noDataLayout;//没有网点的布局
    /**
     * Check marks for the sort options; selectSortOption hides all four and then shows one.
     */
    private ImageView overAllIcon, nearFarIcon, farNearIcon, carLabelIcon;
    private TextView overAllText, nearFarText, farNearText;
    private LinearLayout sortLayout;//排序的布局
    private TextView manyNetPointText, singleNetPointText;//网点范围的TextView
    private RelativeLayout filterLayout;//筛选的布局
    private TextView sortText;//排序按钮
    private ImageView sortIcon;//排序前面的图标
    private TextView filterText;//筛选按钮
    private ImageView filterIcon;//筛选前面的图标
    private RecyclerView netPointLabelRecycler;
    private RecyclerView operatorLabelRecycler;

    private NetPointListAdapter netPointAdapter;//租车网点适配器
    private NetPointLabelAdapter netPointLabelAdapter;//网点集团简称标签适配器
    private OperatorLabelAdapter operatorLabelAdapter;//运营商标签的适配器

    /**
     * Both menu types are final ints with constant initializers, which makes them constant
     * expressions; switchMenu relies on this to use them as case labels.
     */
    private final int menuSortType = 1;//菜单的类型 1是排序
    private final int menuFilterType = 2;//菜单的类型 2是筛选

    /**
     * Rebuilt on every setupNetPointAdapter call and handed to the group label adapter; label taps
     * change the checked flags on these same entities.
     */
    private List<GroupShortNameEntity> groupShortNames;//去重后的网点集团简称列表
    private List<OperatorEntity> operatorList;//运营商列表

    /**
     * Committed copies of the label selections, filled only by commitFilters; setupGroupLabels and
     * setupOperatorLabels restore the checked labels from them when the filter menu reopens.
     */
    private List<String> appliedGroupNames = new ArrayList<>();//点击确定按钮后保存的网点集团简称列表
    private List<String> appliedOperatorNames = new ArrayList<>();//点击确定按钮后保存的运营商简称列表
    /**
     * Committed multi/single flags; switchMenu copies them back into the live flags each time the
     * filter menu opens.
     */
    private boolean savedManyNetPoint = false; //是否点击了多网点
    private boolean savedSingleNetPoint = false;//是否点击了单网点

    /**
     * Live flag flipped by each tap; applyFilterQuery and filterNetPoints read this flag, not the
     * saved one.
     */
    private boolean manyNetPointChecked = false;//是否选中了多网点
    /**
     * True when the last city query returned at most one location; pull-to-refresh reloads only
     * when this is false and the list shows exactly one entry.
     */
    private boolean singleResult = true;//加载的网点不超过一个

    private boolean singleNetPointChecked = false;//是否选中了单网点
    //选中了网点简称label
    private List<String> selectedGroupNames = new ArrayList<>();
    //选中了运营商简称label
    private List<String> selectedOperatorNames = new ArrayList<>();
    //是否点击了筛选选项
    private boolean filterActive = false;
    /**
     * Only the two distance options set this; applyFilterQuery passes it as the Distance order
     * direction so that confirmed filters keep the chosen sort.
     */
    private boolean sortDescending = false;
    private TextView searchText;
    private ImageView clearIcon;
    /**
     * Handle to the temporary table; it is replaced in saveAndSort, openDb and the retry path of
     * applyFilterQuery.
     */
    private DbUtils dbUtils;
    /**
     * One callback serves both requests sent from loadNetPoints; the tag, cast to int in
     * onSuccess, tells the responses apart.
     */
    private RequestCallback netCallback = new RequestCallback() {
        @Override
        public boolean onStart(Object tag) {
            return false;
        }

        @Override
        public boolean onResponseError(Object tag, String code, String message) {
            // When AppUtil.isResponseOk accepts the code, the error is treated as handled and no
            // toast is shown; otherwise the server message is shown.
            if (AppUtil.isResponseOk(context, code, message)) {
                return true;
            }
            ToastUtil.show(context, message);
            return false;
        }

        @Override
        public boolean onFailure(Object tag, HttpException error, String msg) {
            ToastUtil.show(context, context.getString(R.string.please_checknet));
            return false;
        }

        @Override
        public boolean onSuccess(Object tag, Object result) {
            // The tag must be an Integer for this cast; a tag other than 99 or 15 is ignored.
            switch ((int) tag) {
                case 99://刷新运营商列表
                    // The list is refilled in place, and the label adapter is not told here; the
                    // new operators show up the next time setupOperatorLabels runs, which happens
                    // when the filter menu opens.
                    operatorList.clear();
                    operatorList.addAll((List<OperatorEntity>) result);
                    break;
                case 15:
                    // Merges car counts into the rows already on screen by RLID. For example, a
                    // count entry with RLID "A" and EVCNum "3" sets row A's available count to 3.
                    // Rows with no matching entry keep their old values, and every row stays in
                    // its current order.
                    List<ECVCarNumInfo> carNums = (List<ECVCarNumInfo>) result;
                    if (netPointAdapter != null) {
                        List<RentalLocationListEntity> rentalLocationLists = netPointAdapter.getData();
                        List<RentalLocationListEntity> newLists = new ArrayList<>();
                        for (RentalLocationListEntity e : rentalLocationLists) {
                            for (ECVCarNumInfo n : carNums) {
                                if (TextUtils.equals(n.getRLID(), e.getRLID())) {
                                    e.setEVCTotalNumber(n.getEVCTotalNum());
                                    // EVCNum must be decimal integer text for parseInt.
                                    e.setEVCNumber(Integer.parseInt(n.getEVCNum()));
                                }
                            }
                            newLists.add(e);
                        }
                        // The merged list is pushed back through setData so the counts are
                        // redrawn.
                        if (netPointAdapter != null)
                            netPointAdapter.setData(newLists);
                    }
                    break;
            }
            return false;
        }

        @Override
        public boolean onLoading(Object tag, long current, long count, boolean isUpLoading) {
            return false;
        }

        @Override
        public boolean onCancelled(Object tag) {
            return false;
        }
    };

    /**
     * All three constructors end in initView, so the view behaves the same whether it is built in
     * code or from XML.
     */
    public NetPointListView(Context context) {
        super(context);
        initView(context);
    }


    public NetPointListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NetPointListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_net_point_list, this,
                true);
        bindViews();
    }

    /**
     * Search field and clear icon supplied by the host screen; both are optional, and the
     * pull-to-refresh check and clearSearch skip their work while these are null.
     */
    public void setSearchViews(TextView textView, ImageView clearIcon) {
        this.searchText = textView;
        this.clearIcon = clearIcon;
    }

    /**
     * 设置自定义文本，从缓存读取
     */
    private void applyCustomTexts() {
        // Two cached strings override the single- and multi-location button texts only when they
        // are non-empty; otherwise the layout text stays. The cached values must be Strings for
        // the casts.
        String singleText = (String) CacheUtil.get(context, "ReturnAA");
        String manyText = (String) CacheUtil.get(context, "ReturnAB");
        if (!TextUtils.isEmpty(singleText)) {
            singleNetPointText.setText(singleText);
        }
        if (!TextUtils.isEmpty(manyText)) {
            manyNetPointText.setText(manyText);
        }
    }

    /**
     * 初始化组件
     */
    private void bindViews() {

        // The lists must exist before any menu code runs, because clearSelection may build the
        // label adapters over them.
        groupShortNames = new ArrayList<>();
        operatorList = new ArrayList<>();
        promptText = rootView.findViewById(R.id.txt_Prompt);

        overAllIcon = rootView.findViewById(R.id.img_OverAll);

        contentLayout = rootView.findViewById(R.id.ll_Linear);
        manyNetPointText = rootView.findViewById(R.id.txt_ManyNetPoint);
        singleNetPointText = rootView.findViewById(R.id.txt_SingleNetPoint);
        netPointRecycler = rootView.findViewById(R.id.recyclerView);
        // Locations form a vertical list; the group and operator labels below use three-column
        // grids.
        netPointRecycler.setLayoutManager(new LinearLayoutManager(context));
        netPointLabelRecycler = rootView.findViewById(R.id.btn_NetPointLabel);
        netPointLabelRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        operatorLabelRecycler = rootView.findViewById(R.id.btn_OperatorLabel);
        operatorLabelRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        // When operators are disabled, their header and grid are hidden, so selectedOperatorNames
        // stays empty and every query drops the operator clause.
        if (!AppConfig.operatorEnabled) {
            rootView.findViewById(R.id.btn_allOpearter).setVisibility(View.GONE);
            operatorLabelRecycler.setVisibility(View.GONE);
        }

        sortLayout = rootView.findViewById(R.id.ll_Sort);
        filterLayout = rootView.findViewById(R.id.ll_Filter);
        sortText = rootView.findViewById(R.id.txt_sort);
        sortIcon = rootView.findViewById(R.id.img_sort);
        filterText = rootView.findViewById(R.id.txt_filter);
        filterIcon = rootView.findViewById(R.id.img_filter);
        carLabelIcon = rootView.findViewById(R.id.img_CarLabel);
        farNearIcon = rootView.findViewById(R.id.img_FarNear);
        nearFarIcon = rootView.findViewById(R.id.img_NearFar);
        farNearText = rootView.findViewById(R.id.txtFarNear);

        overAllText = rootView.findViewById(R.id.txtOverAll);
        nearFarText = rootView.findViewById(R.id.txtNearFar);

        singleNetPointText.setOnClickListener(this);
        manyNetPointText.setOnClickListener(this);
        findViewById(R.id.ll_SortOnClick).setOnClickListener(this);
        // The area outside the menus shares the filter toggle, so a tap there flips the filter
        // menu's visibility.
        findViewById(R.id.space).setOnClickListener(this);
        findViewById(R.id.ll_FilterOnclick).setOnClickListener(this);
        findViewById(R.id.ll_OverAll).setOnClickListener(this);
        findViewById(R.id.ll_NearFar).setOnClickListener(this);
        findViewById(R.id.ll_FarNear).setOnClickListener(this);
        findViewById(R.id.ll_Label).setOnClickListener(this);
        findViewById(R.id.txt_Other).setOnClickListener(this);
        findViewById(R.id.btn_Reset).setOnClickListener(this);
        findViewById(R.id.btn_Confirm).setOnClickListener(this);

        final RefreshLayout refreshLayout = rootView.findViewById(R.id.mRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when the search box is empty, more than one location was loaded,
                // exactly one is shown and no filter is confirmed. The spinner is stopped in every
                // case.
                if (searchText != null) {
                    if (TextUtils.isEmpty(searchText.getText().toString())) {
                        //只有一个网点的时候才有效
                        if (!singleResult && netPointAdapter.getData().size() == 1) {
                            if (!filterActive)
                                refreshList();
                        }
                    }
                }

                refreshLayout.setRefreshing(false);
            }
        });
        noDataLayout = rootView.findViewById(R.id.ll_nodata);
        // Setting a listener, even a null one, makes the empty-state view clickable, so touches on
        // it are consumed and do not reach the views underneath.
        noDataLayout.setOnClickListener(null);
    }

    /**
     * Clears live label and flag selections, closes both menus and returns both headers to the
     * normal color; the applied and saved fields are left as they are.
     */
    private void resetMenuState() {
        resetFilters();
        sortLayout.setVisibility(View.GONE);
        //重置排序字体和图标的颜色
        sortText.setTextColor(getResources().getColor(R.color.userziti));
        sortIcon.setImageResource(R.mipmap.a_cb_filter_normal);
        //重置筛选字体和图标的颜色
        filterLayout.setVisibility(View.GONE);
        filterText.setTextColor(getResources().getColor(R.color.userziti));
        filterIcon.setImageResource(R.mipmap.a_cb_filter_normal);
    }

    /**
     * 更新网点列表
     */
    public void refreshList() {
        //清空网点简称列表
        appliedGroupNames.clear();
        //清空运营商简称列表
        appliedOperatorNames.clear();
        //清空单网点的标志
        savedSingleNetPoint = false;
        //清空多网点的标志
        savedManyNetPoint = false;
        //清空筛选选项标志
        filterActive = false;

        sortText.setText("综合排序");

        selectSortOption(overAllIcon, overAllText);
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取缓存的城市编码
                if (TextUtils.isEmpty(AppUtil.cityCode)) {
                    SharedPreferences sharedPrefs = PrefsUtil.getSharedPrefs(context);
                    AppUtil.cityCode = sharedPrefs.getString("CityCode", "");
                }
                loadNetPoints(MapUtil.cityKey(AppUtil.cityCode));
            }
        }, 100);
        applyCustomTexts();
    }


    /**
     * 处理数据更新通知
     */
    public void updateList(List<RentalLocationListEntity> rentalLocationListEntities) {
        //清空网点简称列表
        appliedGroupNames.clear();
        //清空运营商简称列表
        appliedOperatorNames.clear();
        resetFilters();
        commitFilters();
        //清空筛选选项标志

        filterActive = false;

        sortText.setText("综合排序");
        selectSortOption(overAllIcon, overAllText);
        saveAndSort(rentalLocationListEntities);
        applyCustomTexts();
        // The content is shown and the empty state hidden even when the supplied list is empty.
        noDataLayout.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
    }

    /**
     * 加载网点列表
     */
    private void loadNetPoints(String cityKey) {

        // While either AppUtil flag is set, the same city key is retried every second with no
        // retry limit.
        if (AppUtil.dataLoading || AppUtil.dataSyncing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNetPoints(cityKey);
                }
            }, 1000);
        } else {
            //加载数据成功
            List<RentalLocationListEntity> queried = AppUtil.queryNetPoints(context, cityKey);
            // Computed before the emptiness check, so an empty result also counts as a single
            // result.
            singleResult = queried.size() <= 1;
            if (queried.isEmpty()) {
                noDataLayout.setVisibility(VISIBLE);
                contentLayout.setVisibility(GONE);
            } else {
                noDataLayout.setVisibility(GONE);
                contentLayout.setVisibility(VISIBLE);
                saveAndSort(queried);
            }
            // Both network requests go out even when the local query was empty; their results
            // arrive in netCallback.onSuccess.
            NetPointApi.loadNetPointList(context, AppUtil.cityCode, "", netCallback);
            NetPointApi.loadCarNums(context, netCallback);
        }
    }

    /**
     * Fills in the available car count and distance on each row, writes the rows to the temporary
     * table and reads them back sorted. Every later sort and filter queries this table.
     */
    private void saveAndSort(List<RentalLocationListEntity> queried) {
        dbUtils = DbUtils.create(context, "TempDataDB");
        // Parses evcNumJson into a map from RLID to count text. Gson returns null for empty JSON,
        // which is why the isEmpty check below guards each maps.get.
        Map<String, String> maps = new Gson().fromJson(AppUtil.evcNumJson, Map.class);
        for (RentalLocationListEntity d : queried) {
            // A location with no JSON or no entry for its RLID gets 0 available cars; the entry's
            // text must parse as an int.
            int avCarsNum = 0;
            if (!TextUtils.isEmpty(AppUtil.evcNumJson)) {
                if (!TextUtils.isEmpty(maps.get(d.getRLID())))
                    avCarsNum = Integer.parseInt(maps.get(d.getRLID()));
            }
            d.setEVCNumber(avCarsNum);
            // The distance from the current position to the AMap coordinates comes back as text
            // and is stored as a float, so the database can order rows by it numerically.
            d.setDistance(Float.parseFloat(MapUtil.calculateDistance(AppUtil.currentLatitude, AppUtil
                    .currentLongitude, d.getLatitude_AMap(), d.getLongitude_AMap())));//距离转为float类型存入数据库
        }
        List<RentalLocationListEntity> sortedNetPoints = null;
        //从小到大排列
        try {
            // Dropping the table before saveAll means it holds exactly this batch, with no rows
            // left from an earlier load.
            dbUtils.dropTable(RentalLocationListEntity.class);
            dbUtils.saveAll(queried);
            // The caller's list is emptied here, so callers must not reuse it afterwards; the
            // displayed rows are the ones read back from the table.
            queried.clear();
            sortedNetPoints = dbUtils.findAll(Selector.from(RentalLocationListEntity.class)
                    .orderBy("Distance"));
        } catch (DbException e) {
            Log.i("TAP", "计算距离是出现异常： " + e.toString());
            e.printStackTrace();
            // When a database step fails, sortedNetPoints falls back to queried, which is
            // unsorted and may already be empty if the failure came after the clear.
            sortedNetPoints = queried;
        }
        if (sortedNetPoints == null) {
            sortedNetPoints = new ArrayList<>();
        }
        // A null result from findAll becomes an empty list, so the adapter always receives a list.
        setupNetPointAdapter(sortedNetPoints);
    }

    /**
     * 清除搜索框内容
     */
    private void clearSearch() {
        // Does nothing when the search views are unset or the box is already empty; otherwise it
        // empties the box and hides the clear icon.
        if (searchText == null || clearIcon == null) {
            return;
        }
        if (searchText.getText().toString().length() == 0) {
            return;
        }
        searchText.setText("");
        if (clearIcon.getVisibility() == View.VISIBLE) {
            clearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置网点Adapter
     */
    private void setupNetPointAdapter(List<RentalLocationListEntity> queried) {
        //清空集团简称列表
        groupShortNames.clear();

        // Group labels are collected in first-seen order from the distance-sorted rows, one per
        // non-empty name. For example, rows B(1 km), A(2 km), B(3 km) give the labels B then A,
        // both unchecked.
        if (queried == null) {
            queried = new ArrayList<>();
        }
        //收集网点集团简称并去重
        List<String> names = new ArrayList<>();
        for (RentalLocationListEntity b : queried) {
            if (!TextUtils.isEmpty(b.getRLGroupShortName())) {
                if (!names.contains(b.getRLGroupShortName())) {
                    names.add(b.getRLGroupShortName());
                    groupShortNames.add(new GroupShortNameEntity(b.getRLGroupShortName(), false));
                }
            }
        }
        // The adapter is created once and reused; later calls only swap its data.
        if (netPointAdapter == null) {
            netPointAdapter = new NetPointListAdapter(context, queried);
            netPointRecycler.setAdapter(netPointAdapter);
        } else {
            netPointAdapter.setData(queried);
        }
        // The click looks the row up in the adapter's current data, so after any resort it opens
        // the location that is shown at that position; the row is sent to the detail screen as
        // JSON.
        netPointAdapter.setOnItemClickListener(new NetPointListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                RentalLocationListEntity bean = netPointAdapter.getData().get(position);
                Intent intent = new Intent(context, NetPointDetailActivity.class);
                intent.putExtra("NetPointInfo", new Gson().toJson(bean));
                AppUtil.startActivity(context, intent);
            }
        });
        // New data always starts with no live selection and both menus closed.
        resetMenuState();
    }

    /**
     * 设置网点集团简称，筛选界面
     */
    private void setupGroupLabels() {
        // The first call builds the adapter over groupShortNames. Later calls restore checked
        // labels from the applied list, which discards unconfirmed taps. For example, with [A]
        // confirmed, tapping B and closing the menu leaves [A] on reopen. When nothing was
        // applied, switchMenu clears the labels afterwards.
        if (netPointLabelAdapter == null) {
            netPointLabelAdapter = new NetPointLabelAdapter(context, groupShortNames);
            netPointLabelRecycler.setAdapter(netPointLabelAdapter);
        } else {
            // Checked states are restored only when there are applied names.
            if (appliedGroupNames.size() != 0) {
                selectedGroupNames.clear();
                selectedGroupNames.addAll(appliedGroupNames);
                for (GroupShortNameEntity gn : groupShortNames) {
                    gn.setChecked(appliedGroupNames.contains(gn.getGroupShortName()));
                }
            }

            netPointLabelAdapter.setData(groupShortNames);
        }
        // Labels are matched by their shown text, not by position; the entity's flag,
        // selectedGroupNames and the label style are changed together.
        netPointLabelAdapter.setOnItemClickListener(new NetPointLabelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TextView txt_Label = view.findViewById(R.id.btn_Label);
                // Only the group with the tapped name toggles.
                for (GroupShortNameEntity groupShortName : groupShortNames) {
                    String shortName = txt_Label.getText().toString();
                    if (!TextUtils.isEmpty(groupShortName.getGroupShortName())) {
                        if (groupShortName.getGroupShortName().equals(shortName)) {
                            toggleLabelStyle(txt_Label);

                            if (groupShortName.isChecked()) {
                                groupShortName.setChecked(false);
                                selectedGroupNames.remove(groupShortName.getGroupShortName());
                            } else {
                                groupShortName.setChecked(true);
                                selectedGroupNames.add(groupShortName.getGroupShortName());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置运营商的简称
     */
    private void setupOperatorLabels() {
        // Works like setupGroupLabels, for operators; the tap handler sets the style directly from
        // the checked flag.
        if (operatorLabelAdapter == null) {
            operatorLabelAdapter = new OperatorLabelAdapter(context, operatorList);
            operatorLabelRecycler.setAdapter(operatorLabelAdapter);
        } else {
            if (appliedOperatorNames.size() != 0) {
                selectedOperatorNames.clear();
                selectedOperatorNames.addAll(appliedOperatorNames);
                for (OperatorEntity ro : operatorList) {
                    ro.setChecked(appliedOperatorNames.contains(ro.getROShortName()));
                }
            }

            operatorLabelAdapter.setData(operatorList);

        }
        operatorLabelAdapter.setOnItemClickListener(new OperatorLabelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TextView txt_Label = view.findViewById(R.id.txt_Name);
                ImageView imageView = view.findViewById(R.id.imgSelectIcon);
                RelativeLayout layout = view.findViewById(R.id.ll_operator);
                for (OperatorEntity roShortName : operatorList) {
                    String shortName = txt_Label.getText().toString();
                    if (!TextUtils.isEmpty(roShortName.getROShortName())) {
                        if (roShortName.getROShortName().equals(shortName)) {
                            if (roShortName.isChecked()) {

                                layout.setBackgroundResource(R.drawable.layout_button_line_white);
                                imageView.setVisibility(View.GONE);

                                roShortName.setChecked(false);
                                selectedOperatorNames.remove(roShortName.getROShortName());
                            } else {
                                imageView.setVisibility(VISIBLE);
                                layout.setBackgroundResource(R.drawable.layout_button_line_theme);
                                roShortName.setChecked(true);
                                selectedOperatorNames.add(roShortName.getROShortName());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_OverAll://综合排序
                // The overall and near-to-far options run the same ascending query; overall leaves
                // the sort header unhighlighted, and near-to-far highlights it.
                sortDescending = false;
                sortByDistanceAsc();//升序排列
                selectSortOption(overAllIcon, overAllText);
                // Selecting an option toggles the sort menu, which is open at that moment, so the
                // menu closes.
                switchMenu(menuSortType);
                setSortLabel("综合排序", false);
                break;

            case R.id.ll_FilterOnclick://筛选
            case R.id.space://点击布局界面之外的区域，关闭菜单
                switchMenu(menuFilterType);
                break;
            case R.id.ll_SortOnClick://排序
                switchMenu(menuSortType);
                break;
            case R.id.ll_FarNear://由远到近
                sortDescending = true;
                sortByDistanceDesc();//降序排列
                selectSortOption(farNearIcon, farNearText);
                switchMenu(menuSortType);
                setSortLabel("由远到近", true);
                break;
            case R.id.ll_NearFar://由近到远
                sortDescending = false;
                sortByDistanceAsc();//升序排列
                selectSortOption(nearFarIcon, nearFarText);
                switchMenu(menuSortType);
                setSortLabel("由近到远", true);
                break;
            case R.id.ll_Label:
                // Grouping keeps sortDescending and the sort header text unchanged; only the check
                // mark moves, and the highlight falls back to overall when no icon is passed.
                groupByGroupName();
                selectSortOption(carLabelIcon, null);
                switchMenu(menuSortType);
                break;

            case R.id.txt_ManyNetPoint://是否点击了多网点
                // Only the live flag and the button style change; the choice is committed on
                // Confirm.
                manyNetPointChecked = !manyNetPointChecked;
                toggleLabelStyle(manyNetPointText);
                break;
            case R.id.txt_SingleNetPoint://是否点击了一个网点
                singleNetPointChecked = !singleNetPointChecked;
                toggleLabelStyle(singleNetPointText);
                break;

            case R.id.btn_Reset://是否点击了重置按钮
                // Clears the live selections only; the menu stays open, and the applied filters
                // remain until Confirm.
                resetFilters();
                break;
            case R.id.btn_Confirm://是否点击了确定按钮
                // updateFilterActive runs first so the search text is cleared. The query then uses
                // the live selections, commitFilters saves them, and closing the menu with
                // filterActive set keeps the header highlighted.
                updateFilterActive();//更新筛选选项的标志
                applyFilterQuery();//根据筛选选项刷新列表
                commitFilters();
                switchMenu(menuFilterType);
                break;
            case R.id.txt_Other:

                switchMenu(menuSortType);
                break;

        }
    }

    /**
     * Sets the sort header text, and colors the header and its icon with the theme color when
     * highlight is true or the normal color otherwise.
     */
    private void setSortLabel(String label, boolean highlight) {
        sortText.setText(label);
        if (highlight) {
            sortText.setTextColor(getResources().getColor(R.color.theme_color));
            sortIcon.setImageResource(R.mipmap.a_cb_filter_selected);
        } else {
            sortText.setTextColor(getResources().getColor(R.color.userziti));
            sortIcon.setImageResource(R.mipmap.a_cb_filter_normal);
        }
    }

    /**
     * The text color is the selection state: theme color means selected, so each call flips the
     * label to the other style. The boolean flags must change alongside it to stay in step.
     */
    private void toggleLabelStyle(TextView txt_Label) {
        if (txt_Label.getCurrentTextColor() == context.getResources().getColor
                (R.color.theme_color)) {
            txt_Label.setTextColor(context.getResources().getColor(R.color.userprompt));
            txt_Label.setBackgroundResource(R.drawable.layout_button_line_white);
        } else {
            txt_Label.setTextColor(context.getResources().getColor(R.color.theme_color));
            txt_Label.setBackgroundResource(R.drawable.layout_button_line_theme);
        }
    }

    /**
     * Makes the live selections the committed ones; the lists are copied rather than shared, so
     * later taps do not change what was applied.
     */
    private void commitFilters() {
        appliedGroupNames.clear();
        appliedOperatorNames.clear();
        appliedGroupNames.addAll(selectedGroupNames);
        appliedOperatorNames.addAll(selectedOperatorNames);
        savedManyNetPoint = manyNetPointChecked;
        savedSingleNetPoint = singleNetPointChecked;
    }

    /**
     * 升序排列
     */
    private void sortByDistanceAsc() {
        List<RentalLocationListEntity> netPoints = null;
        try {
            if ((selectedGroupNames.size() != 0) && (selectedOperatorNames.size() != 0)) {
                netPoints = dbUtils.findAll(

                        Selector.from(RentalLocationListEntity.class).orderBy("Distance")
                                .where("RLGroupShortName", "IN", selectedGroupNames).and
                                ("ROShortName",
                                        "IN", selectedOperatorNames)


                );

            } else if (selectedGroupNames.size() != 0) {
                netPoints = dbUtils.findAll(

                        Selector.from(RentalLocationListEntity.class).orderBy("Distance")
                                .where("RLGroupShortName", "IN", selectedGroupNames)
                );

            } else if (selectedOperatorNames.size() != 0) {
                netPoints = dbUtils.findAll(

                        Selector.from(RentalLocationListEntity.class).orderBy("Distance")
                                .where("ROShortName", "IN", selectedOperatorNames)
                );

            } else {
                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).orderBy("Distance")
                );
            }


            //按照单网点/多网点来筛选网点列表
            if (netPoints != null) {
                filterNetPoints(netPoints);
            }

        } catch (DbException e) {
            Log.i("TAP", "排序： " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 按照单网点/多网点来筛选网点列表，并通知Adapter更新数据
     */
    private void filterNetPoints(List<RentalLocationListEntity> netPoints) {
        List<RentalLocationListEntity> filtered = new ArrayList<>();
        if (manyNetPointChecked && !singleNetPointChecked) {
            for (RentalLocationListEntity bean : netPoints) {
                if (!TextUtils.isEmpty(bean.getRLGroupShortName())) {
                    filtered.add(bean);
                }
            }
        }
        if (!manyNetPointChecked && singleNetPointChecked) {
            for (RentalLocationListEntity bean : netPoints) {
                if (TextUtils.isEmpty(bean.getRLGroupShortName())) {
                    filtered.add(bean);
                }
            }
        }
        if (filtered.isEmpty()) {
            filtered.addAll(netPoints);
        }

        // An empty query result leaves the adapter's current rows in place.
        if (netPointAdapter != null && !filtered.isEmpty()) {
            netPointAdapter.setData(filtered);
        }
    }


    /**
     * 降序排列
     */
    private void sortByDistanceDesc() {
        List<RentalLocationListEntity> netPoints = null;
        try {
            if ((selectedGroupNames.size() != 0) && (selectedOperatorNames.size() != 0)) {
                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).orderBy("Distance", true)
                                .where("RLGroupShortName", "IN", selectedGroupNames).and
                                ("ROShortName",
                                        "IN", selectedOperatorNames)


                );

            } else if (selectedGroupNames.size() != 0) {
                netPoints = dbUtils.findAll(

                        Selector.from(RentalLocationListEntity.class).orderBy("Distance", true)
                                .where("RLGroupShortName", "IN", selectedGroupNames)
                );

            } else if (selectedOperatorNames.size() != 0) {
                netPoints = dbUtils.findAll(

                        Selector.from(RentalLocationListEntity.class).orderBy("Distance", true)
                                .where("ROShortName", "IN", selectedOperatorNames)
                );

            } else {


                netPoints = dbUtils.findAll(Selector.from(RentalLocationListEntity.class).orderBy
                        ("Distance", true));
            }


            //按照单网点/多网点来筛选网点列表
            filterNetPoints(netPoints);

        } catch (DbException e) {
            Log.i("TAP", "排序1： " + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * 按网点集团简称刷新网点列表
     */
    private void groupByGroupName() {
        List<DbModel> dbModels = null;
        List<RentalLocationListEntity> netPoints = null;
        try {
            if ((selectedGroupNames.size() != 0) && (selectedOperatorNames.size() != 0)) {
                dbModels = dbUtils.findDbModelAll(

                        DbModelSelector.from(RentalLocationListEntity.class).where
                                ("RLGroupShortName", "IN", selectedGroupNames).and("ROShortName",
                                "IN", selectedOperatorNames)
                                .groupBy("RLGroupShortName"));

                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).where("RLGroupShortName",
                                "IN", selectedGroupNames).and("ROShortName", "IN",
                                selectedOperatorNames)
                );

            } else if (selectedGroupNames.size() != 0) {
                dbModels = dbUtils.findDbModelAll(

                        DbModelSelector.from(RentalLocationListEntity.class).where
                                ("RLGroupShortName", "IN", selectedGroupNames)
                                .groupBy("RLGroupShortName"));

                netPoints = dbUtils.findAll(

                        Selector.from(RentalLocationListEntity.class)
                                .where("RLGroupShortName", "IN", selectedGroupNames)
                );
            } else if (selectedOperatorNames.size() != 0) {
                dbModels = dbUtils.findDbModelAll(
                        DbModelSelector.from(RentalLocationListEntity.class).where("ROShortName",
                                "IN", selectedOperatorNames)
                                .groupBy("RLGroupShortName"));

                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).where("ROShortName", "IN",
                                selectedOperatorNames)
                );

            } else {


                dbModels = dbUtils.findDbModelAll(DbModelSelector.from(RentalLocationListEntity
                        .class).groupBy("RLGroupShortName"));


                netPoints = dbUtils.findAll(Selector.from(RentalLocationListEntity.class));

            }
            List<RentalLocationListEntity> rentalLocationListEntities = new ArrayList<>();
            // Each group name scans all rows, so the work grows with the number of groups times
            // the number of rows.
            for (DbModel model : dbModels) {
                String modelString = model.getString("RLGroupShortName");

                for (RentalLocationListEntity rls : netPoints) {
                    if (!TextUtils.isEmpty(modelString) && !TextUtils.isEmpty(rls
                            .getRLGroupShortName())) {
                        if (rls.getRLGroupShortName().equals(modelString)) {
                            rentalLocationListEntities.add(rls);
                        }
                    }
                }
            }

            // Rows without a group are never matched above, so this pass adds them once at the
            // end.
            for (RentalLocationListEntity rls : netPoints) {
                if (TextUtils.isEmpty(rls.getRLGroupShortName())) {
                    rentalLocationListEntities.add(rls);
                }
            }

            if (netPointAdapter != null)
                netPointAdapter.setData(rentalLocationListEntities);
        } catch (DbException e) {
            Log.i("TAP", "刷新网点列表1： " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 重置筛选选项
     */
    private void resetFilters() {
        // "Opearter" clears the operator labels, and any other string clears the group labels;
        // resetFlags then clears both live flags and their button styles.
        clearSelection("Opearter");
        clearSelection("ReturnCarLabel");
        resetFlags();
    }

    //重置筛选选项的标志
    private void resetFlags() {
        manyNetPointChecked = false;
        singleNetPointChecked = false;
        setFlagButtonStyles(false, false);
    }

    /**
     * Sets each button's style from its argument only; the live flags are set separately by the
     * callers.
     */
    private void setFlagButtonStyles(boolean many, boolean single) {
        if (many) {
            manyNetPointText.setTextColor(context.getResources().getColor(R.color.theme_color));
            manyNetPointText.setBackgroundResource(R.drawable.layout_button_line_theme);
        } else {
            manyNetPointText.setTextColor(context.getResources().getColor(R.color.userprompt));
            manyNetPointText.setBackgroundResource(R.drawable.layout_button_line_white);
        }

        if (single) {
            singleNetPointText.setTextColor(context.getResources().getColor(R.color.theme_color));
            singleNetPointText.setBackgroundResource(R.drawable.layout_button_line_theme);
        } else {
            singleNetPointText.setTextColor(context.getResources().getColor(R.color.userprompt));
            singleNetPointText.setBackgroundResource(R.drawable.layout_button_line_white);
        }
    }


    /**
     * Each call toggles the given menu, and opening one menu closes the other.
     */
    private void switchMenu(int menuType) {
        switch (menuType) {
            case menuSortType://显示或关掉排序的布局
                if (sortLayout.getVisibility() == VISIBLE) {
                    sortLayout.setVisibility(GONE);

                } else {
                    sortLayout.setVisibility(VISIBLE);
                    filterLayout.setVisibility(GONE);
                    // The filter header returns to the normal color only when no filter is
                    // confirmed.
                    if (!filterActive) {
                        filterText.setTextColor(getResources().getColor(R.color.userziti));
                        filterIcon.setImageResource(R.mipmap.a_cb_filter_normal);
                    }

                }
                break;
            case menuFilterType://显示或关闭筛选的布局
                if (filterLayout.getVisibility() == VISIBLE) {
                    filterLayout.setVisibility(GONE);
                    if (!filterActive) {
                        filterText.setTextColor(getResources().getColor(R.color.userziti));
                        filterIcon.setImageResource(R.mipmap.a_cb_filter_normal);
                    }
                } else {
                    filterText.setTextColor(getResources().getColor(R.color.theme_color));
                    filterIcon.setImageResource(R.mipmap.a_cb_filter_selected);
                    sortLayout.setVisibility(GONE);
                    filterLayout.setVisibility(VISIBLE);

                    // Opening the filter menu rebuilds both label grids from the applied lists.
                    // When nothing was applied, all labels are cleared. The live flags are then
                    // always reset to the saved ones, which discards unconfirmed flag taps.
                    setupGroupLabels();
                    setupOperatorLabels();


                    if ((appliedGroupNames.size() == 0) && (appliedOperatorNames.size() == 0)) {
                        resetFilters();
                    }
                    setFlagButtonStyles(savedManyNetPoint, savedSingleNetPoint);
                    manyNetPointChecked = savedManyNetPoint;
                    singleNetPointChecked = savedSingleNetPoint;
                }
                break;
        }
    }

    /**
     * 刷新网点列表
     */
    private void applyFilterQuery() {
        List<RentalLocationListEntity> netPoints = null;
        try {
            noDataLayout.setVisibility(GONE);
            if ((selectedOperatorNames.size() != 0) && (selectedGroupNames.size() != 0)) {
                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).orderBy("Distance",
                                sortDescending).where
                                ("RLGroupShortName", "IN", selectedGroupNames).and("ROShortName",
                                "IN", selectedOperatorNames)

                );
            } else if (selectedOperatorNames.size() != 0) {
                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).orderBy("Distance",
                                sortDescending).where
                                ("ROShortName", "IN", selectedOperatorNames)

                );
            } else if (selectedGroupNames.size() != 0) {
                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).orderBy("Distance",
                                sortDescending).where
                                ("RLGroupShortName", "IN", selectedGroupNames)

                );
            } else {
                netPoints = dbUtils.findAll(
                        Selector.from(RentalLocationListEntity.class).orderBy("Distance",
                                sortDescending)

                );
            }

            // The no-data view appears over the content, and contentLayout itself is left visible.
            if (netPoints.size() == 0) {
                promptText.setText("没有找到符合您筛选条件的网点");
                noDataLayout.setVisibility(VISIBLE);
                if (netPointAdapter != null)
                    netPointAdapter.setData(netPoints);
            } else {

                List<RentalLocationListEntity> filtered = new ArrayList<>();
                if (!singleNetPointChecked && manyNetPointChecked) {

                    for (RentalLocationListEntity c : netPoints) {
                        if (!TextUtils.isEmpty(c.getRLGroupShortName())) {
                            filtered.add(c);
                        }
                    }
                } else {
                    if (singleNetPointChecked && !manyNetPointChecked) {


                        for (RentalLocationListEntity c : netPoints) {
                            if (TextUtils.isEmpty(c.getRLGroupShortName())) {
                                filtered.add(c);
                            }
                        }
                    } else {
                        filtered.addAll(netPoints);
                    }
                }

                if (filtered.size() == 0) {
                    promptText.setText("没有找到符合您筛选条件的网点");
                    noDataLayout.setVisibility(VISIBLE);
                    if (netPointAdapter != null)
                        netPointAdapter.setData(filtered);
                } else {
                    if (netPointAdapter != null)
                        netPointAdapter.setData(filtered
                        );
                }

            }

        } catch (Exception e) {
            Log.i("TAP", "出现异常了：" + e.toString());
            // An exception whose text contains "re-open" re-creates the database handle and runs
            // the whole query again; other exceptions are only logged.
            if (e.toString().contains("re-open")) {
                dbUtils = DbUtils.create(context, "TempDataDB");
                applyFilterQuery();
                Log.i("TAP", "捕获的异常已处理");
            }

            e.printStackTrace();
        }
    }

    /**
     * 根据筛选条件更新全局的过滤标志
     */
    private void updateFilterActive() {
        // Any label or flag selection counts as an active filter; unchecking everything and
        // confirming turns it off.
        filterActive = selectedOperatorNames.size() != 0 || selectedGroupNames.size() != 0 ||
                manyNetPointChecked || singleNetPointChecked;
        //触发过滤时清除搜索词
        if (filterActive) {
            // Only the search text is cleared; the list is not reloaded, so the confirmed filter
            // stays.
            clearSearch();
        }
    }

    //选中分类选项
    private void selectSortOption(ImageView checkedIcon, TextView checkedText) {

        nearFarIcon.setVisibility(INVISIBLE);
        carLabelIcon.setVisibility(INVISIBLE);
        farNearIcon.setVisibility(INVISIBLE);
        overAllIcon.setVisibility(INVISIBLE);

        overAllText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        farNearText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        nearFarText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        if (checkedIcon != null) {
            checkedIcon.setVisibility(VISIBLE);
            if (checkedText != null) {
                checkedText.setTextColor(context.getResources().getColor(R.color.theme_color));
            }
        } else {
            overAllIcon.setVisibility(VISIBLE);
            overAllText.setTextColor(context.getResources().getColor(R.color.theme_color));
        }
    }


    //清除所选类型的筛选选项
    private void clearSelection(String labelType) {
        // Clears the checked flags, pushes the cleared list into the label adapter (building the
        // adapter if it does not exist yet) and empties the live selection list for that label
        // type.
        if ("Opearter".equals(labelType)) {
            for (OperatorEntity operator : operatorList) {
                operator.setChecked(false);
            }
            if (operatorLabelAdapter == null) {
                setupOperatorLabels();
            } else {
                operatorLabelAdapter.setData(operatorList);
            }
            selectedOperatorNames.clear();
        } else {
            for (GroupShortNameEntity group : groupShortNames) {
                group.setChecked(false);
            }
            if (netPointLabelAdapter == null) {
                setupGroupLabels();
            } else {
                netPointLabelAdapter.setData(groupShortNames);
            }
            selectedGroupNames.clear();
        }
    }

    /**
     * closeDb and openDb are for the host's lifecycle; after closeDb, every sort and filter query
     * needs openDb or a new saveAndSort first.
     */
    public void closeDb() {

        if (dbUtils != null)
            dbUtils.close();
    }

    public void openDb() {
        // Opens the same temporary database that saveAndSort writes, so the table from the last
        // load can be queried again.
        dbUtils = DbUtils.create(context, "TempDataDB");
    }
}
