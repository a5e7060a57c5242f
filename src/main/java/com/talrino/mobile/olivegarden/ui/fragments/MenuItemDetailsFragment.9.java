package com.talrino.mobile.olivegarden.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu item details screen: builds and validates the order line for the selected item,
 * gathers its chosen options and prices, and writes the resulting order into the
 * offline cache.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

	private String currentSelectedSku;

	private EditText editTextLabelItem;


	private List<OptionsMenuList> availableOptions = new ArrayList<>();


	private MenuDetails mMenuDetails;

	/**
	 * Both quantities start at 1.
	 */
	private int orderQtyTotal = 1, editQuantity = 1;
	private int portionType = 3;
	private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
	/**
	 * mItemPrice gathers option prices for the cached order line. mItemPriceOff gathers them for
	 * the offline copy.
	 */
	private double mItemPrice = 0, mItemPriceOff = 0;
	private boolean isComplex = false,  isFromShoppingCart = false;
	private String mRestaurantId;

	private int menuPosition = -1;
	private List<MenuOption> menuOptionList;
	List<ComplexOptionsList> rawComplexOptions;
	private CreateOrders tempOrders;
	private List<OptionsMenuList> options = new ArrayList<>();

	private boolean isAlcohol = false, isFoodItem = false;
	private List<MenuOption> menuOptions = new ArrayList<>();


	/**
	 * Does nothing without an attached activity or loaded menu details. It aborts with an alert on
	 * the first missing mandatory selection.
	 */
	private void createOrder() {
		if (getActivity() == null || mMenuDetails == null) {
			return;
		}
		String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
		String time = PreferenceManager.TIME_PICK.getStringValue(getActivity());
		OrderMenuItem item = new OrderMenuItem();
		double mItemPrice1 = getSelectedPrice();
		item.setId(mMenuDetails.getId());
		item.setCatalogRefId(mMenuDetails.getCatalogRefId());
		item.setQuantity(orderQtyTotal);
		item.setPrice(mItemPrice1);
		item.setName(mMenuDetails.getName());
		item.setOptions(new ArrayList<>());
		item.setAddOrderName("");
		item.setCustomizeName(editTextLabelItem.getText().toString());
		item.setOptions(getComplexOptionList(selectedComplexOption));
		item.setItemInstructions(getMTxtSpecialInstruction());


		if (availableOptions != null && !availableOptions.isEmpty()) {
			List<String> optionsMenuListMandatory = new ArrayList<>();


			// Collects the leading mandatory options; stops at the first optional one.
			for (int i = 0; i < availableOptions.size() && availableOptions.get(i).isMandatory(); i++) {
				// Records each leading mandatory group. The inner loops add mandatory sub-groups
				// found under whatever the user chose in it.
				optionsMenuListMandatory.add(availableOptions.get(i).getOptionId());
				OptionsMenuList optionMenu = availableOptions.get(i);


				for (int j = 0; j < selectedComplexOption.size(); j++) {
					OptionsMenuList optionMenu2 = selectedComplexOption.get(j);
					if (optionMenu2.getOptions() != null
							&& !optionMenu2.getOptions().isEmpty()) {
						// Sub-options are required only under the choice the user picked in this
						// group. Group ids match regardless of case.
						if (availableOptions.get(i).getOptionId().equalsIgnoreCase(optionMenu2.getOptionId())) {
							for (int k = 0; k < optionMenu2.getOptions().size(); k++) {

								String id = optionMenu2.getOptions().get(k).getOptionId();
								if(optionMenu.getOptions() != null && !optionMenu.getOptions().isEmpty()) {
									for (int p = 0; p < optionMenu.getOptions().size(); p++) {
										MoreOptionsMenu moreOptionsMenuData = optionMenu.getOptions().get(p);
										if (moreOptionsMenuData.getOptionId().equalsIgnoreCase(id)) {
											for (int l = 0; l < moreOptionsMenuData.getMoreOptions().size(); l++) {
												if (moreOptionsMenuData.getMoreOptions().get(l).isMandatory()) {
													optionsMenuListMandatory.add(moreOptionsMenuData.getMoreOptions().get(l).getOptionId());
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// Every group with at least one selection, at top level or one level down, is struck
			// off the required list. List.remove(Object) drops only the first equal id.
			for (OptionsMenuList menu : selectedComplexOption) {
				if(!menu.getOptions().isEmpty()){
					optionsMenuListMandatory.remove(menu.getOptionId());
					if(menu.getOptions() != null && !menu.getOptions().isEmpty()) {
						List<MoreOptionsMenu> moreOptionsMenuList = menu.getOptions();
						for(int k = 0; k < moreOptionsMenuList.size(); k++){
							if(moreOptionsMenuList.get(k).getMoreOptions() != null
							&& !moreOptionsMenuList.get(k).getMoreOptions().isEmpty()) {
								List<OptionsMenuList> moreOptionList = moreOptionsMenuList.get(k).getMoreOptions();
								if(moreOptionList != null && !moreOptionList.isEmpty()) {
									for (int kj = 0; kj < moreOptionList.size(); kj++) {
										if (moreOptionList.get(kj).getOptions() != null
												&& !moreOptionList.get(kj).getOptions().isEmpty())
											optionsMenuListMandatory.remove(moreOptionList.get(kj).getOptionId());
									}
								}
							}

						}
					}
				}
			}


			// Whatever is still in the required list is missing. The alert names the first option
			// group whose id equals the first leftover id. If nothing was selected at all, it
			// names the first group instead. The alert returns before any cache write, so nothing
			// is saved.
			for (OptionsMenuList optionMenu : availableOptions) {
				if (!optionsMenuListMandatory.isEmpty() && optionMenu.getOptionId().equalsIgnoreCase(optionsMenuListMandatory.get(0))
						|| item.getOptions().isEmpty() && !optionsMenuListMandatory.isEmpty()) {

					showAlert(null, getResources().getString(R.string.you_forget_to_make_selection_choice) + " " + optionMenu.getOptionName(), null);
					return;
				} else {

					if(optionMenu.getOptions() != null && !optionMenu.getOptions().isEmpty()) {
						List<MoreOptionsMenu> moreOptionsMenuList = optionMenu.getOptions();
						for(int k = 0; k < moreOptionsMenuList.size(); k++){
							if(moreOptionsMenuList.get(k).getMoreOptions() != null
									&& !moreOptionsMenuList.get(k).getMoreOptions().isEmpty()) {
								List<OptionsMenuList> moreOptionList = moreOptionsMenuList.get(k).getMoreOptions();
								if(moreOptionList != null && !moreOptionList.isEmpty()) {
									for (int kj = 0; kj < moreOptionList.size(); kj++) {
										// Runs the same missing-selection test against the nested
										// groups, so the alert can name a sub-option.
										if (!optionsMenuListMandatory.isEmpty() && moreOptionList.get(kj).getOptionId().equalsIgnoreCase(optionsMenuListMandatory.get(0))
												|| item.getOptions().isEmpty() && !optionsMenuListMandatory.isEmpty()) {
											showAlert(null, getResources().getString(R.string.you_forget_to_make_selection_choice) + " " + moreOptionList.get(kj).getOptionName(), null);
											return;
										}
									}
								}
							}

						}
					}
				}
			}
		}

		tempOrders = CacheUtils.getOrderCache(getActivity());
		// Option ids are passed to the cache in catalogue order, not selection order.
		List<String> params = getComplexOptionList(sortRevertOptionListMandatoryPriority(
				OrderUtils.getSelectedOptions(
				getContext(), menuOptionList, availableOptions)));
		tempOrders = CacheUtils.insertOrderMenu(tempOrders, item, isComplex, isFromShoppingCart, editQuantity, params, menuPosition);

		// User info is attached only while no delivery data has been entered.
		if (!CacheUtils.isAlreadyInputDeliveryData(getActivity())) {
			tempOrders = setUserInfoToPostBody(tempOrders,true);
		}

		tempOrders.setPickupDate(date);
		tempOrders.setPickupTime(time);
		tempOrders.setCarSideEnabled("NO");
		tempOrders.setCarType("");
		tempOrders.setCarColor("");
		tempOrders.setIncludeSilverware(false);
		tempOrders.setRestaurantId(mRestaurantId);
		// A null or empty coupon code is stored as "".
		tempOrders.setCouponCode(!CommonUtils.isEmptyTextOrNull(tempOrders.getCouponCode()) ? tempOrders.getCouponCode() : "");
		createOrderOffline(menuPosition, isFromShoppingCart, false);

	}

	/**
	 * Reorders the selected options into the catalogue order of rawComplexOptions. Selected
	 * options with no catalogue entry are dropped. rawComplexOptions must be non-null.
	 */
	private List<OptionsMenuList> sortRevertOptionListMandatoryPriority(List<OptionsMenuList> selectedOptions) {

		List<OptionsMenuList> optionList = new ArrayList<>();
		for(ComplexOptionsList complexOptionsList : rawComplexOptions) {
			for(OptionsMenuList optionMenu : complexOptionsList.getOptions()) {
				OptionsMenuList sortedOptionsMenuList = getOptionMenuById(selectedOptions, optionMenu.getOptionId());
				if(sortedOptionsMenuList != null) {
					optionList.add(sortedOptionsMenuList);
				}
			}
		}
		return optionList;
	}

	/**
	 * Returns the first option whose id matches regardless of case, or null. optionId must be
	 * non-null.
	 */
	private OptionsMenuList getOptionMenuById(List<OptionsMenuList> selectedOptions, String optionId) {

		for(OptionsMenuList optionMenu : selectedOptions) {
			if(optionId.equalsIgnoreCase(optionMenu.getOptionId())) {
				return optionMenu;
			}
		}
		return null;
	}

	/**
	 * Flattens selected ids depth-first, with each parent before its children. As a side effect,
	 * it adds every selected entry's price to mItemPrice. An empty or null input returns an empty
	 * list and adds nothing.
	 */
	private List<String> getComplexOptionList(List<OptionsMenuList> optionsMenuList) {
		List<String> options = new ArrayList<>();
		if (optionsMenuList == null || optionsMenuList.isEmpty()) {
			return options;
		}
		for (OptionsMenuList optionsMenu : optionsMenuList) {
			if (optionsMenu.getSelectedId() != null) {
				options.add(optionsMenu.getSelectedId());
				mItemPrice += optionsMenu.getPrice();
			}
			options.addAll(getNestedComplexData(optionsMenu.getOptions()));
		}
		return options;
	}

	/**
	 * The list must be non-null. It descends into every entry's sub-options whether or not that
	 * entry is selected.
	 */
	private List<String> getNestedComplexData(List<MoreOptionsMenu> optionsMenuListData) {
		List<String> options = new ArrayList<>();
		for(MoreOptionsMenu optionsMenu : optionsMenuListData) {
			if(optionsMenu.getSelectedId() != null) {
				options.add(optionsMenu.getSelectedId());
				mItemPrice += optionsMenu.getPrice();
			}
			options.addAll(getNestedSubComplexData(optionsMenu, optionsMenu.getMoreOptions(), CommonUtils.getCaloriesFromString(optionsMenu.getCalories())));
		}
		return options;
	}

	/**
	 * Below this level, recursion continues only under selected entries, so unselected branches
	 * contribute neither ids nor price.
	 */
	private List<String> getNestedSubComplexData(MoreOptionsMenu moreOptionsMenu, List<OptionsMenuList> optionsMenuListData, int calories) {
		List<String> options = new ArrayList<>();
		for(OptionsMenuList optionsMenu : optionsMenuListData) {
			if(optionsMenu.getSelectedId() != null) {
				options.add(optionsMenu.getSelectedId());
				mItemPrice += optionsMenu.getPrice();
			}
			for(MoreOptionsMenu subMenuData: optionsMenu.getOptions()){
				if(subMenuData.getSelectedId() != null) {
					options.add(subMenuData.getSelectedId());
					mItemPrice += subMenuData.getPrice();
					if(subMenuData.getMoreOptions() != null && !subMenuData.getMoreOptions().isEmpty()) {
						options.addAll(getNestedSubComplexData(subMenuData, subMenuData.getMoreOptions(), CommonUtils.getCaloriesFromString(subMenuData.getCalories())));
					}
				}
			}
		}
		return options;
	}

	/**
	 * Builds one MenuOption per selected entry into menuOptions and adds its price to
	 * mItemPriceOff. The caller clears menuOptions first, and nothing here clears it.
	 */
	private void getComplexOptionListOff(List<OptionsMenuList> optionsMenuList) {
		if (optionsMenuList == null || optionsMenuList.isEmpty()) {
			return;
		}
		for (OptionsMenuList optionsMenu : optionsMenuList) {
			if (optionsMenu.getSelectedId() != null) {
				mItemPriceOff += optionsMenu.getPrice();
				MenuOption modifierModel = new MenuOption();
				modifierModel.setName(optionsMenu.getOptionName());
				modifierModel.setDescription(optionsMenu.getDescription());
				modifierModel.setCatalogRefId(optionsMenu.getOptionId());
				modifierModel.setConfigurablePropertyId(optionsMenu.getOptionId());
				String catalogRefId = mMenuDetails.getCatalogRefId();
				// A selected id of the form "123:45" makes "123" the parent sku. Without a colon,
				// the item's own catalogRefId is used.
				if (optionsMenu.getSelectedId().contains(":")) {
					catalogRefId = optionsMenu.getSelectedId().split(":")[0];
				}
				modifierModel.setParentSkuHierarchy(catalogRefId);
				modifierModel.setOptionType(null);
				modifierModel.setDisplayName(optionsMenu.getOptionName());
				// Narrows the double price to float through its string form, so 1.5 becomes 1.5f.
				modifierModel.setPrice(Float.parseFloat("" + optionsMenu.getPrice()));
				menuOptions.add(modifierModel);
			}
			getNestedComplexDataOff(optionsMenu, optionsMenu.getOptions());

		}
	}

	private void getNestedComplexDataOff(OptionsMenuList optionsMenu, List<MoreOptionsMenu> moreOptionsMenuList) {
		for (MoreOptionsMenu optionsMenuData : moreOptionsMenuList) {
			if (optionsMenuData.getSelectedId() != null) {
				mItemPriceOff += optionsMenuData.getPrice();
				MenuOption modifierModel = new MenuOption();
				modifierModel.setName(optionsMenuData.getName());
				modifierModel.setDescription(optionsMenuData.getDescription());
				modifierModel.setCatalogRefId(optionsMenuData.getOptionId());
				// The entry's own id goes in catalogRefId and its parent group's id in
				// configurablePropertyId.
				modifierModel.setConfigurablePropertyId(optionsMenu.getOptionId());
				String catalogRefId = mMenuDetails.getCatalogRefId();
				if (optionsMenuData.getSelectedId().contains(":")) {
					catalogRefId = optionsMenuData.getSelectedId().split(":")[0];
				}
				modifierModel.setParentSkuHierarchy(catalogRefId);
				// The option type is kept only when it reads "no", ignoring case. Otherwise it is
				// null.
				modifierModel.setOptionType("no".equalsIgnoreCase(optionsMenuData.getOptionType()) ? optionsMenuData.getOptionType() : null);
				modifierModel.setDisplayName(optionsMenuData.getName());
				modifierModel.setPrice(Float.parseFloat("" + optionsMenuData.getPrice()));
				menuOptions.add(modifierModel);
			}
			getNestedSubComplexDataOff(optionsMenuData, optionsMenuData.getMoreOptions());
		}
	}

	private void getNestedSubComplexDataOff(MoreOptionsMenu moreOptionsMenu, List<OptionsMenuList> optionsMenuListData) {

		for(OptionsMenuList optionsMenuList : optionsMenuListData) {
			if (optionsMenuList.getSelectedId() != null) {
				mItemPriceOff += optionsMenuList.getPrice();
				MenuOption modifierModel = new MenuOption();
				modifierModel.setName(optionsMenuList.getOptionName());
				modifierModel.setDescription(optionsMenuList.getDescription());
				modifierModel.setCatalogRefId(optionsMenuList.getOptionId());
				modifierModel.setConfigurablePropertyId(moreOptionsMenu.getOptionId());
				String catalogRefId = mMenuDetails.getCatalogRefId();
				if (optionsMenuList.getSelectedId().contains(":")) {
					catalogRefId = optionsMenuList.getSelectedId().split(":")[0];
				}
				modifierModel.setParentSkuHierarchy(catalogRefId);
				modifierModel.setOptionType(null);
				modifierModel.setDisplayName(optionsMenuList.getOptionName());
				modifierModel.setPrice(Float.parseFloat("" + optionsMenuList.getPrice()));
				menuOptions.add(modifierModel);
			}
			// Recursion goes deeper only under selected sub-entries.
			for(MoreOptionsMenu subMenuData: optionsMenuList.getOptions()){
				if(subMenuData.getSelectedId() != null) {
					mItemPriceOff += subMenuData.getPrice();
					MenuOption modifierModel = new MenuOption();
					modifierModel.setName(subMenuData.getName());
					modifierModel.setDescription(subMenuData.getDescription());
					modifierModel.setCatalogRefId(subMenuData.getOptionId());
					modifierModel.setConfigurablePropertyId(optionsMenuList.getOptionId());
					String catalogRefId = mMenuDetails.getCatalogRefId();
					if (subMenuData.getSelectedId().contains(":")) {
						catalogRefId = subMenuData.getSelectedId().split(":")[0];
					}
					modifierModel.setParentSkuHierarchy(catalogRefId);
					modifierModel.setOptionType("no".equalsIgnoreCase(subMenuData.getOptionType())
							? subMenuData.getOptionType() : null);
					modifierModel.setDisplayName(subMenuData.getName());
					modifierModel.setPrice(Float.parseFloat("" + subMenuData.getPrice()));
					menuOptions.add(modifierModel);

					if(subMenuData.getMoreOptions() != null
							&& !subMenuData.getMoreOptions().isEmpty()) {
						getNestedSubComplexDataOff(subMenuData, subMenuData.getMoreOptions());
					}
				}
			}
		}
	}

	/**
	 * Returns the price whose sku equals the item's catalogRefId. Matching is case-sensitive and
	 * the last match wins. With no match, it falls back to the accumulated mItemPrice.
	 */
	private double getSelectedPrice() {
		String key = mMenuDetails.getCatalogRefId();
		double mItemPrice1 = mItemPrice;
		if (mMenuDetails.getPrice() != null && !mMenuDetails.getPrice().isEmpty()) {
			for (Price price : mMenuDetails.getPrice()) {
				if (price.getSkuId().equals(key)) {
					mItemPrice1 = price.getPrice();
				}
			}
		}
		return mItemPrice1;
	}

	private void createOrderOffline(int menuPosition, boolean isFromShoppingCardMenu, boolean deleteItem) {
		OrdersModel ordersOffline = new OrdersModel();
		CreateOrderModel orderOfflineDetail = new CreateOrderModel();
		List<MenuItemModel> menuItemModelList = new ArrayList<>();
		OrdersModel orderDetail = CacheUtils.getOrderDetailCache(getActivity());
		// Normalises a missing or empty cached order to an empty item list, so the addAll below
		// never sees null. The cached detail itself must be non-null.
		if (orderDetail.getOrders() == null
				|| orderDetail.getOrders().getItems() == null
				|| orderDetail.getOrders().getItems().isEmpty()) {
			CreateOrderModel createOrderModel = new CreateOrderModel();
			createOrderModel.setItems(new ArrayList<MenuItemModel>());
			orderDetail.setOrders(createOrderModel);
		}
		menuItemModelList.addAll(orderDetail.getOrders().getItems());
		if(deleteItem) {
			if (orderDetail != null && orderDetail.getOrders() != null
			&& orderDetail.getOrders().getItems() != null && !orderDetail.getOrders().getItems().isEmpty()) {
				// Removes by index, so menuPosition must be a valid index into the cached items.
				menuItemModelList.remove(menuPosition);
			}
		} else {
			MenuItemModel menuItemModel = new MenuItemModel();
			menuItemModel.setId(mMenuDetails.getId());
			menuItemModel.setName(mMenuDetails.getName());
			menuItemModel.setCatalogRefId(mMenuDetails.getCatalogRefId());
			// A complex item is stored as one line per unit, each with quantity 1. A simple item
			// is one line carrying the full quantity.
			if(mMenuDetails.isComplex()) {
				menuItemModel.setQuantity(1);
			} else {
				menuItemModel.setQuantity(orderQtyTotal);
			}
			menuItemModel.setMobileAppLargeImage(!CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())
					? mMenuDetails.getMobileAppLargeImage() : mMenuDetails.getImageURL());
			menuItemModel.setPortionSize(portionType);
			menuItemModel.setPreparationTime(mMenuDetails.getPreparationTime(currentSelectedSku));
			menuItemModel.setMaxCookTime(mMenuDetails.getMaxCookTime(currentSelectedSku));
			menuItemModel.setCateringItem(mMenuDetails.isCateringItem());
			menuItemModel.setGreyOut(mMenuDetails.isGreyOut());
			menuItemModel.setComplex(mMenuDetails.isComplex());
			menuItemModel.setSelectedComplexOption(selectedComplexOption);
			// menuOptions is a field reused across calls, so it is emptied before being refilled.
			menuOptions.clear();
			getComplexOptionListOff(selectedComplexOption);
			menuItemModel.setOptions(menuOptions);
			menuItemModel.setCustomizeName(editTextLabelItem.getText().toString());
			double key = getSelectedPrice();
			// The line price is unit price times quantity, plus the option total once. For
			// example, 10.0 × 2 + 1.5 gives "21.5". For complex items the quantity is 1, so each
			// line carries unit plus options.
			double mItemPrice1 = key * menuItemModel.getQuantity();
			menuItemModel.setPrice(("" + (mItemPrice1 + mItemPriceOff)));
			menuItemModel.setListPrice(Float.parseFloat("" + menuItemModel.getPrice()));

			menuItemModel.setDisplayName(mMenuDetails.getName());

			// The display name is replaced by the first complex option whose id matches the item's
			// catalogRefId, ignoring case.
			if(mMenuDetails.getComplexOptions() != null) {
				for(int i = 0; i < mMenuDetails.getComplexOptions().size(); i++) {
					if(mMenuDetails.getComplexOptions().get(i).getOptionId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
						menuItemModel.setDisplayName(mMenuDetails.getComplexOptions().get(i).getDisplayName());
						break;
					}
				}

			}

			menuItemModel.setAlcohol(isAlcohol);
			menuItemModel.setFoodItem(isFoodItem);
			menuItemModel.setItemInstructions(getMTxtSpecialInstruction() != null ? getMTxtSpecialInstruction() : "");

			if(isFromShoppingCardMenu) {
				// Editing from the cart replaces the entry at menuPosition. For complex items it
				// inserts orderQtyTotal - 1 more at the same position. The same instance is
				// inserted each time, so these entries share one object.
				menuItemModelList.set(menuPosition, menuItemModel);
				if(mMenuDetails.isComplex()) {
					for (int i = 0; i < (orderQtyTotal-1); i++) {
						menuItemModelList.add(menuPosition, menuItemModel);
					}
				}
			} else {
				if(mMenuDetails.isComplex()) {
					// A new complex item is appended orderQtyTotal times. For example, 3 gives
					// three lines of quantity 1.
					for (int i = 0; i < orderQtyTotal; i++) {
						menuItemModelList.add(menuItemModel);
					}
				} else {
					menuItemModelList.add(menuItemModel);
				}
			}

		}
		// The subtotal is the sum of every line's string price parsed as float. Each price must
		// parse. The same sum is stored as both subtotal and price.
		float totalPrice = 0;
		PricingSummary pricingSummary = new PricingSummary();
		for(int i = 0; i < menuItemModelList.size(); i++) {
			totalPrice += Float.parseFloat(menuItemModelList.get(i).getPrice());
		}
		pricingSummary.setSubTotalWithoutItemDiscount(totalPrice);
		pricingSummary.setPrice(totalPrice);
		orderOfflineDetail.setPricingSummary(pricingSummary);
		orderOfflineDetail.setRestaurantId(mRestaurantId);
		orderOfflineDetail.setItems(menuItemModelList);
		ordersOffline.setOrders(orderOfflineDetail);
		createOrderOfflineProcess(ordersOffline);
	}
}
