/*
 * Fills a list of public accounts. Each row shows the account name and an icon loaded at 45dp
 * square. Unless the type passed to setList is "lable", a letter header also sits above the first
 * row of each initial group. setList replaces the data and type and refreshes the list, and every
 * other method reads that list, so setList has to run before the adapter is shown. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class Public_Card_Adapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list, kept by reference. Headers appear wherever two neighbouring entries
	 * differ in initial, so an unsorted list gets repeated headers.
	 */
	private List<PublicAccountModel> listdata;
	private Context mctx;
	private String type;

	public Public_Card_Adapter(Context ctx)
	{
		mInflater = LayoutInflater.from(ctx);
		this.mctx = ctx;
	}

	public void setList(List<PublicAccountModel> listdata, String type)
	{
		this.listdata = listdata;
		this.type = type;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Reads the list directly, so it depends on setList having been called first.
		return listdata.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the ID, so IDs follow list order rather than the accounts
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// Inflated with a null parent, so the root's XML layout params are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.contacts_link_man_list_item2, null);

			try
			{
				holder.contacts_list_item_second_tag = (TextView) convertView.findViewById(R.id.contacts_list_item_second_tag);
				holder.contacts_list_itemtitle = (TextView) convertView.findViewById(R.id.contacts_list_itemtitle);
				holder.contacts_list_itemico = (ImageView) convertView.findViewById(R.id.contacts_list_itemico);

				convertView.setTag(holder);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// A recycled view already carries its holder, so findViewById runs only once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
		}

		if (!listdata.isEmpty())
		{
			PublicAccountModel contactModel = listdata.get(position);

			holder.contacts_list_itemtitle.setText(contactModel.getaccount_name());

			// In "lable" mode the tag's visibility is never set here, so it stays as inflated or
			// as a recycled row left it.
			if (!type.equals("lable"))
			{
				// 这里与 上一个进行比较 看首字母是否相同 达到筛选的目的。
				String currentStr = getAlpha(listdata.get(position).getaccount_py());
				String previewStr;
				// Row 0 compares against " ", which can never equal "#" or an upper-cased
				// non-space character, so the first row always gets a header. For example,
				// initials W, W, X show headers at rows 0 and 2 only.
				if ((position - 1) >= 0)
				{
					previewStr = getAlpha(listdata.get(position - 1).getaccount_py());
				}
				else
				{
					previewStr = " ";
				}

				if (!previewStr.equals(currentStr))
				{
					holder.contacts_list_item_second_tag.setVisibility(View.VISIBLE);
					holder.contacts_list_item_second_tag.setText(currentStr);
				}
				else
				{
					holder.contacts_list_item_second_tag.setVisibility(View.GONE);
				}
			}

			String imgUrl;
			if (!TextUtils.isEmpty(contactModel.getaccount_mainico()))
			{
				imgUrl = contactModel.getaccount_mainico();
				this.LoadImage(imgUrl, holder.contacts_list_itemico);
			}
			else
			{
				// An empty icon path is swapped for a fixed non-empty string, so LoadImage still
				// runs for every row with contacts_user_default as the default image.
				imgUrl = "test";
				this.LoadImage(imgUrl, holder.contacts_list_itemico);
			}
		}
		return convertView;
	}

	class ViewHolder
	{
		TextView contacts_list_item_second_tag;
		TextView contacts_list_itemtitle;
		ImageView contacts_list_itemico;
	}

	// 获取汉语拼音首字母
	private String getAlpha(String py)
	{
		String alpha;
		if (py == null)
			alpha = "#";
		else if (py.trim().length() == 0)
			alpha = "#";
		else
		{
			// Takes the first character after trimming: "  zhang" gives "Z", while "3com", null or
			// blank give "#".
			char firstChar = py.trim().substring(0, 1).charAt(0);
			if (RegexUtil.charIsLetter(firstChar))
			{
				alpha = ("" + firstChar).toUpperCase();
			}
			else
			{
				alpha = "#";
			}
		}
		return alpha;
	}

	/**
	 * 根据url加载图片
	 */
	private void LoadImage(String imgUrl, ImageView imageView)
	{
		// Target width and height are both 45dp, converted through Utils.dip2px for this context.
		GlideUtils.loadImage(imgUrl, R.drawable.contacts_user_default, Utils.dip2px(mctx, 45), Utils.dip2px(mctx, 45), imageView);
	}
}
