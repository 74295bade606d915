/*
 * Flattens a map of group names to lists of row maps into one list adapter, in which each group
 * contributes a header entry followed by its rows. buildItems tags every entry with a view type
 * and a group name. getView uses that type to take a header view from the host's keyed views or to
 * build a row view from a template named after the group.
 */
package com.cyrevan.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.ViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GroupedAdapter extends BaseAdapter {
	private List items;
	private int viewTypeCount = 0;
	private PullRefreshListView host;

	public GroupedAdapter(final PullRefreshListView host,
			final Map dataSource) {
		super();
		this.host = host;
		this.items = new ArrayList();
		this.buildItems(dataSource);
	}

	/**
	 * generate the items
	 * 
	 * @param dataSource
	 */
	private void buildItems(final Map dataSource) {
		// build grouped items
		final Set groups = dataSource.keySet();
		int count = 0;
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			final String element = (String) iter.next();
			final Map groupItem = new HashMap();
			// Headers get even types and their rows the next odd type: groups A with 2 rows and B
			// with 1 give types 0,1,1,2,3 and viewTypeCount 4.
			groupItem.put("type", count++);
			groupItem.put("name", element);
			this.items.add(groupItem);
			final ArrayList dElements = (ArrayList) dataSource.get(element);
			for (int i = 0; i < dElements.size(); i++) {
				final Map dElement = (Map) dElements.get(i);
				// Rows are copied, so adding type and name leaves the source maps unchanged.
				final Map item = new HashMap(dElement);
				item.put("type", count);
				item.put("name", element);
				this.items.add(item);
			}
			count++;
		}
		this.viewTypeCount = count;
	}

	public final void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		Map item = (Map) this.items.get(position);
		// A recycled view gets new data only when the host is not at its top, and is laid out
		// again only when its integer width differs from the host's.
		if (convertView != null) {
			if (!host.atTop)
				((DrViewElement) convertView).setData(item);
			if ((int) ((DrViewElement) convertView).getFrame().width != (int) this.host
					.getFrame().width) {
				Bounds rect = DRUtil.resolveRect(this.host.getFrame(),
						((DrViewElement) convertView).getStyle().getFrame(),
						((DrViewElement) convertView).getStyle().isCenter());
				((DrViewElement) convertView).setFrame(rect);
				DRUtil.resetLayoutParams(convertView);
			}
			return convertView;
		} else {
			int viewType = this.getItemViewType(position);
			String groupName = item.get("name").toString();
			View view;
			// Even types are headers shared from the host; odd types are rows built fresh against
			// a copy of the host frame.
			if (viewType % 2 == 0) {
				view = (View) this.host.getViewsByKey().get(groupName);
			} else {
				ViewBuilder viewFactory = ((ViewEngine) host.getLoader()).getViewBuilder();
				view = viewFactory.createNamedView(groupName,
						Bounds.copy(host.getFrame())); 
			}
			DRUtil.resetLayoutParams(view);
			((DrViewElement) view).setData(item);
			return view;
		}
	}

	@Override
	public final int getItemViewType(final int position) {
		Map item = (Map) this.items.get(position);
		return Integer.parseInt(item.get("type").toString());
	}

	@Override
	public final int getViewTypeCount() {
		// ListView需要至少一种类型(没有数据时为0)
		return this.viewTypeCount > 0 ? this.viewTypeCount : 1;
	}

}
