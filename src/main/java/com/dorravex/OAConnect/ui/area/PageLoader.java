/*
 * Declares a single no-argument operation that requests the next page.
 */
package com.dorravex.OAConnect.ui.area;

interface PageLoader {
    void loadNextPage();
}
