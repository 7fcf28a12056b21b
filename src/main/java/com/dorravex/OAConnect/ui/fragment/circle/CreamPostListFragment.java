/*
 * Post list fragment that tells its base class it is tab number 2.
 */
package com.dorravex.OAConnect.ui.fragment.circle;

import android.content.Context;

public class CreamPostListFragment extends BasePostListFragment{

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        setTabNumber(2);
    }
}
