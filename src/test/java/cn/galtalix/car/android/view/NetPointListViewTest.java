/*
 * Drives MainActivity and its list view under Robolectric against one NetPointServer started for
 * the whole class. The tests check load order, car counts, sorting, filtering, opening details,
 * error toasts, broadcast updates, pull to refresh and the pause/resume cycle. setUp resets the
 * static AppConfig and AppUtil fields, grants location, simulates a GPS position and stores the
 * city. Each test then builds the activity with start and waits with settle. Replies come from a
 * background thread and are posted to the main looper, so every network step needs settle, and
 * every click a short idle, before asserting.
 */
package cn.galtalix.car.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galtalix.car.android.activity.MainActivity;
import cn.galtalix.car.android.activity.NetPointDetailActivity;
import cn.galtalix.car.android.adapter.recyclerviewadapter.NetPointListAdapter;
import cn.galtalix.car.android.config.AppConfig;
import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.entity.RentalLocationListEntity;
import cn.galtalix.car.android.net.NetPointApi;
import cn.galtalix.car.android.utils.AppUtil;
import cn.galtalix.car.android.utils.CacheUtil;
import cn.galtalix.car.android.utils.MapUtil;
import cn.galtalix.car.android.utils.PrefsUtil;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.NetPointServer;

@RunWith(RobolectricTestRunner.class)
public class NetPointListViewTest {
    /**
     * Order shown after a default load and after 由近到远. The sort test reverses it to get the 由远到近
     * order.
     */
    private static final List<String> NEAREST_FIRST = Arrays.asList("武林广场网点", "武林门网点", "西湖文化广场网点",
            "城站网点", "滨江园区网点", "滨江网点");
    //服务器没有的城市在缓存里的两个网点，车辆数为0
    private static final String NINGBO_CACHE = "[{\"RLID\":\"R08\",\"RLName\":\"宁波东站网点\",\"RLGroupShortName\":\"东站\",\"Latitude_AMap\":29.872,"
            + "\"Longitude_AMap\":121.616},{\"RLID\":\"R07\",\"RLName\":\"天一广场网点\",\"Latitude_AMap\":29.87,"
            + "\"Longitude_AMap\":121.553}]";
    /**
     * Shared by all tests and stopped once after the class.
     */
    private static HttpServer server;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NetPointServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        // Reset for every test because serverErrors_showToasts points it at a closed port.
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppConfig.operatorEnabled = true;
        // The busy flags must be cleared because settle waits while either is true; a leftover
        // true would stall it for about 10 s.
        AppUtil.cityCode = null;
        AppUtil.evcNumJson = null;
        AppUtil.dataLoading = false;
        AppUtil.dataSyncing = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.2741);
        location.setLongitude(120.1626);
        // Gives the GPS provider a last known location for readLocation. The distances asserted
        // below are measured from it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        saveCity("330100");
    }

    private void saveCity(String cityCode) {
        PrefsUtil.getSharedPrefs(app).edit().putString("CityCode", cityCode).commit();
    }

    private void start() throws InterruptedException {
        // setup runs create, start and resume, so by now refreshList has been called and the list
        // view's database is open.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /**
     * 运行主线程直到请求都返回
     */
    private void settle() throws InterruptedException {
        // The first idle runs work posted during start. The loop then sleeps in real time so the
        // worker thread can reply, and idles to run the posted reply, which clears the flags; it
        // gives up after 1000 rounds. The last idle lets follow-up work such as the change
        // broadcast finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 1000 && (AppUtil.dataLoading || AppUtil.dataSyncing); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
        // 100 ms of looper time lets UI work posted by the click finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private void sort(int option) {
        click(R.id.ll_SortOnClick);
        click(option);
    }

    private void dataUpdate() {
        // Same intent NetPointApi sends, so the receiver re-reads the cached list for the current
        // city without any request.
        app.sendBroadcast(new Intent(NetPointApi.ACTION_NET_POINTS_CHANGED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private NetPointListView listView() {
        return activity.findViewById(R.id.netPointListView);
    }

    private List<String> names() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Reads the adapter's data rather than child views, so it also counts rows that are not
        // laid out on screen.
        for (RentalLocationListEntity point : ((NetPointListAdapter) list.getAdapter()).getData()) {
            names.add(point.getRLName());
        }
        return names;
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> labels(int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group labels keep their text in btn_Label and operator rows in txt_Name, matching
            // the two label adapters.
            labels.add(text(list.getChildAt(i), listId == R.id.btn_NetPointLabel ? R.id.btn_Label : R.id.txt_Name));
        }
        return labels;
    }

    /**
     * 列表中显示该文本的条目
     */
    private View item(int listId, String text) {
        // A missing text gives indexOf -1, and getChildAt(-1) returns null.
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(labels(listId).indexOf(text));
    }

    private boolean checked(View label) {
        // Group labels and the text options count as checked when their text colour is
        // theme_color. Operator rows count as checked when their select icon is visible.
        return label instanceof TextView
                ? ((TextView) label).getCurrentTextColor() == app.getResources().getColor(R.color.theme_color)
                : label.findViewById(R.id.imgSelectIcon).getVisibility() == View.VISIBLE;
    }

    private void pullToRefresh() throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read and called directly, as a pull gesture would. Renaming that field in the
        // library would break this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.mRefresh))).onRefresh();
        settle();
    }

    @Test
    public void openApp_listsCityPointsNearestFirstWithCarCounts() throws Exception {
        Locale locale = Locale.getDefault();
        // Rows are bound during start while German, which writes decimals with a comma, is the
        // default locale. The "0.84km" assertion below therefore proves the formatting ignores the
        // default locale. The locale is restored even if start throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(NEAREST_FIRST, names());
        // Row 1 holds the second-nearest point.
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(1);
        assertEquals("武林门网点", text(row, R.id.txt_Name));
        assertEquals("0.84km", text(row, R.id.txt_Distance));
        assertEquals("可用车辆 1/4", text(row, R.id.txt_CarNum));
        // All six points of the loaded city were cached under its key.
        assertEquals(6, AppUtil.queryNetPoints(app, MapUtil.cityKey("330100")).size());
    }

    @Test
    public void carCounts_fromServerUpdateCachedRows() throws Exception {
        // According to NINGBO_CACHE's comment, the server has no points for this city, so the rows
        // come from the cache set next. The cached JSON has no car counts, yet the first row shows
        // 5/6, so the counts come from the server.
        saveCity("330999");
        CacheUtil.put(app, MapUtil.cityKey("330999"), NINGBO_CACHE);
        start();
        assertEquals(Arrays.asList("天一广场网点", "宁波东站网点"), names());
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("可用车辆 5/6", text(row, R.id.txt_CarNum));
    }

    @Test
    public void sortMenu_ordersByDistanceAndGroup() throws Exception {
        start();
        click(R.id.ll_SortOnClick);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_Sort).getVisibility());
        click(R.id.ll_FarNear);
        // Choosing an option hides the sort menu and renames the header.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_Sort).getVisibility());
        assertEquals("由远到近", text(activity, R.id.txt_sort));
        List<String> farNear = new ArrayList<>(NEAREST_FIRST);
        Collections.reverse(farNear);
        assertEquals(farNear, names());
        sort(R.id.ll_NearFar);
        assertEquals(NEAREST_FIRST, names());
        sort(R.id.ll_Label);
        assertEquals(Arrays.asList("武林广场网点", "武林门网点", "滨江网点", "滨江园区网点", "西湖文化广场网点", "城站网点"),
                names());
        sort(R.id.ll_FarNear);
        sort(R.id.ll_OverAll);
        assertEquals("综合排序", text(activity, R.id.txt_sort));
        // 综合排序 after 由远到近 gives the near-to-far order again rather than keeping the previous
        // order.
        assertEquals(NEAREST_FIRST, names());
        //综合排序后确认筛选仍由近到远
        click(R.id.ll_FilterOnclick);
        click(R.id.txt_ManyNetPoint);
        click(R.id.btn_Confirm);
        // Four points remain, listed in the same order as in NEAREST_FIRST.
        assertEquals(Arrays.asList("武林广场网点", "武林门网点", "滨江园区网点", "滨江网点"), names());
    }

    @Test
    public void filterMenu_labelsConfirmResetAndNoMatch() throws Exception {
        start();
        click(R.id.ll_FilterOnclick);
        // Both label lists are filled once the filter menu opens, with these texts in this order.
        assertEquals(Arrays.asList("武林", "滨江园区", "滨江"), labels(R.id.btn_NetPointLabel));
        assertEquals(Arrays.asList("易行", "绿途", "易行优选"), labels(R.id.btn_OperatorLabel));
        click(item(R.id.btn_NetPointLabel, "滨江"));
        assertTrue(checked(item(R.id.btn_NetPointLabel, "滨江")));
        // Checking 滨江 leaves 滨江园区 unchecked, so labels match by full text, not by prefix. The next
        // tap unchecks 滨江 before 滨江园区 is chosen.
        assertTrue(!checked(item(R.id.btn_NetPointLabel, "滨江园区")));
        click(item(R.id.btn_NetPointLabel, "滨江"));
        click(item(R.id.btn_NetPointLabel, "滨江园区"));
        click(R.id.btn_Confirm);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_Filter).getVisibility());
        // Confirming closes the menu and applies only the chosen label.
        assertEquals(Arrays.asList("滨江园区网点"), names());

        //重新打开时恢复已确认的选项
        click(R.id.ll_FilterOnclick);
        // Reopening restores the confirmed choices instead of starting blank.
        assertTrue(checked(item(R.id.btn_NetPointLabel, "滨江园区")));
        assertTrue(!checked(item(R.id.btn_NetPointLabel, "滨江")));
        // Reset unchecks the labels in the open menu.
        click(R.id.btn_Reset);
        assertTrue(!checked(item(R.id.btn_NetPointLabel, "滨江园区")));
        click(item(R.id.btn_OperatorLabel, "易行优选"));
        click(R.id.txt_SingleNetPoint);
        click(R.id.btn_Confirm);
        // The operator choice and the single-point option combine, leaving one point.
        assertEquals(Arrays.asList("城站网点"), names());
        click(R.id.ll_FilterOnclick);
        assertTrue(checked(item(R.id.btn_OperatorLabel, "易行优选")));
        assertTrue(!checked(item(R.id.btn_OperatorLabel, "易行")));
        assertTrue(checked(activity.findViewById(R.id.txt_SingleNetPoint)));

        //没有符合条件的网点
        click(item(R.id.btn_NetPointLabel, "武林"));
        // Adding 武林 to 易行优选 and the single-point option matches nothing. The empty view and prompt
        // appear and the adapter list is empty.
        click(R.id.btn_Confirm);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals("没有找到符合您筛选条件的网点", text(activity, R.id.txt_Prompt));
        assertEquals(0, names().size());
    }

    @Test
    public void filterMenu_hidesOperatorsWhenDisabled() throws Exception {
        // Set before start so the menu is built with operators disabled.
        AppConfig.operatorEnabled = false;
        start();
        click(R.id.ll_FilterOnclick);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_OperatorLabel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_allOpearter).getVisibility());
    }

    @Test
    public void tapRow_opensDetailOfThatPoint() throws Exception {
        start();
        // Tapping row 1 must start the detail screen with that row's point, here 武林门网点.
        click(((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(1));
        // Robolectric records the started intent instead of launching it, and the intent is then
        // fed to a real NetPointDetailActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        NetPointDetailActivity detail = Robolectric.buildActivity(NetPointDetailActivity.class, intent).setup().get();
        String shown = ((TextView) detail.findViewById(R.id.txt_Detail)).getText().toString();
        // startsWith and endsWith skip the middle of the text. The message argument prints the
        // full text when the check fails.
        assertTrue(shown, shown.startsWith("武林门网点\n地址：杭州市下城区环城北路8号\n集团：武林\n运营商：绿途"));
        assertTrue(shown, shown.endsWith("距离：0.84km\n可用车辆：1/4"));
    }

    @Test
    public void serverErrors_showToasts() throws Exception {
        saveCity("330999");
        start();
        // For this city the load ends with this toast and the empty view.
        assertEquals("该城市暂未开通租车服务", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());

        // Starting and then stopping a server yields a port that was just free and now refuses
        // connections, so the next request fails while connecting.
        HttpServer stopped = NetPointServer.start(0);
        AppConfig.serverUrl = "http://127.0.0.1:" + stopped.getAddress().getPort() + "/";
        stopped.stop(0);
        listView().refreshList();
        settle();
        // The connection failure surfaces as the please_checknet toast.
        assertEquals(app.getString(R.string.please_checknet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataUpdate_showsNewListWithSortAndFiltersReset() throws Exception {
        saveCity("330999");
        start();
        // With nothing cached for the city, the list container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_Linear).getVisibility());
        CacheUtil.put(app, MapUtil.cityKey("330999"), NINGBO_CACHE);
        // No request is made here; the broadcast alone makes the view re-read the cache.
        dataUpdate();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_Linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(Arrays.asList("天一广场网点", "宁波东站网点"), names());

        sort(R.id.ll_FarNear);
        click(R.id.ll_FilterOnclick);
        click(R.id.txt_SingleNetPoint);
        click(R.id.btn_Confirm);
        // 天一广场网点 is the cached point without RLGroupShortName, and it alone remains.
        assertEquals(Arrays.asList("天一广场网点"), names());
        dataUpdate();
        assertEquals("综合排序", text(activity, R.id.txt_sort));
        // The second update resets the sort to 综合排序 and clears the confirmed filter, so both
        // cached points show again.
        assertEquals(Arrays.asList("天一广场网点", "宁波东站网点"), names());
        click(R.id.ll_FilterOnclick);
        assertTrue(!checked(activity.findViewById(R.id.txt_SingleNetPoint)));
    }

    @Test
    public void pullToRefresh_reloadsOnlyWhenOnePointOfManyShowsUnfiltered() throws Exception {
        start();
        //再次加载时缓存里有多个网点
        listView().refreshList();
        settle();
        List<RentalLocationListEntity> one = AppUtil.queryNetPoints(app, MapUtil.cityKey("330100")).subList(0, 1);
        // Shows one of the six cached points with no filter, the case in which a pull reloads the
        // full list.
        listView().updateList(new ArrayList<>(one));
        assertEquals(1, names().size());
        pullToRefresh();
        assertEquals(NEAREST_FIRST, names());

        click(R.id.ll_FilterOnclick);
        click(item(R.id.btn_NetPointLabel, "滨江"));
        click(R.id.btn_Confirm);
        // With a confirmed filter, the pull keeps the filtered result.
        pullToRefresh();
        assertEquals(Arrays.asList("滨江网点"), names());
    }

    @Test
    public void confirmFilter_clearsSearchAndCustomTextsReplaceLabels() throws Exception {
        // Set before start, these cache keys replace the texts of the single and many options, as
        // asserted next.
        CacheUtil.put(app, "ReturnAA", "单点还车");
        CacheUtil.put(app, "ReturnAB", "多点还车");
        start();
        assertEquals("单点还车", text(activity, R.id.txt_SingleNetPoint));
        assertEquals("多点还车", text(activity, R.id.txt_ManyNetPoint));
        TextView search = activity.findViewById(R.id.edt_Search);
        // Typing shows the clear icon through MainActivity's text watcher.
        search.setText("武林");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_Clear).getVisibility());
        click(R.id.ll_FilterOnclick);
        click(R.id.txt_ManyNetPoint);
        click(R.id.btn_Confirm);
        // Confirming a filter empties the search box, which hides the clear icon again.
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.img_Clear).getVisibility());
        //清除搜索后仍显示已确认的筛选
        settle();
        // After settling, the list shows the confirmed filter rather than search results.
        assertEquals(Arrays.asList("武林广场网点", "武林门网点", "滨江园区网点", "滨江网点"), names());
    }

    @Test
    public void pauseAndResume_sortingStillWorks() throws Exception {
        start();
        // Closes and reopens the list view's database through onPause and onResume.
        controller.pause().resume();
        sort(R.id.ll_FarNear);
        // Sorting still works after the reopen. 滨江网点 is the last entry in NEAREST_FIRST, so it
        // comes first when sorted far to near.
        assertEquals("滨江网点", names().get(0));
    }
}
