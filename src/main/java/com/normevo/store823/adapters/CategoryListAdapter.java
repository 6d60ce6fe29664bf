/*
 * Adapts a list of Category objects to an expandable list: each top-level category is a group, and
 * its getChildren() list supplies the child rows. A group row gets an arrow, turned by expansion
 * state, only when it has children. Names in both group and child rows are rendered through
 * Html.fromHtml. Ids are plain positions, and the adapter reports them as stable.
 */
package com.normevo.store823.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevo.store823.R;

import java.util.ArrayList;

import privaza.android.baselib.model.Category;

public class CategoryListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	/**
	 * May be null; getGroupCount then returns 0, while the other methods assume a non-null list.
	 */
	private ArrayList<Category> groups;

	public CategoryListAdapter(Context context, ArrayList<Category> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return (groups != null ? groups.size() : 0);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Category parent = groups.get(groupPosition);

		ArrayList<Category> childs = parent.getChildren();

		// A null or empty child list both count as 0 children.
		return ((childs != null) && (childs.size() > 0) ? childs.size() : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Category parent = groups.get(groupPosition);
		// Assumes the child list is non-null, which holds for any position allowed by
		// getChildrenCount.
		return parent.getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart in every group, so the first child of each group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Category group = (Category) getGroup(groupPosition);

		String headerTitle = group.getName();

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is ignored and a fresh row is inflated each time. A group without children
		// therefore keeps the layout's own image, never an arrow left over from a reused row.
		convertView = layoutInflater.inflate(R.layout.list_group, null);

		ArrayList<Category> childItems = group.getChildren();

		if ((childItems != null) && (childItems.size() > 0)) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.list_group_imageView);
			// The arrow is decoded from resources again on each call.
			Bitmap bMap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.arrow);
			Matrix mat = new Matrix();
			// Turns the arrow 270 degrees when the group is expanded and 90 degrees when it is
			// collapsed; createBitmap applies the turn with filtering.
			if (isExpanded) {
				mat.postRotate(270);
			} else {
				mat.postRotate(90);
			}
			imageView.setImageBitmap(Bitmap.createBitmap(bMap, 0, 0,
					bMap.getWidth(), bMap.getHeight(), mat, true));

		}

		TextView text = (TextView) convertView.findViewById(R.id.txtListHeader);
		text.setText(Html.fromHtml(headerTitle));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Category children = (Category) getChild(groupPosition,
				childPosition);

		String text = children.getName();

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Child rows reuse convertView when one is given, and only their text is reset.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.txtListItem);

		txtListChild.setText(Html.fromHtml(text));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
}
