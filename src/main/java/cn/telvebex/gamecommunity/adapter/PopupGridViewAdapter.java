/*
 * Feeds a popup grid of Module cells, each showing the module name and an icon taken from
 * CommunityActivity.sCategory under the module's key. A category without a decoded blob shows
 * Const.IMG_FUNC and triggers Category.getCategoryIcon, and refreshIcons later copies the
 * downloaded blob onto the matching module. Every cell gets a touch listener that gives pressed
 * feedback by tinting the background, and a click listener that asks a CommunityActivity host to
 * change view to the module's key.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Iterator;
import java.util.List;

public class PopupGridViewAdapter extends BaseListAdapter {

	/**
	 * Raw list of Module entries; getView casts each entry and does not guard against a null list
	 * or null entries.
	 */
	private List items;

	public PopupGridViewAdapter(Context context) {
		super(context);
	}
	
	public PopupGridViewAdapter(BaseActivity activity) {
		super(activity);//设置context,该context是activity的实例
	}
	
	@Override
	public Object getItem(int position) {
		return (items != null) && (position >= 0 ) && (position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Cells have no stable ids of their own, so the position is the id.
		return position;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

	static final class ViewHolder {
		ImageView ivIcon;
		TextView tvText;
	}

	private void getTypeIcon(final Module module, ImageView ivIcon) {
		// A module whose key has no category leaves the image view unchanged, which on a recycled
		// cell can be the previous module's icon.
		Category c = CommunityActivity.sCategory.get(module.getKey());
		if (c != null) {
			if (c.getBlob() != null) {
				Bitmap icon = Util.getBitmapFromBytes(c.getBlob());
				ivIcon.setImageBitmap(icon);
			} else {
				ivIcon.setImageResource(Const.IMG_FUNC);
				Category.getCategoryIcon(mContext, PopupGridViewAdapter.this, c);
			}
		}
	}

	@Override
	public void refreshIcons(Category c) { // 刷新用于下载完图片后，替换图片
		if (c != null && (c.getBlob() != null)) {
			if (items != null && !items.isEmpty()) {
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					Module o = (Module) iterator.next();
					if (o != null && (c.getKey().equals(o.getKey()))) {
						o.setModuleIconBlob(c.getBlob());
						break;
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		final Module module = (Module) items.get(position);
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			row = mInflater.inflate(ResourcesUtil.getLayout("gc_popup_content_gridview"), null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) row.findViewById(ResourcesUtil.getId("gcIvPopIcon"));
			holder.tvText = (TextView) row.findViewById(ResourcesUtil.getId("gcTvContent"));
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}
		holder.tvText.setText(module.getName());
		getTypeIcon(module, holder.ivIcon);

		/*
		 * 为每一个view添加点击事件
		 */
		row.setBackgroundColor(Color.TRANSPARENT);
		row.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View pView, MotionEvent pEvent) {
				switch(pEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pView.setBackgroundColor(Color.CYAN); //设置背景为青色
						break;
					case MotionEvent.ACTION_CANCEL:
						pView.setBackgroundColor(Color.TRANSPARENT); //取消后背景为透明
						break;
					case MotionEvent.ACTION_UP:
						pView.setBackgroundColor(Color.TRANSPARENT); //抬起后背景为透明
						pView.performClick(); //添加监听后点击无效，所以强制点击
						break;
				}
				// Consuming every event means the view's own click handling never runs, which is
				// why ACTION_UP calls performClick explicitly.
				return true; //不向下传递事件（点击事件）
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				// The click only does something when mActivity is a CommunityActivity; with any
				// other context the tap is ignored.
				if(mActivity instanceof CommunityActivity) {
					((CommunityActivity)mActivity).changeView(module.getKey());
				}
			}
		});
		return row;
	}
}
