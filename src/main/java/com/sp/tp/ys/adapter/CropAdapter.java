/*
 * Shows the fixed list of crop presets from CropModel as icon-and-title items in a
 * single-selection list, tinting the selected item's icon and text with the primary color and
 * every other item white.
 */
package com.sp.tp.ys.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sp.tp.ys.R;
import com.sp.tp.ys.entity.CropModel;

public class CropAdapter extends SingleSelectAdapter<CropModel, BaseViewHolder> {

	public CropAdapter() {
		super(R.layout.item_pic_crop, CropModel.getModels());
		// Starts with the first preset selected, which is the custom preset with no fixed ratio.
		selectedPosition = 0;
	}

	@Override
	protected void convert(BaseViewHolder holder, CropModel item) {
		ImageView iconTv = holder.getView(R.id.iv_item);
		TextView titleTv = holder.getView(R.id.tv_item);

		iconTv.setImageResource(item.getIcon());
		titleTv.setText(item.getTitle());

		int color;
		if (selectedPosition == getItemPosition(item)) {
			color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
		} else {
			color = Color.WHITE;
		}
		iconTv.setColorFilter(color);
		titleTv.setTextColor(color);
	}
}
