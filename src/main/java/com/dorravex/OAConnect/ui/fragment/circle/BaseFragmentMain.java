/*
 * Abstract base that adds nothing to BaseNetworkFragment; MyCircleListFragment extends it.
 */
package com.dorravex.OAConnect.ui.fragment.circle;

import com.dorravex.OAConnect.ui.fragment.BaseNetworkFragment;

public abstract class BaseFragmentMain extends BaseNetworkFragment {


}
