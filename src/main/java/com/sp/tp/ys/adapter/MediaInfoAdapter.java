/*
 * Lists media entries, each with a thumbnail that Glide loads from the file path, the file name,
 * and a detail line giving size and dimensions.
 */
package com.sp.tp.ys.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sp.tp.ys.R;
import com.sp.tp.ys.entity.MediaModel;

import java.util.List;

public class MediaInfoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

	public MediaInfoAdapter(List<MediaModel> data) {
		super(R.layout.item_pic_compression, data);
	}

	@Override
	protected void convert(BaseViewHolder holder, MediaModel item) {
		ImageView thumbnailView = holder.getView(R.id.iv_item1);
		Glide.with(getContext()).load(item.getPath()).into(thumbnailView);

		holder.setText(R.id.tv_item1, item.getName());

		// The detail line joins size and dimensions with a full-width comma, as in
		// "<size>，1920*1080".
		holder.setText(R.id.tv_item2, item.getSize() + "，" + item.getWidth() + "*" + item.getHeight());

	}
}
