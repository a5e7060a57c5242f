/*
 * Extends the tab widget with a per-tab Builder that edits a tab's custom view: its title, its
 * icon with an optional color filter, and a numeric badge. with() caches one Builder per tab
 * position in mTabBuilders, so settings build up across calls until build() writes them to the
 * view and attaches it with setCustomView. A Builder starts from whatever the tab's existing
 * custom view shows, or from a freshly inflated custom_tab layout when the tab has none. Badge
 * numbers are formatted by formatBadgeNumber, and content descriptions come from
 * getTabDescription.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

	/**
	 * Store Builder instances for the Tabs of this TabLayout, keyed by tab
	 * position. If there is no entry for a position, it is assumed to be null.
	 */
	private final SparseArray<Builder> mTabBuilders = new SparseArray<>();
	private Typeface mTypeface;

	public CustomTabLayout(Context context) {
		super(context);
		init();
	}

	public CustomTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


	/**
	 * getTabAt returns null for an index out of range, which makes with(Tab) throw
	 * IllegalArgumentException.
	 */
	public Builder with(int index) {
		return with(getTabAt(index));
	}

	/**
	 * Start customizing the {@link TabLayout.Tab} provided.
	 *
	 * @param tab The Tab to start
	 */
	public Builder with(TabLayout.Tab tab) {
		if (tab == null) {
			throw new IllegalArgumentException("Tab must not be null");
		}

		// The cache is keyed by position: the first call for a position creates and stores the
		// Builder, and later calls reuse it along with any settings already made.
		Builder builder = mTabBuilders.get(tab.getPosition());
		if (builder == null) {
			builder = new Builder(this, tab);
			mTabBuilders.put(tab.getPosition(), builder);
		}
		return builder;
	}

	private void init() {

	}

	public static final class Builder {

		/**
		 * Marks an unknown badge count; build shows it as empty text and hides the badge, since it
		 * is not above 0.
		 */
		private static final int INVALID_NUMBER = Integer.MIN_VALUE;

		final Context mContext;
		final TabLayout.Tab mTab;
		final View mView;
		TextView mTitleTextView;
		ImageView mIconView;
		TextView mBadgeTextView;
		Drawable mIconDrawable;
		Integer mIconColorFilter;
		String mTitle;
		ViewGroup mBadgeLayout;
		boolean mHasBadge = false;

		/**
		 * These are color resource ids, not color values; selected and unSelected resolve them
		 * with ContextCompat.getColor.
		 */
		int defaultTitleColor = R.color.black;
		int selectedTitleColor = R.color.primary_txt_color;

		int mBadgeCount = INVALID_NUMBER;

		private Builder(TabLayout layout, TabLayout.Tab tab) {
			mContext = layout.getContext();
			mTab = tab;

			// Reusing an existing custom view keeps whatever was set on it earlier; otherwise
			// custom_tab is inflated with the layout used only for layout params, not attached.
			if (mTab.getCustomView() != null) {
				mView = mTab.getCustomView();
			} else {
				mView = LayoutInflater.from(layout.getContext())
						.inflate(R.layout.custom_tab, layout, false);
			}

			if (mView != null) {
				mTitleTextView = mView.findViewById(R.id.title);
				mIconView = mView.findViewById(R.id.icon);
				mBadgeLayout = mView.findViewById(R.id.badge_layout);
				mBadgeTextView = mView.findViewById(R.id.tab_badge);
			}

			// The initial badge state is read back from the view: a visible layout means a badge
			// is shown, and the text is parsed, so "3" gives 3 while empty text gives
			// INVALID_NUMBER.
			if (mBadgeLayout != null && mBadgeTextView != null) {
				mHasBadge = mBadgeLayout.getVisibility() == View.VISIBLE;
				try {
					mBadgeCount = Integer.parseInt(mBadgeTextView.getText().toString());
				} catch (NumberFormatException nfe) {
					LOG.e(CustomTabLayout.class.getSimpleName(), "Error: ", nfe);
					mBadgeCount = INVALID_NUMBER;
				}
			}

			if (mIconView != null) {
				mIconDrawable = mIconView.getDrawable();
			}
		}

		public Builder hasBadge() {
			mHasBadge = true;
			return this;
		}

		public Builder noBadge() {
			mHasBadge = false;
			return this;
		}

		public Builder badge(boolean badge) {
			mHasBadge = badge;
			return this;
		}

		/**
		 * Restyles the view at once rather than at build(): the title color, badge text color and
		 * badge background change immediately.
		 */
		public Builder selected() {
			if (mTitleTextView != null) {
				mTitleTextView.setTextColor(ContextCompat.getColor(mContext, selectedTitleColor));
			}

			if (mBadgeLayout != null && mBadgeTextView != null) {
				mBadgeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.background_field_color));
				mBadgeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_chevron_black_right));
			}
			return this;
		}

		public Builder unSelected() {
			if (mTitleTextView != null) {
				mTitleTextView.setTextColor(ContextCompat.getColor(mContext, defaultTitleColor));
			}

			if (mBadgeLayout != null && mBadgeTextView != null) {
				mBadgeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
				mBadgeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_car_black));
			}
			return this;
		}

		public Builder title(String title) {
			mTitle = title;
			return this;
		}

		public Builder icon(int resId) {
			mIconDrawable = getDrawableCompat(mContext, resId);
			return this;
		}

		/**
		 * Set the tab icon using the drawable provided.
		 *
		 * @param drawable Drawable
		 */
		public Builder icon(Drawable drawable) {
			mIconDrawable = drawable;
			return this;
		}

		public Builder iconColor(Integer color) {
			mIconColorFilter = color;
			return this;
		}

		/**
		 * Counts from the text currently shown, not from mBadgeCount, so text "3" gives 4 even
		 * after two calls. Non-numeric text, including the "10+" or empty text that build can
		 * write, makes parseInt throw NumberFormatException.
		 */
		public Builder increase() {
			mBadgeCount = mBadgeTextView == null
					? INVALID_NUMBER : Integer.parseInt(mBadgeTextView.getText().toString()) + 1;
			return this;
		}

		public Builder decrease() {
			mBadgeCount = mBadgeTextView == null
					? INVALID_NUMBER : Integer.parseInt(mBadgeTextView.getText().toString()) - 1;
			return this;
		}

		/**
		 * Set the badge count and the badge visibility.
		 *
		 * @param count Number
		 */
		public Builder badgeCount(int count) {
			// Unlike build, this changes visibility immediately and needs mBadgeLayout to be
			// present; 0 hides the badge, and any other value, negatives included, shows it.
			if (count == 0) {
				mBadgeLayout.setVisibility(View.INVISIBLE);
			} else {
				mBadgeLayout.setVisibility(View.VISIBLE);
			}

			mBadgeCount = count;

			return this;
		}

		/**
		 * Builds the tab with the attributes set on this builder, and applies it to to the view.
		 *
		 */
		public void build() {
			if (mView == null) {
				return;
			}

			if (mTitleTextView != null && mTitle != null) {
				mTitleTextView.setText(mTitle);                                // Title
			}

			if (mBadgeLayout != null && mBadgeTextView != null) {

				// For example, a count of 12 shows "10+"; the badge stays visible only when a
				// badge was requested and the count is above 0.
				mBadgeTextView.setText(formatBadgeNumber(mBadgeCount));    // Count

				// Set Badge Visibility
				if (mHasBadge && mBadgeCount > 0) {
					mBadgeLayout.setVisibility(View.VISIBLE);
				} else {
					mBadgeLayout.setVisibility(View.INVISIBLE);
				}
			}

			if (mIconView != null && mIconDrawable != null) {
				// mutate() gives this drawable its own state so the filter does not reach other
				// users of the resource; it returns the same instance, so filtering mIconDrawable
				// afterwards still changes the shown icon.
				mIconView.setImageDrawable(mIconDrawable.mutate());     // Icon
				if (mIconColorFilter != null) {
					mIconDrawable.setColorFilter(mIconColorFilter, PorterDuff.Mode.MULTIPLY);
				}
			}


			// mTitle must be non-null here, because switching on a null string in
			// getTabDescription throws NullPointerException.
			mView.setContentDescription(getTabDescription(mTitle));
			mTab.setCustomView(mView);
		}
	}

	/**
	 * Utility method, to convert the provided number. If the number is greater than
	 * 10, return '10+'. An invalid number gives an empty String.
	 *
	 * @param number to convert
	 */
	private static String formatBadgeNumber(int number) {
		// A negative number recurses once on its magnitude, so -3 gives "-3" and -15 gives "-10+";
		// 0 through 10 print as they are, and 11 or more print "10+".
		String formatted;
		if (number == Builder.INVALID_NUMBER) {
			// cannot be negated, would recurse forever
			formatted = "";
		} else if (number < 0) {
			formatted = "-" + formatBadgeNumber(-number);
		} else if (number <= 10) {
			formatted = Integer.toString(number);
		} else {
			formatted = "10+";
		}
		return formatted;
	}

	public static String getTabDescription(String tabName) {
		String tabDescription;
		// Known tab names get a spoken hint appended, and FIND is announced as "Location"; any
		// other name is returned unchanged.
		switch (tabName) {
			case "HOME":
				tabDescription = tabName +
						". Double tap here to go to the Home Screen";
				break;
			case "ORDER":
				tabDescription = tabName +
						". Double tap here to browse " +
						" the LongHorn Steakhouse menu";
				break;
			case "FIND":
				tabDescription = "Location" +
						". Double tap here to search LongHorn Steakhouse Restaurants";
				break;
			case "MORE":
				tabDescription = tabName +
						". Double tap here to Account Settings and more options";
				break;
			default:
				tabDescription = tabName;
				break;
		}
		return tabDescription;
	}

	/**
	 * Get drawable compat method to get API compatible images.
	 *
	 * @param context Current Context
	 * @param resId   imageId
	 */
	private static Drawable getDrawableCompat(Context context, int resId) {
		Drawable currDrawable = null;

		try {
			// The overload that takes a Theme exists only from API 21, so older devices use the
			// one without a theme; a failed lookup is logged and returns null, which build then
			// skips.
			currDrawable =
					(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? context
							.getResources()
							.getDrawable(resId) :
							context.getResources().getDrawable(resId, context.getTheme());
		} catch (Exception e) {
			LOG.e(CustomTabLayout.class.getSimpleName(), "Error: ", e);
		}

		return currDrawable;
	}
}
