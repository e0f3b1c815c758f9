/*
 * Feeds a fixed list of strings to an AdapterView, one text row per entry. The strings are copied
 * into the adapter's own list at construction, so later changes to the caller's list do not show
 * up here.
 */
package com.sp.tp.ys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sp.tp.ys.R;

import java.util.ArrayList;
import java.util.List;

public class FormatAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> items = new ArrayList<>();

	public FormatAdapter(Context context, List<String> items) {
		this.context = context;
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int before_position) {
		return items.get(before_position);

	}

	@Override
	public long getItemId(int before_position) {
		// The row position is used directly as its id.
		return before_position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses the recycled row when the list passes one in and inflates a new row only
		// otherwise.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_pic_compression_format, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.tv_item);
		String item = getItem(position);
		textView.setText(item);
		return view;
	}
}
