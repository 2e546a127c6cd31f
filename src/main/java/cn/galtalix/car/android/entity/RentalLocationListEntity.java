/*
 * One rental point as parsed by Gson, which matches JSON keys to these exact field names,
 * including the capitalised ones. Fields missing from the JSON keep Java defaults; for example,
 * cached points without car counts read 0/0. Only the distance and the two car counts have
 * setters.
 */
package cn.galtalix.car.android.entity;

/**
 * 租车网点，字段名即数据库列名
 */
public class RentalLocationListEntity {
    private String RLID;
    private String RLName;//网点名称
    private String RLAddress;//网点地址
    /**
     * NetPointListAdapter shows an empty or null value as "单网点".
     */
    private String RLGroupShortName;//网点集团简称，空为单网点
    private String ROShortName;//运营商简称
    private double Latitude_AMap;
    private double Longitude_AMap;
    /**
     * The list and detail screens show this in kilometres with two decimals.
     */
    private float Distance;//距离（公里）
    private int EVCNumber;//可用车辆数
    private int EVCTotalNumber;//车辆总数

    public String getRLID() {
        return RLID;
    }

    public String getRLName() {
        return RLName;
    }

    public String getRLAddress() {
        return RLAddress;
    }

    public String getRLGroupShortName() {
        return RLGroupShortName;
    }

    public String getROShortName() {
        return ROShortName;
    }

    public double getLatitude_AMap() {
        return Latitude_AMap;
    }

    public double getLongitude_AMap() {
        return Longitude_AMap;
    }

    public float getDistance() {
        return Distance;
    }

    public void setDistance(float distance) {
        Distance = distance;
    }

    public int getEVCNumber() {
        return EVCNumber;
    }

    public void setEVCNumber(int EVCNumber) {
        this.EVCNumber = EVCNumber;
    }

    public int getEVCTotalNumber() {
        return EVCTotalNumber;
    }

    public void setEVCTotalNumber(int EVCTotalNumber) {
        this.EVCTotalNumber = EVCTotalNumber;
    }
}
