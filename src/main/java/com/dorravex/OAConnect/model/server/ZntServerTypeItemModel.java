/*
 * Represents one service item with an id, captions, a price and a unit, each stored as a string
 * that starts empty. Identity rests on id alone, because equals and hashCode ignore label, title,
 * price and priceUnit. Lists, sets and maps therefore treat two items with the same id as one,
 * even when their prices differ.
 */
package com.dorravex.OAConnect.model.server;

import java.io.Serializable;

/**
 * 服务项目。label is the price caption, price the user's price for it ("" when not set), priceUnit
 * its unit such as "元/次". Two items are equal when their id is equal.
 */
public class ZntServerTypeItemModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id = "";
    private String label = "";
    private String title = "";
    private String price = "";
    private String priceUnit = "";

    @Override
    public boolean equals(Object o) {
        // The same reference is equal without comparing ids.
        if (this == o) {
            return true;
        }
        if (!(o instanceof ZntServerTypeItemModel)) {
            return false;
        }
        // The class is the same, so the other item's private id can be read directly.
        String other = ((ZntServerTypeItemModel) o).id;
        // Null-safe comparison: two null ids are equal, and a null id never equals a non-null one;
        // ids "a" and "a" match, "a" and "b" do not.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id of an item already held in a HashSet or as a HashMap key changes its hash,
     * so that collection will no longer find it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }
}
