/*
 * Shows a titled popup menu next to an anchor view. Options are added as inflated rows whose click
 * runs the caller's listener and then dismisses the popup. show sizes the popup from its measured
 * content. It places the popup above the anchor when there is room and otherwise drops it below,
 * swapping arrow backgrounds to match.
 */
package com.amazon.zico.contextmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.zico.R;

public class ContextMenuWindow extends PopupWindow {

	private LayoutInflater mInflater;
	private Context mContext;
	private View mContextMenuView;
	private ViewGroup mContextMenuOptionsLayout;
	private ViewGroup mTitleLayout;
	private TextView mTitle;

	/**
	 * Only the y value is read, in show, as a threshold for moving the drop-down up;
	 * setListLocation stores the caller's array itself.
	 */
	private int[] mListLocation = { 0, 0 };

	public ContextMenuWindow(Context context) {
		super(context);

		mContext = context;

		mInflater = LayoutInflater.from(mContext);
		mContextMenuView = mInflater.inflate(R.layout.context_menu, null);
		mContextMenuOptionsLayout = (ViewGroup) mContextMenuView
				.findViewById(R.id.context_menu_options);
		mTitleLayout = (ViewGroup) mContextMenuView
				.findViewById(R.id.context_menu_title_layout);
		mTitle = (TextView) mContextMenuView
				.findViewById(R.id.context_menu_title);

		setContentView(mContextMenuView);

		setFocusable(true);

		// A non-null background lets PopupWindow dismiss on touches outside it together with
		// setOutsideTouchable.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

	public void setMenuTitle(String title) {
		mTitle.setText(title);
	}

	public void setListLocation(int[] listLocation) {
		mListLocation = listLocation;
	}

	public void addMenuOption(String menuOption, View.OnClickListener listener) {

		View item = mInflater.inflate(R.layout.context_menu_item, null);
		TextView itemButton = (TextView) item
				.findViewById(R.id.context_menu_item);
		itemButton.setText(menuOption);
		itemButton.setOnClickListener(new DismissingOnClickListener(listener));
		// Rows appear in the order they were added.
		mContextMenuOptionsLayout.addView(item);

	}

	public void show(View anchor) {
		mContextMenuView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Measuring with UNSPECIFIED lets the menu report its natural size, and layout sets the
		// width and height copied into the popup.
		mContextMenuView.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		mContextMenuView.layout(0, 0, mContextMenuView.getMeasuredWidth(),
				mContextMenuView.getMeasuredHeight());
		this.setWidth(mContextMenuView.getWidth());
		this.setHeight(mContextMenuView.getHeight());

		int[] anchorLocation = { 0, 0 };
		anchor.getLocationOnScreen(anchorLocation);
		int anchorY = anchorLocation[1];
		int anchorWidth = anchor.getWidth();
		int anchorHeight = anchor.getHeight();

		int quarterAnchorHeight = anchorHeight / 4;
		int yoffUp = -anchorHeight + quarterAnchorHeight;
		// Centres the popup on the anchor: a 400-wide anchor and a 200-wide popup give xoff 100.
		int xoff = anchorWidth / 2 - this.getWidth() / 2;

		int listHeight = mListLocation[1];

		// Shown above when the space above the anchor exceeds the popup height. With anchorY 500,
		// anchorHeight 80 and height 300: 520 > 300, so top y = 500 - 300 + 40 = 240.
		if ((anchorY + quarterAnchorHeight) > this.getHeight()) {
			mTitleLayout
					.setBackgroundResource(R.drawable.container_header_noarrow);
			mContextMenuOptionsLayout
					.setBackgroundResource(R.drawable.container_body_arrow);
			this.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, anchorY
					- this.getHeight() + anchorHeight / 2);

		} else {
			mTitleLayout
					.setBackgroundResource(R.drawable.container_header_arrow);
			mContextMenuOptionsLayout
					.setBackgroundResource(R.drawable.container_body_noarrow);
			if (anchorLocation[1] < listHeight) {
				// Default yoffUp is -anchorHeight*3/4. With anchorY 100, listHeight 150 and
				// anchorHeight 80 it becomes -30, and the compound division truncates -23.07 to
				// -23.
				yoffUp = -(anchorLocation[1] - listHeight + anchorHeight);
				yoffUp /= 1.3;
			}
			this.showAsDropDown(anchor, xoff, yoffUp);
		}
	}

	/**
	 * Wraps the caller's listener so the menu closes after every option click.
	 */
	private class DismissingOnClickListener implements
			android.view.View.OnClickListener {

		private View.OnClickListener mOnClickListener;

		public DismissingOnClickListener(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}

		@Override
		public void onClick(View view) {
			mOnClickListener.onClick(view);
			ContextMenuWindow.this.dismiss();
		}

	}

}
