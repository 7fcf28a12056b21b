package com.dorravex.OAConnect.model.industry;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业标签（三级树的一个节点）。label is the name shown in the label list; product is the title the
 * home tab shows for it, with iconSelect and iconUnselect as the tab icons; site is the page the
 * label opens (isLogin: only for a logged-in user) and desktopUrl the image of its desktop
 * shortcut. children stays empty for a leaf.
 */
public class LabelModel {
    private String id = "";
    private String label = "";
    private String product = "";
    private String site = "";
    private String desktopUrl = "";
    private String iconSelect = "";
    private String iconUnselect = "";
    private boolean isLogin = false;
    private List<LabelModel> children = new ArrayList<LabelModel>();

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getDesktopUrl() {
        return desktopUrl;
    }

    public void setDesktopUrl(String desktopUrl) {
        this.desktopUrl = desktopUrl;
    }

    public String getIconSelect() {
        return iconSelect;
    }

    public void setIconSelect(String iconSelect) {
        this.iconSelect = iconSelect;
    }

    public String getIconUnselect() {
        return iconUnselect;
    }

    public void setIconUnselect(String iconUnselect) {
        this.iconUnselect = iconUnselect;
    }

    public List<LabelModel> getChildren() {
        return children;
    }

    public void setChildren(List<LabelModel> children) {
        this.children = children;
    }
}
