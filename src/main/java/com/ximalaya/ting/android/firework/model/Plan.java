/*
 * Holds one plan's time window, status, display cap and the fireworks it owns. update merges a
 * newer Plan into this one: firework objects with matching ids are kept and updated so their state
 * survives, those missing from the newer plan are dropped, and new ones are appended. The static
 * changed flag is shared by all plans and is set when the terminated state flips.
 */
package com.ximalaya.ting.android.firework.model;

import java.util.ArrayList;
import java.util.List;

public class Plan {
    public int appId;
    public int id;
    public long startAt;
    public long endAt;
    public String name;
    protected List<Firework> fireworks = new ArrayList<>();
    public String detail;
    public long updateAt;
    private boolean terminated = false;
    public int type;
    public int displayNum;   //规划弹出运营位的最大弹出数量 （-1 表示没有）
    /**
     * Counted by addDisPlayNum; update does not reset it.
     */
    private int hasShowNum;
    public int status;
    private static boolean changed;

    /**
     * 计划状态 审核中
     */
    public static final int PLAN_STATUS_CHECKING = 2;
    /**
     * 计划状态 正常
     */
    public static final int PLAN_STATUS_NORMAL = 3;
    /**
     * 计划状态 转化中 （优化）
     */
    public static final int PLAN_STATUS_CHANGING = 8;

    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean changed) {
        Plan.changed = changed;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        // True only when the value differs, e.g. false to true, so setting the same value again
        // leaves the shared flag alone.
        if (!terminated == this.terminated)
            Plan.this.changed = true;
        this.terminated = terminated;
    }

    public boolean isAdPopup() {
        return type == 20;
    }

    public int getHasShowNum() {
        return hasShowNum;
    }

    public void addDisPlayNum() {
        hasShowNum++;
    }

    public int getDisplayNum() {
        return displayNum;
    }

    public boolean inAllowShowLimit() {
        if (displayNum < 0) {
            //没有
            return true;
        }
        // With displayNum 2, hasShowNum 0 and 1 pass and 2 fails.
        return hasShowNum < displayNum;
    }

    /**
     * newPlan must not be null, and its fireworks list is changed because matched entries are
     * removed from it. Example: own ids [1,2] and new [2,3] give [2 updated in place, 3], with 1
     * dropped.
     */
    public void update(Plan newPlan) {
        this.appId = newPlan.appId;
        this.endAt = newPlan.endAt;
        this.name = newPlan.name;
        this.startAt = newPlan.startAt;
        this.status = newPlan.status;
        this.detail = newPlan.detail;
        this.updateAt = newPlan.updateAt;
        this.displayNum = newPlan.displayNum;

        // 复制一份，避免下面从 newPlan.fireworks 中移除时把自己的列表也清空
        if (this.fireworks == null || this.fireworks.size() == 0)
            this.fireworks = newPlan.fireworks == null ? null : new ArrayList<>(newPlan.fireworks);
        // An empty or null new list makes this plan's list empty too; a null is replaced by a
        // fresh list just below.
        if (newPlan.fireworks == null || newPlan.fireworks.size() == 0)
            this.fireworks = newPlan.fireworks;
        if (this.fireworks == null)
            this.fireworks = new ArrayList<>();

        boolean oldContains;
        List<Firework> removeElementOld = new ArrayList<>();
        List<Firework> removeElementNew = new ArrayList<>();
        // When the list was just copied from newPlan, each entry matches itself, so all are
        // removed from newPlan and none are appended.
        for (Firework old : this.fireworks) {
            oldContains = false;
            for (Firework newF : newPlan.fireworks) {
                if (old.getId() == newF.getId()) {
                    removeElementNew.add(newF);
                    oldContains = true;
                    old.update(newF);
                    break;
                }
            }
            if (!oldContains)
                removeElementOld.add(old);
        }
        if (removeElementNew.size() > 0)
            newPlan.fireworks.removeAll(removeElementNew);
        if (removeElementOld.size() > 0)
            this.fireworks.removeAll(removeElementOld);
        if (newPlan.fireworks != null && newPlan.fireworks.size() > 0)
            this.fireworks.addAll(newPlan.fireworks);
    }

    public List<Firework> getFireworks() {
        if (fireworks == null) {
            fireworks = new ArrayList<>();
        }
        return fireworks;
    }
}
