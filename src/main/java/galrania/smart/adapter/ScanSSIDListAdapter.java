/*
 * Feeds a list of SSID strings to the list dialog that shows scan results, one inflated row per
 * entry. getItem returns the string at a position and getItemId returns the position itself, so a
 * tapped row maps straight to its SSID.
 */
package galrania.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrania.gbell.R;

import java.util.ArrayList;
import java.util.List;

public class ScanSSIDListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater listContainer = null;
	private ArrayList<String> SSIDList;

	/**
	 * The list is cast to ArrayList, so callers must pass one; any other List type throws here.
	 */
	public ScanSSIDListAdapter(Context context, List list) {
		this.context = context;
		SSIDList = (ArrayList<String>) list;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return SSIDList.size();
	}

	@Override
	public Object getItem(int position) {
		return SSIDList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		SSIDListItem listItemView = null;

		if (listItemView == null) {
			listItemView = new SSIDListItem();
			// 获取item布局文件
			convertView = listContainer.inflate(R.layout.search_list_item, null);
			listItemView.wifiName = (TextView) convertView.findViewById(R.id.searchDevName);
			listItemView.SSID = (TextView) convertView.findViewById(R.id.searchDevID);
			convertView.setTag(listItemView);
		} else {
			// 从convertView中获取到holder对象
			listItemView = (SSIDListItem) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.listitem_pressed_selector);
		listItemView.wifiName.setText("wifiName");
		// The SSID field shows the string at this position; the name field gets the same fixed
		// text on every row.
		listItemView.SSID.setText(SSIDList.get(position));
		return convertView;
	}

	public final class SSIDListItem { // 自定义控件集合
		public TextView wifiName;
		public TextView SSID;
	}

}
