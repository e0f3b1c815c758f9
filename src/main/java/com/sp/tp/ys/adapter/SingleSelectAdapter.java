/*
 * Base class for lists in which one position is highlighted. Subclasses read selectedPosition in
 * convert.
 */
package com.sp.tp.ys.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SingleSelectAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

	protected int selectedPosition;

	public SingleSelectAdapter(int layoutResId, List<T> data) {
		super(layoutResId, data);
	}

	/**
	 * 设置选中的位置
	 */
	public boolean setSelectedPosition(int selectedPosition) {
		//如果选中的位置没有改变
		if (this.selectedPosition == selectedPosition) {
			return false;
		}
		// Rejects positions past the last item. For example, with 5 items, 5 returns false and 4
		// is accepted.
		if (selectedPosition > getItemCount() - 1) {
			return false;
		}
		// Both the old and the new rows are refreshed so the highlight moves.
		int oldSelectedPosition = this.selectedPosition;
		this.selectedPosition = selectedPosition;
		//刷新旧的选择位置
		notifyItemChanged(oldSelectedPosition);

		//刷新新的选择位置
		notifyItemChanged(this.selectedPosition);
		return true;
	}
}
