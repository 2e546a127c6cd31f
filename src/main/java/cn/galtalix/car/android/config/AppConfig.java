package cn.galtalix.car.android.config;

/**
 * 应用配置
 */
public class AppConfig {
    //是否显示运营商筛选
    public static boolean operatorEnabled = true;
    //服务器地址，运行和测试时指向本机的服务器桩
    public static String serverUrl = "http://localhost:8080/";
}
