/*
 * Shows a full-width list dialog anchored to the bottom of the screen and reports the tapped row
 * index to a BottomListItemListener. The rows come from the constructor's names when that list is
 * non-empty, and otherwise from credit entries given through setCreditList. onCreate makes this
 * choice when the dialog is first created, so the data should be set before it is shown.
 */
package com.dorravex.OAConnect.view.dialog.bottomlist;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.note.NoteCreditModel;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class BottomListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
	private List<String> nameList;
	private ListView listView;
	private CreditListAdapter adapter;
	private List<NoteCreditModel> creditList = new ArrayList<NoteCreditModel>();
	private BottomListItemListener listener;
	public BottomListDialog(Context context, int theme, List<String > listData) {
		super(context, theme);
		this.nameList = listData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.view_only_list_view, null);
		listView = (ListView) contentView.findViewById(R.id.listview);
		setContentView(contentView);
        setCanceledOnTouchOutside(true);  
        setCancelable(true);
        WindowManager.LayoutParams p = getWindow().getAttributes(); 
        p.width = DeviceUtil.getScreenWidth(); 
        getWindow().setAttributes(p);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;  
        getWindow().getAttributes().windowAnimations = R.style.mypopwindow_anim_style;
		adapter = new CreditListAdapter(context, nameList);
		// With no names, the adapter falls back to credits, so it is handed this dialog's own
		// list. setCreditList later refills that same instance rather than replacing it.
		if (nameList.size() == 0) {
			adapter.setCreditList(creditList);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the position is reported and the dialog stays open. The listener must be set
		// beforehand, since it is not null-checked.
		listener.onBottomListItemListener(position);
	}
	
	public void setShareListener(BottomListItemListener listener) {
		this.listener=listener;
	}
	
	public interface BottomListItemListener{
		void onBottomListItemListener(int position);
	}

	public void setCreditList(List<NoteCreditModel> creditList) {
		this.creditList.clear();
		this.creditList.addAll(creditList);
		// A "取消" entry is always appended as the final row. For example, two credits give three
		// rows, with that entry at index 2.
		NoteCreditModel model = new NoteCreditModel();
		model.title = "取消";
		this.creditList.add(model);
	}

}
