package com.xiaomi.d.aclient.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with whole rows above (headers) and below (footers) its items. Each header or footer
 * fills one row, as wide as the grid; clicks on items reach the listener with the item's position in the adapter that
 * was set, headers and footers are not clickable.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private final ArrayList<View> mFooters = new ArrayList<View>();
	private ListAdapter mAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		mHeaders.add(view);
	}

	public void addFooterView(View view) {
		mFooters.add(view);
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** Cells before the first item. */
	private int headerCells() {
		return mHeaders.size() * columns();
	}

	/** The adapter position of the cell, or -1 for a header, footer or filler cell. */
	private int itemPosition(int cell) {
		int pos = cell - headerCells();
		return pos >= 0 && mAdapter != null && pos < mAdapter.getCount() ? pos : -1;
	}

	/** Rows the items fill, the last one padded with fillers. */
	private int itemRows() {
		return (mAdapter.getCount() + columns() - 1) / columns();
	}

	/** For the first cell of a header or footer row, its index in the headers then the footers; else -1. */
	private int wholeRow(int cell) {
		int row = cell / columns();
		int itemRows = itemRows();
		if (cell % columns() != 0 || (row >= mHeaders.size() && row < mHeaders.size() + itemRows)) {
			return -1;
		}
		return row < mHeaders.size() ? row : row - itemRows;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return headerCells() + itemRows() * columns() + mFooters.size() * columns();
			}

			@Override
			public Object getItem(int cell) {
				int pos = itemPosition(cell);
				return pos < 0 ? null : mAdapter.getItem(pos);
			}

			@Override
			public long getItemId(int cell) {
				return cell;
			}

			@Override
			public int getViewTypeCount() {
				return mAdapter.getViewTypeCount() + 1 + mHeaders.size() + mFooters.size();
			}

			/**
			 * The items' own types, then one for the fillers and one for each header and footer
			 * row, so the grid keeps those rows attached and hands each only itself to reuse.
			 */
			@Override
			public int getItemViewType(int cell) {
				int pos = itemPosition(cell);
				return pos >= 0 ? mAdapter.getItemViewType(pos) : mAdapter.getViewTypeCount() + 1 + wholeRow(cell);
			}

			@Override
			public boolean isEnabled(int cell) {
				return itemPosition(cell) >= 0;
			}

			@Override
			public View getView(int cell, View convertView, ViewGroup parent) {
				View view = cellView(cell, convertView, parent);
				if (cell % columns() == 0) {
					mRowStart = view;
				}
				return view;
			}

			private View cellView(int cell, View convertView, ViewGroup parent) {
				int pos = itemPosition(cell);
				if (pos >= 0) {
					return mAdapter.getView(pos, convertView, parent);
				}
				int whole = wholeRow(cell);
				if (whole >= 0) {
					return rowOf(whole < mHeaders.size() ? mHeaders.get(whole) : mFooters.get(whole - mHeaders.size()));
				}
				return new Filler(mRowStart);
			}
		});
	}

	/** The first cell of the row being laid out: the row's fillers take its height. */
	private View mRowStart;

	/** An empty cell as tall as the first cell of its row, so the rows below start under it. */
	private class Filler extends View {
		private final View mRowFirst;

		Filler(View rowFirst) {
			super(GridViewWithHeaderAndFooter.this.getContext());
			mRowFirst = rowFirst;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					mRowFirst == null ? 0 : mRowFirst.getMeasuredHeight());
		}
	}

	/** The header or footer in a frame as wide as the grid, drawn over its row's filler cells. */
	private View rowOf(View whole) {
		if (whole.getParent() instanceof FullWidthRow) {
			return (View) whole.getParent();
		}
		FullWidthRow row = new FullWidthRow();
		row.addView(whole);
		return row;
	}

	private class FullWidthRow extends FrameLayout {
		FullWidthRow() {
			super(GridViewWithHeaderAndFooter.this.getContext());
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int cell, long id) {
				int pos = itemPosition(cell);
				if (pos >= 0) {
					listener.onItemClick(parent, view, pos, id);
				}
			}
		});
	}
}
