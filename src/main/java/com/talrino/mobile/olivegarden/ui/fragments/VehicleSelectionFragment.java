/*
 * Lets the user pick either a vehicle type or a vehicle color for pickup details, depending on the
 * "For" argument, and hands the chosen index back to the fragment that opened it. In type mode,
 * one row per type is inflated into a container inside a scroll view, and selectItem highlights
 * the chosen row. In color mode, CustomGridAdapter draws swatches from a boolean array that the
 * grid's click listener rewrites. onTabResumed runs prepareVehicleList, then setSelectedDetails,
 * so that the mode and the rows exist before any stored choice is restored. The save button
 * delivers selectedPosition only after a tap in this session; otherwise it just goes back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.VehicleUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;

public class VehicleSelectionFragment extends OGBaseTabFragment implements View.OnClickListener {

	private View view;
	private LinearLayout dummy_container;
	private GridView vehicle_color_grid;
	private ScrollView scrollview;
	/**
	 * Set in prepareVehicleList and read later by setSelectedDetails and the header title, so
	 * prepareVehicleList must run first.
	 */
	String forVehicle;
	private CustomGridAdapter customGridAdapter;
	/**
	 * Becomes true only when the user taps a row or swatch; restoring a choice from the arguments
	 * leaves it false.
	 */
	private boolean isVehicleSelected;
	/**
	 * Indexes the type list or the color list, depending on the mode, and is the value sent back
	 * as the result.
	 */
	int selectedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pickup_info_vehicle_select, container, false);

		dummy_container = (LinearLayout) view.findViewById(R.id.dummy_container);
		vehicle_color_grid = (GridView) view.findViewById(R.id.vehicle_color_grid);

		((TextView) view.findViewById(R.id.save_btn)).setOnClickListener(this);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		return view;
	}

	private void prepareVehicleList() {
		// The literal is the receiver of equalsIgnoreCase, so a missing "For" value falls into the
		// color branch instead of throwing.
		forVehicle = getArguments().getString("For");

		if (("Type").equalsIgnoreCase(forVehicle)) {
			vehicle_color_grid.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);
			// Rows are added only once, so later tab resumes do not duplicate them; child index
			// then equals list index, which selectItem relies on.
			if (dummy_container.getChildCount() == 0) {
				String vehicleTypeList[] = VehicleUtils.getVehicleTypeList(getContext());
				for (int indexVehicle = 0; indexVehicle < vehicleTypeList.length; indexVehicle++) {
					// The icon list is read in parallel with the type list by the same index.
					showVehicleTypeSelection(vehicleTypeList[indexVehicle], VehicleUtils.getVehicleIconsList()[indexVehicle], indexVehicle);
				}

                trackingStateVehicle("order togo|checkout|pick up information|vehicle type");
			}
		} else {
			scrollview.setVisibility(View.GONE);
			vehicle_color_grid.setVisibility(View.VISIBLE);
			selectedPosition = getArguments().getInt("selectedVehicleColor");
			// The listener closure captures this one array, so each tap rewrites it in place
			// before handing it to the adapter.
			final boolean[] isSelected = new boolean[VehicleUtils.getVehicleColor(getContext()).length];
			for (int i = 0; i < VehicleUtils.getVehicleColor(getContext()).length; i++) {
				isSelected[i] = false;
			}

			// The adapter is built once and reused on later resumes; each resume passes the fresh
			// array through setSelected below.
			if (customGridAdapter == null) {
				customGridAdapter = new CustomGridAdapter(getActivity(), VehicleUtils.getVehicleColor(getContext()), VehicleUtils.getVehicleColorValues(), isSelected);
			}
			vehicle_color_grid.setAdapter(customGridAdapter);

			vehicle_color_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Exactly one flag ends up true, for example a tap at 2 of 5 colors gives
					// false, false, true, false, false.
					isVehicleSelected = true;
					selectedPosition = position;
					for (int i = 0; i < isSelected.length; i++) {
						isSelected[i] = i == position ? true : false;
					}
					customGridAdapter.setSelected(isSelected);
				}
			});

			// The stored color is highlighted only when this flag is true; with
			// selectedVehicleColor 3 and the flag false, every swatch stays plain, though
			// selectedPosition keeps 3.
			boolean isCarColorSelected = getArguments().getBoolean("isCarColorSelected");
			for (int i = 0; i < isSelected.length; i++) {
				isSelected[i] = i == selectedPosition && isCarColorSelected ? true : false;
			}
			customGridAdapter.setSelected(isSelected);

			trackingStateVehicle("order togo|checkout|pick up information|vehicle color");
		}
	}

	private void trackingStateVehicle(String value) {
		HashMap<String, Object> moreInfo = new HashMap<>();
		// Tags the tracked state with "yes" or "no" for the capacity-management setting.
		moreInfo.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");

		TalrinoAnalyticUtils.setTrackingForState(getActivity(), value, "order togo", moreInfo);
	}

	/**
	 * Only type mode restores a choice here, because color mode already does it inside
	 * prepareVehicleList.
	 */
	private void setSelectedDetails() {
		if (("Type").equalsIgnoreCase(forVehicle)) {
			int selectedPosition = getArguments().getInt("selectedVehicleType");
			boolean isCarTypeSelected = getArguments().getBoolean("isCarTypeSelected");
			if (isCarTypeSelected) {
				selectItem(selectedPosition);
			}
		}
	}

	/**
	 * Items are labels and colors are drawable resource ids at the same index; isSelected must be
	 * at least as long as items.
	 */
	public class CustomGridAdapter extends BaseAdapter {
		private Context context;
		private String[] items;
		private int[] colors;
		private boolean[] isSelected;
		LayoutInflater inflater;
		LinearLayout root_layout;

		public CustomGridAdapter(Context context, String[] items, int[] icons, boolean[] isSelectedValues) {
			this.context = context;
			this.items = items;
			colors = icons;
			isSelected = isSelectedValues;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public void setSelected(boolean[] isSelected) {
			this.isSelected = isSelected;
			// Notifying makes the grid rebind every visible cell with the new flags.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is safe to reuse because the swatch, label and border are all reset
			// below.
			if (convertView == null) {
                convertView = inflater.inflate(R.layout.pickup_info_vehicle_color_adapter, null);
			}

			root_layout = (LinearLayout) convertView.findViewById(R.id.root_layout);
			convertView.findViewById(R.id.vehicle_color_view).setBackgroundResource(colors[position]);

			TextView text = (TextView) convertView.findViewById(R.id.vehicle_color_text);
			text.setText(items[position]);

			if ((isSelected[position] == true)) {
				root_layout.setBackgroundResource(R.drawable.border_red_button);
			} else {
				root_layout.setBackgroundResource(R.drawable.border_white_vehicle);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}
	}

	/**
	 * Inflates one type row and appends it; the position is captured so a tap selects this row.
	 */
	private void showVehicleTypeSelection(String vehicleType, int icon, final int position) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pickup_info_vehicle_select_adapter, null, false);
		final LinearLayout root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
		ImageView vehicle_icon_image = (ImageView) view.findViewById(R.id.vehicle_icon_image);
		vehicle_icon_image.setImageResource(icon);

		TextView vehicle_type_text = (TextView) view.findViewById(R.id.vehicle_type_text);
		vehicle_type_text.setText(vehicleType);

		root_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isVehicleSelected = true;
				selectItem(position);
			}
		});
		dummy_container.addView(view);
	}

	/**
	 * Walks the rows by index up to the type count, giving the matching row a check mark and red
	 * border; INVISIBLE keeps each other row's check mark space.
	 */
	private void selectItem(int position) {
		selectedPosition = position;
		for (int index = 0; index < VehicleUtils.getVehicleTypeList(getContext()).length; index++) {
			View child = dummy_container.getChildAt(index);
			if (position == index) {
				child.findViewById(R.id.vehicle_selected).setVisibility(View.VISIBLE);
				child.findViewById(R.id.root_layout).setBackgroundResource(R.drawable.border_red_button);
			} else {
				child.findViewById(R.id.vehicle_selected).setVisibility(View.INVISIBLE);
				child.findViewById(R.id.root_layout).setBackgroundResource(R.drawable.border_white);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.previous_screen:
				getActivity().onBackPressed();
				break;
			case R.id.save_btn:
				// Without a tap in this session, save acts like back and sends no result.
				if (isVehicleSelected) {
					sendSelectedVehicle();
				} else {
					getActivity().onBackPressed();
				}
				break;
		}
	}

	private void sendSelectedVehicle() {
		if (getActivity() == null && !isAdded()) {
			return;
		}

		// With no target fragment there is nowhere to deliver the choice, so the screen stays
		// open.
		if (getTargetFragment() == null) {
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("Vehicle", selectedPosition);
		// Calls the target's onActivityResult directly with its request code and RESULT_OK, then
		// pops this screen.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		getActivity().onBackPressed();
	}

	@Override
	public void onTabResumed() {
		super.onTabResumed();
		prepareVehicleList();
		setSelectedDetails();
		// The title is the type or color string, or empty when "For" is null or empty.
		setHeaderContent(true, !TextUtils.isEmpty(forVehicle) ? (((forVehicle).equalsIgnoreCase("Type") ? getResources().getString(R.string.vehicle_type)
				: getResources().getString(R.string.vehicle_color)))
				: "", true, false);
		setCartLayout(false);
		hideFooterMenu();
	}
}
