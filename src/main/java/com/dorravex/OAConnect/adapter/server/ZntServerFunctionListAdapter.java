/*
 * Feeds a ListView whose rows are either shop entries or function blocks, choosing a row layout
 * for each element. setFunctionList swaps the backing list and triggers a redraw. getItemViewType
 * maps each element to a type from 0 to 3. getView then creates a new binder for that type, gives
 * it the shared listener, and lets it fill or reuse the recycled row. Elements that are not
 * ZntServerFunction get type 0 and are cast to ZntServerInfo.ShopInfo, so the list may hold only
 * those two kinds.
 */
package com.dorravex.OAConnect.adapter.server;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravex.OAConnect.adapter.server.item.ShopItemBinder;
import com.dorravex.OAConnect.adapter.server.item.ZntServerFunctionListener;
import com.dorravex.OAConnect.adapter.server.item.ZntServerFunctionOneView;
import com.dorravex.OAConnect.adapter.server.item.ZntServerFunctionThreeView;
import com.dorravex.OAConnect.adapter.server.item.ZntServerFunctionTwoView;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.model.server.function.ZntServerInfo;

import java.util.List;

public class ZntServerFunctionListAdapter<T> extends BaseAdapter {
    private List<T> functionList;
    private Context context;
    private ZntServerFunctionListener listener;
    /**
     * Fixed at four to match types 0 to 3. ListView uses the type to index its recycle pools, so
     * getItemViewType must stay inside that range.
     */
    private int viewTypeCount = 4;

    public ZntServerFunctionListAdapter(Context mContext) {

        this.context = mContext;
    }

    public void setListener(ZntServerFunctionListener zntServerFunctionListener) {
        this.listener = zntServerFunctionListener;
    }

    public void setFunctionList(List<T> functionList) {
        this.functionList = functionList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setFunctionList is first called, counts as empty, so the ListView
        // shows no rows.
        return null == functionList ? 0 : functionList.size();
    }

    @Override
    public Object getItem(int i) {
        return functionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        T obj = functionList.get(position);
        // Example: a ZntServerFunction whose getViewType returns 2 is drawn by
        // ZntServerFunctionTwoView, and a ShopInfo element yields 0.
        return obj instanceof ZntServerFunction ? ((ZntServerFunction)obj).getViewType() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T obj = functionList.get(position);
        // The type picks both the recycle pool and the binder, so a reused convertView carries the
        // holder class of the same binder. A type outside 0 to 3 matches no case and returns
        // convertView unchanged.
        switch (getItemViewType(position)) {
            case 0:
                ShopItemBinder shopFunction = new ShopItemBinder();
                convertView = shopFunction.getView(context, convertView, (ZntServerInfo.ShopInfo) obj);
                break;
            case 1:
                ZntServerFunctionOneView one = new ZntServerFunctionOneView();
                // The listener is set before createView so the click handlers attached there can
                // read it. It stays null if setListener was never called.
                one.setListener(listener);
                convertView = one.createView(context, convertView, (ZntServerFunction)obj, position);
                break;
            case 2:
                ZntServerFunctionTwoView two = new ZntServerFunctionTwoView();
                two.setListener(listener);
                convertView = two.createView(context, convertView, (ZntServerFunction)obj, position);
                break;
            case 3:
                ZntServerFunctionThreeView three = new ZntServerFunctionThreeView();
                three.setListener(listener);
                convertView = three.createView(context, convertView, (ZntServerFunction)obj, position);
                break;
        }

        return convertView;
    }


}
