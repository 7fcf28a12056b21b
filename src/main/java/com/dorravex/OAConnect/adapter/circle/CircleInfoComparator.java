/*
 * Orders circle_info items by their isadd value parsed as an integer, larger first; a non-numeric
 * value makes compare throw NumberFormatException.
 */
package com.dorravex.OAConnect.adapter.circle;

import com.dorravex.OAConnect.model.circle.circle_info;

import java.util.Comparator;

public class CircleInfoComparator implements Comparator {

    @Override
    public int compare(Object o, Object o1) {
        return this.compareByIsAdd((circle_info) o, (circle_info) o1);
    }


    public int compareByIsAdd(circle_info lhs, circle_info rhs) {
        int lhsCompare = Integer.parseInt(lhs.getIsadd());
        int rhsCompare = Integer.parseInt(rhs.getIsadd());
        // Example: isadd "1" against "0" gives -1, so "1" sorts first.
        return (lhsCompare > rhsCompare) ? -1 : (lhsCompare == rhsCompare ? 0 : 1);
    }


}
