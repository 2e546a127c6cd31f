/*
 * Holds one point's car counts as parsed by Gson from the carNums reply. The available count is
 * kept as a string and the total as an int.
 */
package cn.galtalix.car.android.entity;

/**
 * 网点的车辆数
 */
public class ECVCarNumInfo {
    private String RLID;
    private String EVCNum;//可用车辆数
    private int EVCTotalNum;//车辆总数

    public String getRLID() {
        return RLID;
    }

    public String getEVCNum() {
        return EVCNum;
    }

    public int getEVCTotalNum() {
        return EVCTotalNum;
    }
}
