/*
 * Shows each drawable resource id in the list as an item icon, with its label taken from the
 * mine_items string array.
 */
package com.sp.tp.ys.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sp.tp.ys.R;

import java.util.List;

public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

	public IconAdapter(List<Integer> data) {
		super(R.layout.login_item_mine, data);
	}

	@Override
	protected void convert(BaseViewHolder holder, Integer item) {
		holder.setImageResource(R.id.iv_item, item);
		// The label index is the item's position in the data list, so mine_items must follow the
		// same order as the list.
		holder.setText(R.id.tv_item, getContext().getResources().getStringArray(R.array.mine_items)[getItemPosition(item)]);
	}
}
