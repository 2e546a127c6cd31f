/*
 * Runs the app end to end once under Robolectric. It starts NetPointServer on a free port, points
 * AppConfig.serverUrl at it, sets the city and a simulated GPS position, and launches
 * MainActivity. After waiting until the list has rows, it prints each row's four texts and draws
 * the window into target/screen.png. Native graphics mode makes that drawing produce real pixels,
 * and the w360dp-h640dp qualifier fixes the screen size.
 */
package cn.galtalix.car.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galtalix.car.android.activity.MainActivity;
import cn.galtalix.car.android.config.AppConfig;
import cn.galtalix.car.android.easygo.R;
import cn.galtalix.car.android.utils.PrefsUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.NetPointServer;

/**
 * The start: runs the server stand-in, launches MainActivity under Robolectric, prints the rows
 * shown and draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = NetPointServer.start(0);
        // Port 0 lets the system pick a free port, so the URL is built from the port actually
        // bound.
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the city is stored before the activity reads its
        // settings.
        PrefsUtil.getSharedPrefs(app).edit().putString("CityCode", "330100").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.2741);
        location.setLongitude(120.1626);
        // Gives the GPS provider a last known location, which MainActivity.readLocation picks up
        // now that the permission is granted.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Each round sleeps in real time so the worker thread can reply, then advances the main
        // looper so posted replies run. The loop stops at the first row or after 100 rounds, about
        // 5 s of sleep. If no row appears, nothing is printed and the screen is still drawn.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.txt_Name) + " | " + text(row, R.id.txt_Group) + " | "
                    + text(row, R.id.txt_Distance) + " | " + text(row, R.id.txt_CarNum));
        }
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view, whose size comes from the configured qualifier.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must exist relative to the working directory, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
