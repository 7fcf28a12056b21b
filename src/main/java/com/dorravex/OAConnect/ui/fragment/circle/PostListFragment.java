/*
 * Post list fragment that tells its base class it is tab number 1.
 */
package com.dorravex.OAConnect.ui.fragment.circle;

import android.content.Context;

public class PostListFragment extends BasePostListFragment{

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        setTabNumber(1);
    }

}
