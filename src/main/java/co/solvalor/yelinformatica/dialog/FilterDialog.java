/*
 * Shows a dialog of filter spinners and turns the chosen values into paged coupon requests. show()
 * calls loadView(), which rebuilds one spinner per filter from the Filter data, the category list
 * and the titles added through addFilter. Each spinner's tag is its title, and the shared
 * selection listener uses that tag to update the matching field; for province, locality or
 * district it also rebuilds the view so dependent spinners appear or vanish. The apply button
 * dismisses the dialog, marks a reload and asks ManagerData for page 1. Callers then call
 * succefullLoad() after each successful response, so later calls to loadCouponsWithoutDialog()
 * fetch the next page through the HandlerResponseData set beforehand.
 */
package co.solvalor.yelinformatica.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Category;
import co.solvalor.yelinformatica.entities.Filter;
import co.solvalor.yelinformatica.entities.Location;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends Dialog {

	private Activity activity = null;
	private Filter filter = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private String province = null;
	private String categoryName = null;
	private String locality = null;
	private String district = null;
	private String discount = null;
	private String order = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Spinner positions that match the selected names; -1 means nothing is chosen, so
	 * addFilterView leaves the spinner at its first entry. Positions count the leading "all"
	 * entry, so the first real option is position 1.
	 */
	private int posProvince = -1;
	private int posLocality = -1;
	private int posDistrict = -1;
	private int posDiscount = -1;
	private int posCategory = -1;
	private List<Category> listCategories = null;
	/**
	 * Shared by every spinner added through addFilter, so all such spinners are restored to the
	 * same position.
	 */
	private int posOrder = -1;
	/**
	 * Category id sent with each request; -1 when no category is chosen. It is set by the
	 * constructor and by the category spinner.
	 */
	private int category = -1;

	/**
	 * Next page to request; it is reset and advanced only in succefullLoad().
	 */
	private int page = 1;

	/**
	 * Title and options of a spinner added through addFilter. Two entries count as equal when
	 * their titles match, whatever their options.
	 */
	private class DataFilter {

		private String titleFilter;
		private List<String> opcionFilter;

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DataFilter other = (DataFilter) obj;
			if (titleFilter == null) {
				if (other.titleFilter != null)
					return false;
			} else if (!titleFilter.equals(other.titleFilter))
				return false;
			return true;
		}
	}

	/**
	 * Set by the apply button so the next request starts at page 1; cleared in succefullLoad().
	 */
	private boolean reload = false;

	/**
	 * Chooses which spinners loadView shows: true shows the category spinner, false the province,
	 * locality and district cascade. resetFilter clears the fields that match this mode.
	 */
	private boolean byLocation = false;

	private AdapterView.OnItemSelectedListener onFilterItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Any exception thrown below, such as from a null tag or a null category list, is
			// swallowed, and fields changed before it stay changed.
			try {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

				if (view instanceof TextView) {
					if (parent.getTag() != null
							&& parent.getTag() instanceof String) {
						String tag = (String) parent.getTag();
						String name = ((TextView) view).getText().toString();

						// Reselecting the value already stored does nothing. loadView builds new
						// spinners and restores their positions, which fires this listener again;
						// without these returns every rebuild would start another one.
						if (tag.equalsIgnoreCase(context
								.getString(R.string.category))
								&& name.equalsIgnoreCase(categoryName)) {
							return;
						}

						if (tag.equalsIgnoreCase(context
								.getString(R.string.province))
								&& name.equalsIgnoreCase(province)) {
							return;
						}

						if (tag.equalsIgnoreCase(context
								.getString(R.string.location))
								&& name.equalsIgnoreCase(locality)) {
							return;
						}

						if (tag.equalsIgnoreCase(context
								.getString(R.string.district))
								&& name.equalsIgnoreCase(district)) {
							return;
						}

						// The no-order entry clears the order from a spinner of any tag.
						if (name.equalsIgnoreCase(context
								.getString(R.string.without_order))) {
							order = null;
							posOrder = -1;
							return;
						}

						if (tag.equalsIgnoreCase(context
								.getString(R.string.discount))
								&& name.equalsIgnoreCase(context
										.getString(R.string.all))) {
							discount = null;
							posDiscount = -1;
							return;
						}

						if (tag.equalsIgnoreCase(context
								.getString(R.string.category))
								&& name.equalsIgnoreCase(context
										.getString(R.string.all))) {
							categoryName = null;
							posCategory = -1;
							category = -1;
							return;
						}
					}

					String nombre = ((TextView) view).getText().toString();
					String tag = (String) parent.getTag();

					if (tag.equalsIgnoreCase(context
							.getString(R.string.discount))) {
						discount = nombre;
						posDiscount = pos;
					} else if (tag.equalsIgnoreCase(context
							.getString(R.string.category))) {
						categoryName = nombre;
						posCategory = pos;
						// Index 0 of the category spinner is the added "all" entry, so the list
						// index is pos - 1. For example, pos 2 picks listCategories.get(1).
						category = listCategories.get(pos - 1).getId();
					} else if (tag.equalsIgnoreCase(context
							.getString(R.string.order_by))) {
						order = nombre;
						posOrder = pos;
					} else {
						if (tag.equalsIgnoreCase(context
								.getString(R.string.location))) {
							// Picking the all-sides entry has an effect only when a locality is
							// already set, and then it clears it. So position 0 firing on a fresh
							// spinner with nothing set is ignored, which also stops a rebuild
							// loop. Any other pick stores the name and its position.
							if (!nombre.equalsIgnoreCase(context
									.getString(R.string.all_side))
									|| locality != null) {
								if (nombre.equalsIgnoreCase(context
										.getString(R.string.all_side))
										&& locality != null) {
									locality = null;
									posLocality = -1;
								} else {
									locality = nombre;
									posLocality = pos;
								}

								// A new locality makes the stored district invalid, and the
								// rebuild makes the district spinner match the new locality.
								district = null;
								posDistrict = -1;

								loadView();
							}
						} else if (tag.equalsIgnoreCase(context
								.getString(R.string.province))) {
							if (!nombre.equalsIgnoreCase(context
									.getString(R.string.all_side))
									|| province != null) {
								if (nombre.equalsIgnoreCase(context
										.getString(R.string.all_side))
										&& province != null) {
									province = null;
									posProvince = -1;
								} else {
									province = nombre;
									posProvince = pos;
								}

								// Changing the province clears locality and district, because
								// their spinners are built from the chosen province's
								// sublocations.
								locality = null;
								district = null;
								posDistrict = -1;
								posLocality = -1;

								loadView();
							}
						} else if (tag.equalsIgnoreCase(context
								.getString(R.string.district))) {
							if (!nombre.equalsIgnoreCase(context
									.getString(R.string.all_side))
									|| district != null) {

								if (nombre.equalsIgnoreCase(context
										.getString(R.string.all_side))
										&& district != null) {
									district = null;
									posDistrict = -1;
								} else {
									district = nombre;
									posDistrict = pos;
								}

								loadView();
							}

						}
					}

				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private Runnable dismissDialogSuccessfull = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	/**
	 * Dismisses the dialog after the given delay in milliseconds, posted to the main thread.
	 */
	public void timeDismiss(long tiempo) {
		handler.postDelayed(dismissDialogSuccessfull, tiempo);
	}

	private HandlerResponseData handlerResponseData;

	@Override
	protected void onStart() {
		super.onStart();
	}

	private Context context;

	private TextView tvApply;

	private ArrayList<DataFilter> dataFilters = new ArrayList<FilterDialog.DataFilter>();

	/**
	 * Stores the initial category id and builds the layout at once, so the views exist before any
	 * filter is added or show() is called.
	 */
	public FilterDialog(Context context, int category) {
		super(context, R.style.CustomDialogTheme);
		this.context = context;
		this.category = category;

		initDialoag();
	}

	private void initDialoag() {
		setContentView(R.layout.filter_dialog);

		tvApply = (TextView) findViewById(R.id.tv_apply);

		UtilitiesViews.setColorBackGround(
				findViewById(R.id.tv_title_filter_dialog),
				ResourceCuponStar.getInstance(context).getColorAppLight());
		UtilitiesViews.setColorBackGround(tvApply, ResourceCuponStar
				.getInstance(context).getColorAppLight());

		tvApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: reload is set before loadCoupons so that the request asks for
				// page 1.
				dismiss();
				reload = true;
				loadCoupons();
			}
		});
	}

	public void loadCouponsWithoutDialog() {

		loadCoupons(false);
	}

	/**
	 * Does nothing until setHandlerResponseData has been called. When dialog is true and a
	 * progress dialog was given, it is shown first. The request uses the stored page, or 1 when a
	 * reload is pending, and sends category, province, district, locality and discount.
	 */
	private void loadCoupons(boolean dialog) {
		if (handlerResponseData != null) {

			if (dialog && progressDialog != null) {
				progressDialog.show();
			}

			int pageAux = this.page;

			if (reload) {
				pageAux = 1;
			}

			ManagerData.getInstance(context).getCouponsByFilters(category,
					pageAux, province, district, locality, discount,
					handlerResponseData);
		}
	}

	public void loadCoupons() {
		loadCoupons(true);
	}

	/**
	 * Clears the filters of the current mode along with discount and order; the page and the
	 * reload flag are left as they are.
	 */
	public void resetFilter() {
		if (byLocation) {
			category = -1;
			posCategory = -1;
			categoryName = null;
		} else {
			province = null;
			locality = null;
			district = null;
			posProvince = -1;
			posLocality = -1;
			posDistrict = -1;
		}
		posDiscount = -1;
		discount = null;

		order = null;
		posOrder = -1;
	}

	public void addFilter(int nameFilter, List<String> opcionsList) {
		addFilter(context.getString(nameFilter), opcionsList);
	}

	/**
	 * A filter whose title was already added is ignored, so the first one's options are kept.
	 */
	public void addFilter(String nameFilter, List<String> opcionsList) {
		DataFilter dataFilter = new DataFilter();
		dataFilter.opcionFilter = opcionsList;
		dataFilter.titleFilter = nameFilter;

		if (!dataFilters.contains(dataFilter)) {
			dataFilters.add(dataFilter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Rebuilds every spinner from scratch, restoring the stored positions. A spinner appears only
	 * when its option list is non-empty. Discounts appear only when the Filter has them, locality
	 * only when the province name is found, and district only when the locality is found within
	 * that province.
	 */
	private void loadView() {
		LinearLayout linearFilter = (LinearLayout) findViewById(R.id.container_items_filter_dialog);
		linearFilter.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);

		if (filter != null) {

			List<String> discounts = filter.getDiscounts();

			if (discounts != null) {
				addFilterView(linearFilter, inflater, context
						.getString(R.string.discount),
						generateDiscountList(discounts), posDiscount);
			}
			if (!byLocation) {
				addFilterView(linearFilter, inflater,
						context.getString(R.string.province),
						generateListData(filter.getLocations()), posProvince);

				if (province != null) {
					Location loc = searchLocation(filter.getLocations(),
							province);

					if (loc != null) {
						addFilterView(linearFilter, inflater,
								context.getString(R.string.location),
								generateListData(loc.getSubLocation()),
								posLocality);

						if (locality != null) {
							loc = searchLocation(loc.getSubLocation(), locality);
							if (loc != null) {
								addFilterView(
										linearFilter,
										inflater,
										context.getString(R.string.district),
										generateListData(loc.getSubLocation()),
										posDistrict);
							}
						}
					}
				}

			} else {
				if (listCategories != null) {
					addFilterView(linearFilter, inflater,
							context.getString(R.string.category),
							generateListCategoryData(listCategories),
							posCategory);

				}
			}
		}

		// Each added filter gets its own spinner, and each is restored to posOrder.
		if (dataFilters != null && !dataFilters.isEmpty()) {

			for (DataFilter data : dataFilters) {

				addFilterView(linearFilter, inflater, data.titleFilter,
						data.opcionFilter, posOrder);
			}
		}
	}

	/**
	 * Prepends the "all" entry so that positions line up with the listener's reset check. A null
	 * input gives an empty list, which addFilterView then skips.
	 */
	private List<String> generateDiscountList(List<String> discounts) {
		List<String> dsc = new ArrayList<String>();

		if (discounts != null) {
			dsc.add(0, context.getString(R.string.all));
			for (String discount : discounts) {
				dsc.add(discount);
			}
		}
		return dsc;
	}

	@Override
	public void show() {
		// Builds the spinners before showing, so they reflect the current field values.
		loadView();
		super.show();
	}

	/**
	 * Returns the first location whose name matches ignoring case, or null if none does.
	 */
	private Location searchLocation(List<Location> locations, String name) {
		Location loc = null;
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);

			if (location.getName().equalsIgnoreCase(name)) {
				loc = location;

				break;
			}
		}

		return loc;
	}

	private List<String> generateListCategoryData(List<Category> categories) {

		List<String> data = new ArrayList<String>();
		data.add(context.getString(R.string.all));
		for (Category category : categories) {
			data.add(category.getNameCategory());
		}

		return data;
	}

	/**
	 * Returns null, not a list holding only the all-sides entry, when there are no locations, so
	 * no spinner is added for them.
	 */
	private List<String> generateListData(List<Location> locations) {
		List<String> data = null;
		if (locations != null && !locations.isEmpty()) {
			data = new ArrayList<String>();
			data.add(context.getString(R.string.all_side));
			for (Location location : locations) {
				data.add(location.getName());
			}
		}

		return data;
	}

	private void addFilterView(LinearLayout linearFilter,
			LayoutInflater inflater, String title, List<String> opcionslist,
			int pos) {
		if (opcionslist != null && !opcionslist.isEmpty()) {
			View filterView;
			Spinner filterSpinner;
			TextView tv;
			filterView = inflater.inflate(R.layout.item_filter_dialog, null);
			filterSpinner = (Spinner) filterView
					.findViewById(R.id.sp_item_filter);
			// The tag carries the title, which the shared listener compares with resource strings
			// to route each selection.
			filterSpinner.setTag(title);
			tv = (TextView) filterView.findViewById(R.id.tv_title_item_filter);
			tv.setText(title);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					context, android.R.layout.simple_spinner_item, opcionslist);

			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			filterSpinner.setAdapter(dataAdapter);
			filterSpinner.setOnItemSelectedListener(onFilterItemSelectedListener);

			if (pos != -1) {
				filterSpinner.setSelection(pos);
			}

			// Adds left padding to the spinner on API levels up to 10.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				filterSpinner.setPadding(5, 0, 0, 0);
			}

			linearFilter.addView(filterView);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when any location field or the discount is set; category and order are not counted.
	 */
	public boolean withFilter() {
		return province != null || locality != null || district != null
				|| discount != null;
	}

	/**
	 * Call this after each successful response. After a reload, page ends at 2 because page 1 was
	 * just fetched; otherwise it advances by one, for example from 2 to 3 for the next
	 * loadCouponsWithoutDialog().
	 */
	public void succefullLoad() {
		if (reload) {
			page = 1;
			reload = false;
		}

		page++;

	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public String getOrder() {
		return order;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public void setHandlerResponseData(HandlerResponseData handlerResponseData) {
		this.handlerResponseData = handlerResponseData;
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public boolean isByLocation() {
		return byLocation;
	}

	public void setByLocation(boolean byLocation) {
		this.byLocation = byLocation;
	}

	public List<Category> getListCategories() {
		return listCategories;
	}

	public void setListCategories(List<Category> listCategories) {
		this.listCategories = listCategories;
	}
}
