/*
 * Operator label filled by Gson from the "operators" array. checked stays false unless the JSON
 * contains it or setChecked is called later.
 */
package cn.galtalix.car.android.entity;

/**
 * 运营商标签
 */
public class OperatorEntity {
    private String ROShortName;//运营商简称
    private boolean checked;

    public String getROShortName() {
        return ROShortName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
