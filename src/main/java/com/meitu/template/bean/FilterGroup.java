package com.meitu.template.bean;

/**
 * A filter group: its id, the SKU that pays for it (null when free) and its paid state (2 = paid).
 */
public class FilterGroup {
    private final int id;
    private final String paidInfo;
    private int isPaid;

    public FilterGroup(int id, String paidInfo, int isPaid) {
        this.id = id;
        this.paidInfo = paidInfo;
        this.isPaid = isPaid;
    }

    public int getId() {
        return id;
    }

    public String getPaidInfo() {
        return paidInfo;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }
}
