/*
 * Pairs a group short name with a mutable checked flag that NetPointLabelAdapter reads to style
 * the label. Only the flag can change after construction.
 */
package cn.galtalix.car.android.entity;

/**
 * 网点集团简称标签
 */
public class GroupShortNameEntity {
    private String groupShortName;
    private boolean checked;

    public GroupShortNameEntity(String groupShortName, boolean checked) {
        this.groupShortName = groupShortName;
        this.checked = checked;
    }

    public String getGroupShortName() {
        return groupShortName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
