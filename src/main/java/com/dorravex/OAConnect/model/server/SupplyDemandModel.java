/*
 * One supply or demand post. Its fields have no defaults, so they stay null until assigned.
 * Identity rests on id alone, so status, price or text can change without altering set membership.
 */
package com.dorravex.OAConnect.model.server;

/**
 * 供求
 *
 */
public class SupplyDemandModel {

    public String id;
    public String title;
    public String content;
    public String image;
    public String archiveId;
    public String area;
    public String datetime;
    public String status_text;
    public String status_color;
    public boolean available;

    public String url;
    /**
     * 类型
     */
    public int type;

    /**
     * 是否是自己的供求
     */
    public boolean isSelf;
    
    /**
     * 单价
     */
    public String unitPrice;
    
    /**
     * 总价
     */
    public String total;

    /**
     * Dereferences id, so id must be set before an instance is compared. Otherwise this throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SupplyDemandModel model = (SupplyDemandModel) o;

        return id.equals(model.id);
    }

    /**
     * Uses the same single key as equals, and needs a non-null id too.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
