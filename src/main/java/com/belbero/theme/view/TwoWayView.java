/*
 * Keeps its children in step with the adapter through a data-set observer: a change sets
 * mDataChanged and requests layout, and the next onMeasure rebuilds every child before measuring.
 * onLayout places the children left to right and records the row's full width in mContentWidth,
 * which scrollTo uses to clamp the horizontal offset. Touch handling scrolls once a move passes
 * the touch slop, and treats a release with no drag as a tap on the child under the finger.
 */
package com.belbero.theme.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: lays all of its adapter's views in one row, setItemMargin pixels apart, scrolls
 * sideways when dragged and hands a tap on an item to its OnItemClickListener. It holds every
 * item at once, so it suits short lists such as the four recommended themes.
 */
public class TwoWayView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mItemMargin;
	/**
	 * Row width including left and right padding, set in onLayout; scrollTo keeps the offset
	 * inside it.
	 */
	private int mContentWidth;
	/**
	 * Set by the observer and cleared by fillChildren; while true, the next onMeasure rebuilds
	 * every child from the adapter.
	 */
	private boolean mDataChanged;
	/**
	 * True once the current gesture has moved past mTouchSlop; a release while it is false counts
	 * as a tap.
	 */
	private boolean mDragging;
	private float mDownX;
	/**
	 * X of the previous event, so each move scrolls only by the distance since the last one.
	 */
	private float mLastX;
	private final int mTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidation is handled like a change: the children are rebuilt from whatever the
			// adapter now reports.
			onChanged();
		}
	};

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Always flags a rebuild, so a null adapter clears the children at the next measure.
		mObserver.onChanged();
	}

	public void setItemMargin(int itemMargin) {
		mItemMargin = itemMargin;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Asks the adapter for every item again, handing the old views back for reuse.
	 */
	private void fillChildren() {
		// The old children are kept so that position i reuses the view that was at i; old views
		// beyond the new count are dropped.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// addViewInLayout with preventRequestLayout true adds children during measure without
			// asking for yet another layout pass.
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
		}
		mDataChanged = false;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The rebuild happens here so that new children exist before they are measured.
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed pixel width is measured exactly, and anything else is left unspecified so
			// that each child takes its natural width, since the row may be wider than the view.
			int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// MATCH_PARENT and WRAP_CONTENT are negative, so they measure AT_MOST the available
			// height, or unspecified when the parent gives no limit.
			int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(heightSize, heightMode == MeasureSpec.UNSPECIFIED
							? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
			child.measure(widthSpec, heightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		// For example, children 120 px tall with 8 px of padding give 128; under AT_MOST 100 the
		// height becomes 100.
		if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && height > heightSize)) {
			height = heightSize;
		}
		// The width only takes what the parent allows; any content beyond it is reached by
		// scrolling.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mItemMargin;
		}
		// Subtracts the margin added after the last child. For example, 10 px padding on each side
		// and two 100 px children with an 8 px margin end at 226, giving 226 − 8 + 10 = 228.
		mContentWidth = left - (getChildCount() > 0 ? mItemMargin : 0) + getPaddingRight();
		// Clamps the current offset again, since the content or the view may now be narrower.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Limits x to the range 0 to contentWidth − width, with the lower bound applied last.
		// Content of 228 in a 200 px view allows 0–28, and content narrower than the view allows
		// only 0.
		super.scrollTo(Math.max(0, Math.min(x, mContentWidth - getWidth())), y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDragging = false;
			// Returning true on DOWN keeps the rest of the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				// Once dragging, the parent may no longer take the gesture away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// Moving the finger left lowers X, which raises the scroll offset. Movement made
				// before the slop was passed is not applied, because mLastX is updated on every
				// move.
				scrollTo(getScrollX() + (int) (mLastX - event.getX()), 0);
			}
			mLastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				// Adds the scroll offset because child bounds are kept in unscrolled layout
				// coordinates.
				int x = (int) event.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
			}
			mDragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
