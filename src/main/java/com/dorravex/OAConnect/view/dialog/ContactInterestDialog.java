/*
 * Shows a grid of contact interests the user can toggle, and enables the confirm button only while
 * at least one is selected. The constructor finds the views, then loads the data and installs the
 * listeners. The caller reads the choices back through getInterestList, which returns the same
 * list whose items the grid toggles.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.contacts.ContactInterestAdapter;
import com.dorravex.OAConnect.manager.cachedb.ContactInterestCache;
import com.dorravex.OAConnect.model.ContactInterestModel;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.util.List;

public class ContactInterestDialog extends BaseDialog {

    GridView interestGrid;
    ContactInterestAdapter interestAdapter;
    List<ContactInterestModel> interestList;
    TextView skipText;
    Button confirmButton;

    public ContactInterestDialog(Context ctx) {
        super(ctx, R.style.dialog_common_transparent);

        contentView = inflater.inflate(R.layout.dialog_contacts_interest, null);
        skipText = (TextView) contentView.findViewById(R.id.dialog_contacts_interest_top_skip);
        confirmButton = (Button) contentView.findViewById(R.id.dialog_contacts_interest_btn);
        interestGrid = (GridView) contentView.findViewById(R.id.dialog_contacts_interest_gridview);

        initData();

        initListeners();

    }

    private void initData(){
        // Takes the list from the cache's listPage(1, 6) call; the grid, the click handler and
        // getInterestList all share this one list object.
        interestList = ContactInterestCache.getInstance().listPage(1,6);

        MyLogUtil.d("ContactInterestManager----dataList--size:"+interestList.size());

        interestAdapter = new ContactInterestAdapter(context);
        interestAdapter.setInterestList(interestList);
        interestGrid.setAdapter(interestAdapter);
    }

    private void initListeners() {
        // Installed with null callbacks so both buttons close the dialog even if the caller never
        // sets its own. setConfirmListener can later replace the confirm handler, while the skip
        // handler stays as set here.
        setSkipListener(null);
        setConfirmListener(null);

        interestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped item's flag, then hands the same list to the adapter again.
                if (!interestList.get(position).isUserSelected()) {
                    interestList.get(position).setUserSelected(true);
                } else {
                    interestList.get(position).setUserSelected(false);
                }
                interestAdapter.setInterestList(interestList);

                // Recounts all items on each tap rather than keeping a running total. For example,
                // selecting two items and then clearing one leaves a count of 1, so confirm stays
                // enabled.
                int selectNumber = 0;
                for (int i = 0; i < interestList.size(); i++) {
                    if (interestList.get(i).isUserSelected()) {
                        selectNumber += 1;
                    }
                }

                if (selectNumber > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    private ContactInterestDialog setSkipListener(final View.OnClickListener onClickListener) {
        if (skipText != null) {
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's callback runs before dismiss, so it can still read
                    // getInterestList when confirm or skip is tapped.
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                    dismiss();// 取消
                }
            });
        }
        return this;
    }


    public ContactInterestDialog setConfirmListener(final View.OnClickListener onClickListener) {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                    dismiss();// 确定
                }
            });
        }
        return this;
    }

    public List<ContactInterestModel> getInterestList() { return interestList;}

}
