/*
 * Shows a searchable drop-down list of companies and reports the tapped one's id and title to a
 * listener before closing. The full list comes from the constructor; the keyboard search action
 * filters it by title into searchResults and sets searchMode to 1, while empty text restores the
 * full list and mode 0. The click handler reads from whichever list searchMode names, so the mode
 * must change together with the adapter's list. Views and listeners are rebuilt on each show().
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.company.Company;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyPopupWindow extends PopupWindow {
    private Context context;
    private LayoutInflater inflater; // 加载xml图形
    private List<Company> allCompanies;
    private List<Company> searchResults;
    /**
     * Row height in dp, applied to each row in getView.
     */
    private static final int ITEM_HEIGHT = 48;

    private View contentView;
    private ListView listView;
    private EditText searchEdit;
    private ImageView clearButton, searchIcon;
    private CompanyListAdapter companyAdapter;
    private OnCompanySelectedListener selectedListener;
    /**
     * 0 while the adapter shows allCompanies, 1 while it shows searchResults; starts at 0.
     */
    private int searchMode;

    public CompanyPopupWindow(final Context mContext, List<Company> allCompany) {
        super(mContext);
        context = mContext;
        allCompanies = allCompany;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void show(View parent) {
        initViews();
        showAsDropDown(parent, 0, 0);
    }

    private void initViews() {
        contentView = inflater.inflate(R.layout.mycompany_popmenue, null);
        listView = contentView.findViewById(R.id.mycompany_pop_listview);
        searchEdit = contentView.findViewById(R.id.company_serach_edit);
        clearButton = contentView.findViewById(R.id.company_serach_del);
        searchIcon = contentView.findViewById(R.id.company_image_search);

        setContentView(contentView);
        setWidth(calculateWidth());
        // More than six companies fixes the height at 240dp plus 30dp, i.e. 270dp; six or fewer
        // lets it wrap.
        if (allCompanies.size() > 6) {
            setHeight(DeviceUtil.dp2px(240.0F) + DeviceUtil.dp2px(30.0F));
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        setAnimationStyle(R.style.DropMenuAnimation);
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        companyAdapter = new CompanyListAdapter();
        // The list is set before the adapter is attached, since getCount reads companies directly.
        companyAdapter.setCompanies(allCompanies);
        listView.setAdapter(companyAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (selectedListener != null) {
                    Company company;
                    // position indexes the list the adapter currently shows, so the source list is
                    // chosen by searchMode.
                    if (searchMode == 0) {
                        company = allCompanies.get(position);
                    } else {
                        company = searchResults.get(position);
                    }
                    selectedListener.onCompanySelected(company.id, company.title);
                }
                // Dismisses after any tap, even with no listener set.
                dismiss();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text only swaps the icons; filtering waits for the search action.
                String keyWords = searchEdit.getText().toString().trim();
                // Empty text, including after the clear button, restores the full list and mode 0.
                if (TextUtils.isEmpty(keyWords)) {
                    clearButton.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    companyAdapter.setCompanies(allCompanies);
                    searchMode = 0;
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Case-sensitive substring match on title; an empty query matches every company
                // and still switches to mode 1.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWords = searchEdit.getText().toString().trim();
                    List<Company> results = new ArrayList<>();
                    if (allCompanies != null && allCompanies.size() > 0) {
                        for (int i = 0; i < allCompanies.size(); i++) {
                            Company bean = allCompanies.get(i);
                            if (bean.title.contains(keyWords)) {
                                results.add(bean);
                            }
                        }
                        // With no matches the current list and mode stay unchanged and a toast is
                        // shown.
                        if (results.size() > 0) {
                            searchResults = results;
                            companyAdapter.setCompanies(searchResults);
                            searchMode = 1;
                        } else {
                            ToastUtil.showToastShort("没有找到结果");
                        }
                    }
                    // True consumes the search action; other actions fall through to default
                    // handling.
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which resets the list, mode and
                // icons.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sixty percent of the screen width in integer math: 1080 gives 648.
     */
    public int calculateWidth() {
        return DeviceUtil.getScreenWidth() * 6 / 10;
    }

    public void setOnCompanySelectedListener(OnCompanySelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Keeps the list it is given rather than a copy, so getCount and getItem read that list's
     * current contents.
     */
    public class CompanyListAdapter extends BaseAdapter {
        List<Company> companies;

        public void setCompanies(List<Company> companyList) {
            this.companies = companyList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return companies.size();
        }

        @Override
        public Object getItem(int position) {
            return companies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // New rows are inflated once and keep a ViewHolder in their tag; recycled rows reuse
            // it instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popmenu_company_list_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleView = convertView.findViewById(R.id.title);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Company bean = companies.get(position);
            holder.titleView.setText(bean.title);

            // Every row gets a fixed 48dp height whatever the item layout declares.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(ITEM_HEIGHT));
            convertView.setLayoutParams(layoutParams);

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
        }
    }

    public interface OnCompanySelectedListener {
        void onCompanySelected(String companyId, String companyTitle);
    }
}
