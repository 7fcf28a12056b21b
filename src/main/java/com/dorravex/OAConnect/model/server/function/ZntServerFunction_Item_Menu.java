/*
 * Holds the right and left lists of menu modes for an item's func menu. Both lists start as null
 * until set, and the getters return the stored lists themselves rather than copies.
 */
package com.dorravex.OAConnect.model.server.function;

import java.io.Serializable;
import java.util.List;

public class ZntServerFunction_Item_Menu implements Serializable {
	
	List<ZntServerFunction_Item_Menu_Mode> right ;
	List<ZntServerFunction_Item_Menu_Mode> left ;
	
	
	public List<ZntServerFunction_Item_Menu_Mode> getRight() {
		return right;
	}
	public void setRight(List<ZntServerFunction_Item_Menu_Mode> right) {
		this.right = right;
	}
	public List<ZntServerFunction_Item_Menu_Mode> getLeft() {
		return left;
	}
	public void setLeft(List<ZntServerFunction_Item_Menu_Mode> left) {
		this.left = left;
	}
	
	
}
