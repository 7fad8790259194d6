/*
 * A title-less variant of the context menu that inflates its own layout and replaces the content
 * view set by the parent constructor. It keeps its own inflater, view and list location because
 * the parent's fields are private, and overrides every method that uses them. The first added
 * option hides its separator so separators show only between options. Placement follows the
 * parent's rules, but a single options background shows the arrow up or down.
 */
package com.amazon.zico.contextmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.zico.R;

public class ContextMenuWindowNoHeader extends ContextMenuWindow {

	private LayoutInflater mInflater;

	@SuppressWarnings("unused")
	private Context mContext;

	private View mContextMenuView;

	private ViewGroup mContextMenuOptionsLayout;

	/**
	 * Shadows the parent's private field; both methods that touch it are overridden, so the
	 * parent's copy is unused here.
	 */
	private int[] mListLocation = { 0, 0 };

	private boolean addedFirstItem  = false;

	public ContextMenuWindowNoHeader(Context context) {
		// The parent constructor inflates the titled layout first; setContentView below replaces
		// it with the title-less one.
		super(context);

		mContext = context;

		mInflater = LayoutInflater.from(mContext);
		mContextMenuView = mInflater
				.inflate(R.layout.context_menu_noheader, null);

		mContextMenuOptionsLayout = (ViewGroup) mContextMenuView
				.findViewById(R.id.context_menu_options);

		setContentView(mContextMenuView);

		setFocusable(true);

		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

	@Override
	public void setListLocation(int[] listLocation) {
		mListLocation = listLocation;
	}

	@Override
	public void addMenuOption(String menuOption,
			android.view.View.OnClickListener listener) {

		View item = mInflater.inflate(R.layout.context_menu_item, null);
		TextView itemButton = (TextView) item
				.findViewById(R.id.context_menu_item);
		itemButton.setText(menuOption);
		itemButton.setOnClickListener(new DismissingOnClickListener(listener));

		// Only the first row loses its separator, so a line appears between rows but never above
		// the top one.
		if (addedFirstItem == false) {
			item.findViewById(R.id.context_menu_item_separator)
					.setVisibility(View.GONE);
			addedFirstItem = true;
		}

		mContextMenuOptionsLayout.addView(item);

	}

	@Override
	public void show(View anchor) {
		mContextMenuView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
		int xoff = anchorWidth / 2 - this.getWidth() / 2;

		int listHeight = mListLocation[1];

		// Same fit test and offsets as the parent, e.g. anchorY 500, anchorHeight 80 and height
		// 300 place the top at y 240, using the down-arrow background.
		if ((anchorY + quarterAnchorHeight) > this.getHeight()) {
			mContextMenuOptionsLayout
					.setBackgroundResource(R.drawable.container_menu_down);
			this.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, anchorY
					- this.getHeight() + anchorHeight / 2);

		} else {
			mContextMenuOptionsLayout
					.setBackgroundResource(R.drawable.container_menu_up);
			// Moves the drop-down up when the anchor lies above the list's y, with the same 1.3
			// divisor and integer truncation as the parent.
			if (anchorLocation[1] < listHeight) {
				yoffUp = -(anchorLocation[1] - listHeight + anchorHeight);
				yoffUp /= 1.3;
			}
			this.showAsDropDown(anchor, xoff, yoffUp);
		}
	}

	/**
	 * Runs the caller's listener and then dismisses this window, so every option closes the menu.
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
			ContextMenuWindowNoHeader.this.dismiss();
		}

	}

}
