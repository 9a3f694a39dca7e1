/*
 * Builds a drop-down popup from the popup_vertical layout and adds one inflated row per ActionItem
 * to its "tracks" container. A row click reports the row's position and action ID to the
 * item-click listener, then closes the window. Any closing of the window reaches onDismiss, which
 * passes it on to the caller's own dismiss listener. Both listeners are read when the event
 * happens, so they may be set before or after items are added.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of ActionItems shown under an anchor view. A click hands the item's position and
 * action ID to the listener and closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener
{
	/**
	 * pos is the index the item had when it was added; actionId is its ActionItem ID.
	 */
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Called from onDismiss whenever the window closes, including after a row click.
	 */
	public interface OnDismissListener
	{
		void onDismiss();
	}

	private Context m_context;
	private PopupWindow m_window;
	private ViewGroup m_tracks;
	/**
	 * Same order as the child views of m_tracks, so getActionItem(pos) returns the item a click
	 * reported.
	 */
	private List<ActionItem> m_items = new ArrayList<ActionItem>();
	private OnActionItemClickListener m_itemClickListener;
	private OnDismissListener m_dismissListener;

	/** Orientation 1 is the vertical list, the only layout the app uses. */
	public QuickAction(Context context, int orientation)
	{
		m_context = context;
		// The orientation argument is not read; the vertical layout is inflated whatever value is
		// passed.
		View root = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		m_tracks = (ViewGroup) root.findViewById(R.id.tracks);
		// The fourth argument makes the window focusable; width and height follow its content.
		m_window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Routes the window's closing to this object's onDismiss.
		m_window.setOnDismissListener(this);
		m_window.setOutsideTouchable(true);
		m_window.setAnimationStyle(R.style.Animations_PopUpMenu);
	}

	public void addActionItem(ActionItem action)
	{
		// Read before the add, so the first item gets 0, the second 1, and so on; the click
		// handler below keeps these values.
		final int pos = m_items.size();
		final int actionId = action.getActionId();
		m_items.add(action);

		View item = LayoutInflater.from(m_context).inflate(R.layout.action_item_vertical, null);
		((ImageView) item.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A missing listener is allowed; the popup still closes.
				if (m_itemClickListener != null)
					m_itemClickListener.onItemClick(QuickAction.this, pos, actionId);
				// Dismissed after the callback, so the dismiss listener always runs after
				// onItemClick.
				m_window.dismiss();
			}
		});
		m_tracks.addView(item);
	}

	public ActionItem getActionItem(int index)
	{
		// An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
		return m_items.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		m_itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener)
	{
		m_dismissListener = listener;
	}

	/** Every animation mode uses the grow/shrink pair of Animations_PopUpMenu. */
	public void setAnimStyle(int animStyle)
	{
	}

	public void show(View anchor)
	{
		m_window.showAsDropDown(anchor);
	}

	public void onDismiss()
	{
		if (m_dismissListener != null)
			m_dismissListener.onDismiss();
	}
}
