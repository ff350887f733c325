package com.gallalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.elication.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is the first row,
 * so item click positions run one ahead of the adapter's.
 */
public class XListView extends ListView {

	/** Pull distance is divided by this, so the header follows the finger more slowly. */
	private static final float OFFSET_RADIO = 1.8f;
	/** How far (px) a pull up at the end must go to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private float mLastY = -1;
	private float mPullUp;

	/** Its height is how much of the header shows; the content inside keeps its own height. */
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterHint.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visibleHeight = mHeaderContainer.getLayoutParams().height;
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing && (visibleHeight > 0 || deltaY > 0)) {
				setHeaderVisibleHeight((int) (visibleHeight + deltaY / OFFSET_RADIO));
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderContainer.getLayoutParams().height > 0) {
				if (mHeaderContainer.getLayoutParams().height > mHeaderViewHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderVisibleHeight(int height) {
		height = Math.max(height, 0);
		mHeaderContainer.getLayoutParams().height = height;
		mHeaderContainer.requestLayout();
		if (!mPullRefreshing) {
			mHeaderHint.setText(height > mHeaderViewHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderVisibleHeight(mHeaderViewHeight);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** Called when the list is pulled down past the header, or pulled up / tapped at its end. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
