/*
 * SimpleAdapter subclass that binds each map row to the views listed in "to" and keeps a per-row
 * checked flag in a boolean array whose length is fixed at construction to the size of the data.
 * getView inflates or reuses a row, caches its views in a ViewHolder, and takes the last "to" view
 * to be the CheckBox. The checkbox listeners record user clicks in the array, while the bulk
 * select and toggle methods change the array and then call notifyDataSetChanged. The selection
 * queries turn the flags into positions, and then into the rows' "index" strings parsed as
 * numbers.
 */
package com.rallevia.wifihotspot.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 信息集合总adapter
 * 
 */
public class CheckBoxAdapter extends SimpleAdapter {

	/**
	 * Indexed by list position, not by the row's "index" value.
	 */
	boolean[] item_checked = null;
	Context context = null;

	int resource = 0;
	List<? extends Map<String, ?>> data = null;
	String[] from = null;
	int[] to = null;
	LayoutInflater inflater = null;

	public CheckBoxAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;

		// A null or empty list gets a zero-length array, so the bulk methods and
		// getSelectedItemIndexes do nothing on it.
		if (data != null && data.size() > 0) {
			item_checked = new boolean[data.size()];
		} else {
			item_checked = new boolean[0];
		}

		// 默认所有选项都是未选中状态
		for (int i = 0; i < item_checked.length; i++)
			item_checked[i] = false;

		this.resource = resource;
		this.from = from;
		this.to = to;
		this.data = data;

	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();

	}

	/**
	 * 始终返回null
	 */
	@Override
	public Object getItem(int position) {
		// Callers must read rows through the data list, not through getItem.
		return null;
	}

	/**
	 * 返回一个一个选中项的ID值
	 */
	@Override
	public long getItemId(int position) {
		Map<String, Object> item = (Map<String, Object>) data.get(position);
		long index = 0;
		if (item.containsKey("index")) {
			// The "index" value must be a numeric String. Example: "12" gives 12, and a row
			// without the key gives 0.
			index = Long.parseLong((String) item.get("index"));
		}
		return index;
	}

	/**
	 * 返回所有选定项的ID值
	 * 
	 * @return 返回一个int数组，该数组中的元素为所有被选中项的ID值
	 */
	public int[] getItemSelectedIds() {
		int[] ids = null;
		// Only the first row is checked for an "index" key. The method returns null, not an empty
		// array, when the list is empty, that key is missing, or nothing is selected.
		if (data != null && data.size() > 0
				&& data.get(0).containsKey("index")) {
			int[] indexs = getSelectedItemIndexes();
			if (indexs.length > 0) {
				ids = new int[indexs.length];
				for (int i = 0; i < indexs.length; i++) {
					// Example: flags {false, true, true} with "index" values "5", "8", "9" give
					// {8, 9}.
					ids[i] = Integer
							.parseInt((String) data.get(indexs[i]).get("index"));
				}
			}
		}
		return ids;
	}

	/**
	 * 返回所有选定项的Index值
	 * 
	 * @return 返回一个int数组，该数组中的元素值代表所有被用户选中项的Index值。
	 */
	public int[] getSelectedItemIndexes() {
		int[] indexs = null;
		if (item_checked != null && item_checked.length != 0) {
			// 返回选中条目的position数组
			int selectedCount = 0;
			// The first pass counts the checked rows so the result array can be sized exactly, and
			// the second pass fills it. Example: {true, false, true} gives {0, 2}.
			int j = item_checked.length;
			for (int i = 0; i < j; i++) {
				if (item_checked[i]) {
					selectedCount++;
				}
			}
			indexs = new int[selectedCount];
			int index = 0;
			for (int i = 0; i < j; i++) {
				if (item_checked[i]) {
					indexs[index++] = i;
				}

			}
		} else {
			indexs = new int[0];
		}
		return indexs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			if (inflater == null) {
				// 虚拟布局加载器
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// 加载新布局来显示此条目
			view = inflater.inflate(this.resource, null);
			// The holder has one slot per "to" id, and the last slot must hold a CheckBox or the
			// cast below fails.
			viewHolder = new ViewHolder(this.to.length);
			// 填充每个view对应的信息
			for (int i = 0; i < this.to.length; i++) {
				viewHolder.views[i] = view.findViewById(this.to[i]);
			}
			// 在布局中查找多选框
			viewHolder.checkBox = (CheckBox) viewHolder.views[viewHolder.views.length - 1];
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// 将View显示为对应的数据
		Map<String, ?> item_data = data.get(position);
		// from[i] is bound to views[i], so "from" must not be longer than "to".
		for (int i = 0; i < this.from.length; i++) {
			setViewData(viewHolder.views[i], item_data.get(this.from[i]));
		}

		// The new listener is attached before setChecked. A recycled view's old listener, bound to
		// another position, would otherwise write this row's state into that position.
		viewHolder.checkBox.setOnCheckedChangeListener(new MyCheckBoxChangedListener(
				position));

		if (item_checked[position]) // 选中
			viewHolder.checkBox.setChecked(true);
		else
			viewHolder.checkBox.setChecked(false); // 不选中

		return view;
	}

	/**
	 * 全部选中
	 */
	public void selectAll() {

		for (int i = 0; i < item_checked.length; i++) {
			item_checked[i] = true;
		}
		this.notifyDataSetChanged();

	}


	/**
	 * 设置视图显示
	 */
	public void setViewData(View view, Object data) {
		// A TextView expects a String, an ImageView expects an Integer background resource id, and
		// a ProgressBar expects an Integer progress value. Other view types are left unchanged.
		if (view instanceof TextView) {
			((TextView) view).setText((String) (data));
		} else if (view instanceof ImageView) {
			view.setBackgroundResource((Integer) data);
		} else if (view instanceof ProgressBar) {
			((ProgressBar) view).setProgress((Integer) data);
		}
	}

	/**
	 * 修改位置为id的选中项的选中状态，已达到反转选中状态的作用
	 * 
	 * @param id
	 *            选中项在数据中的位置值
	 */
	public void toggle(int id) {
		// The id is a list position, not an "index" value.
		if (item_checked[id])
			item_checked[id] = false;
		else
			item_checked[id] = true;
		this.notifyDataSetChanged();
	}

	/**
	 * 修改所有选中项的选中状态，已达到反转选中状态的作用
	 */
	public void toggleAll() {

		for (int i = 0; i < item_checked.length; i++) {
			if (item_checked[i])
				item_checked[i] = false;
			else
				item_checked[i] = true;

		}
		this.notifyDataSetChanged();

	}

	/**
	 * 全部不选中
	 */
	public void unSelectAll() {

		for (int i = 0; i < item_checked.length; i++) {

			item_checked[i] = false;

		}
		this.notifyDataSetChanged();

	}
	/**
	 * 复选框修改事件监听类
	 * class MyCheckBoxChangedListener
	 */
	class MyCheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener
	{
		int position = 0;
		public MyCheckBoxChangedListener(int position) {

			super();
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Only the array is updated here, without notifyDataSetChanged, because the CheckBox
			// already shows the new state.
			if (isChecked)
			{
				item_checked[position] = true;
			} else {
				item_checked[position] = false;
			}
		}
	}


	/**
	 * 
	 * 类名称：CheckBoxAdapter.java
	 * 类描述 ：
	 *    条目中各视图及多选框的ViewHolder
	 * class ViewHolder
	 */
	class ViewHolder {
		public CheckBox checkBox;
		public View[] views;

		public ViewHolder(int to_length) {
			views = new View[to_length];
		}
	}

}
