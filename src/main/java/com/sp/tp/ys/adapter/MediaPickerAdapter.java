/*
 * Shows media items with checkboxes and lets taps toggle them into a selection capped at
 * selectLimit. The adapter is its own click listener, keeps the chosen models in selectedData, and
 * refreshes only the changed rows so each checkbox matches that list. Once the cap is reached, a
 * further tap is refused and reported to the optional listener, except that with a limit of one
 * the tap swaps the choice.
 */
package com.sp.tp.ys.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.sp.tp.ys.R;
import com.sp.tp.ys.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

	private OnSelectLimitListener selectListener;

	private final int selectLimit;

	/**
	 * Selected items in tap order. Membership uses MediaModel.equals, so convert and onItemClick
	 * agree on which rows are checked.
	 */
	private final ArrayList<MediaModel> selectedData = new ArrayList<>();

	public MediaPickerAdapter(List<MediaModel> data, int selectLimit) {
		super(R.layout.item_picker_media, data);
		setOnItemClickListener(this);

		this.selectLimit = selectLimit;
	}

	public MediaPickerAdapter(List<MediaModel> data, int selectLimit, ArrayList<MediaModel> selectedData) {
		super(R.layout.item_picker_media, data);
		setOnItemClickListener(this);

		this.selectLimit = selectLimit;
		this.selectedData.clear();
		this.selectedData.addAll(selectedData);
	}

	@Override
	protected void convert(BaseViewHolder holder, MediaModel item) {
		QMUIRadiusImageView2 imageIv = holder.getView(R.id.qiv2_item);
		// Flag 1 items get a fixed audio icon centered inside the view, and all others load a
		// cropped thumbnail from the path.
		if (item.getFlag() == 1) {
			imageIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageIv.setImageResource(R.drawable.icon_audio);
		} else {
			imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(getContext()).load(item.getPath()).into(imageIv);
		}

		CheckBox selectBox = holder.getView(R.id.cb_item);
		selectBox.clearFocus();
		selectBox.setChecked(selectedData.contains(item));

		TextView textView = holder.getView(R.id.tv_item);
		if (item.getFlag() == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(item.getDuration());
		}

	}

	/**
	 * Returns the live list itself, so a caller that modifies it changes which rows show as
	 * checked.
	 */
	public ArrayList<MediaModel> getSelectedData() {
		return selectedData;
	}

	public void setOnSelectLimitListener(OnSelectLimitListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
		MediaModel entity = getItem(position);

		//如果选择的图片列表包含当前选择的图片
		if (selectedData.contains(entity)) {
			selectedData.remove(entity);
		} else {
			//选择数限制为一并且已经选中了一个的情况
			if (this.selectLimit == 1 && this.selectedData.size() == this.selectLimit) {
				MediaModel beforeModel = this.selectedData.get(0);
				int beforePosition = getItemPosition(beforeModel);
				selectedData.clear();
				notifyItemChanged(beforePosition);
			} else if (selectedData.size() == this.selectLimit) {
				//选择数已达上限
				if (selectListener != null) {
					selectListener.onSelectLimit();
				}
				//不再选择
				return;
			}
			selectedData.add(entity);
		}
		notifyItemChanged(position);
	}

	public interface OnSelectLimitListener {
		/**
		 * 选择数已达上限
		 */
		void onSelectLimit();
	}
}
