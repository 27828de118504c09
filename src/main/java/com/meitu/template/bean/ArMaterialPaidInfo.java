package com.meitu.template.bean;

/**
 * A paid AR material: its goods id (SKU) and paid state (2 = paid).
 */
public class ArMaterialPaidInfo {
    private final String goodsId;
    private int isPaid;

    public ArMaterialPaidInfo(String goodsId, int isPaid) {
        this.goodsId = goodsId;
        this.isPaid = isPaid;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }
}
