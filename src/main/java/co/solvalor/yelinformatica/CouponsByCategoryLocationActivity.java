/*
 * Shows a pull-to-refresh list of coupons for a category id and/or a place (locality, province or
 * district) taken from the intent. Every coupon load goes through the one FilterDialog built in
 * onCreate, whether on first resume, on a pull, from the retry message or from the dialog itself,
 * and each reports to handlerResponseData. That handler replaces or extends the shared coupons
 * list and rebuilds the rows through loadListView, sorted by company name in the order the dialog
 * holds. The filter button first fetches categories and filters when they are not cached, through
 * two handlers that store them before the dialog opens. One lazily created ProgressDialog is
 * shared by all these paths.
 */
package co.solvalor.yelinformatica;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.dialog.FilterDialog;
import co.solvalor.yelinformatica.entities.Category;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.Filter;
import co.solvalor.yelinformatica.item.ItemCoupon;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.draletra.adapter.AdapterGeneric;
import com.draletra.adapter.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists coupons of a category, optionally restricted to a locality, province
 * or district, with a filter dialog.
 */
public class CouponsByCategoryLocationActivity extends CouponStarBaseActivity {
	/**
	 * Kinds of place passed under VALUE_LOCATION; onCreate hands the LOCATION string to the
	 * matching FilterDialog setter, and any other value sets no place.
	 */
	public static final int LOCALITY = 1;
	public static final int PROVINCE = 2;
	public static final int DISTRICT = 3;
	public static final String ID_CATEGORY = "idCategory";
	public static final String LOCATION = "Location";
	public static final String VALUE_LOCATION = "locationValue";

	private static final String TAG = "CouponsByCategoryLocationActivity";

	private PullToRefreshListView couponsByCategorylistView = null;
	private TextView titleTextView;
	private ProgressDialog progressDialog = null;
	private FilterDialog filterDialog = null;
	/**
	 * Coupons gathered across loads; it is cleared only when the filter dialog reports a reload,
	 * so pull-up results are appended.
	 */
	private List<Coupon> coupons = null;

	/**
	 * -1 means the screen was opened by place, with no category.
	 */
	private int idCategory = -1;
	private List<Category> categories;
	/**
	 * Cached after the first filter response, so later taps reopen the dialog without a request.
	 */
	private Filter filter = null;
	private View containerMsg;

	private String location = new String();
	/**
	 * Stays -1 when the extra is missing; the dialog is then not switched to search by place.
	 */
	private int locationValue = -1;

	/**
	 * Listener button filter
	 */
	View.OnClickListener onClickFilterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read from the shared resource on every tap, so categories fetched elsewhere are
			// reused.
			categories = ResourceCuponStar.getInstance(getApplicationContext())
					.getCategories();
			// With no category the dialog needs the category list. If it is cached, this fetches
			// filters (with no progress dialog) or opens the dialog at once; otherwise categories
			// are fetched first and that handler chains the filter request.
			if (idCategory == -1) {
				if (categories != null) {
					if (filter == null) {
						ManagerData.getInstance(getApplicationContext())
								.getFilters(handlerFilterResponseData);
					} else {
						showFilterDialog(categories);
					}
				} else {
					// ProgressDialog.show already displays a new dialog; the extra show() is what
					// redisplays a reused one.
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(
								CouponsByCategoryLocationActivity.this,
								getString(R.string.app_name),
								getString(R.string.loading));
					}
					progressDialog.show();
					ManagerData.getInstance(getApplicationContext())
							.getCategories(handlerCategoryResponseData);
				}
			} else {
				if (filter != null) {
					showFilterDialog(filter);
				} else {
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(
								CouponsByCategoryLocationActivity.this,
								getString(R.string.app_name),
								getString(R.string.loading));
					}
					progressDialog.show();
					if (idCategory != -1) {
						ManagerData.getInstance(getApplicationContext())
								.getFilters(handlerFilterResponseData,
										idCategory);
					} else {
						ManagerData.getInstance(getApplicationContext())
								.getFilters(handlerFilterResponseData);
					}
				}
			}
		}
	};

	/**
	 * Listener for coupon filter web service
	 */
	HandlerResponseData handlerFilterResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Any other data type leaves the dialog closed, though the progress dialog is still
			// dismissed.
			if (data instanceof Filter) {
				filter = (Filter) data;
				showFilterDialog((Filter) data);
			}
		}

		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			handlerErrorType(error, CouponsByCategoryLocationActivity.this);
		}
	};
	/**
	 * Listener for category web service
	 */
	HandlerResponseData handlerCategoryResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (data instanceof List<?>) {
				List<?> lst = (List<?>) data;
				// An empty list or one of another element type is ignored. Storing the list in the
				// shared resource lets the next button tap skip this request.
				if (!lst.isEmpty() && lst.get(0) instanceof Category) {
					categories = (List<Category>) data;
					ResourceCuponStar.getInstance(getApplicationContext())
							.setCategories(categories);
					if (filter == null && idCategory != -1) {
						ManagerData
								.getInstance(getApplicationContext())
								.getFilters(handlerFilterResponseData,
										idCategory);
					} else if (filter == null) {
						// Opened by place: the dialog also needs the filters of every category.
						ManagerData.getInstance(getApplicationContext())
								.getFilters(handlerFilterResponseData);
					} else {
						// Filters were already cached, so the dialog opens with the categories
						// just received.
						showFilterDialog((List<Category>) data);
					}
				}
			}
		}

		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			handlerErrorType(error, CouponsByCategoryLocationActivity.this);
		}
	};
	/**
	 * Listener for the coupon list web service
	 */
	HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Mode.BOTH re-enables pulling up, which a NO_DATA error turns off.
			couponsByCategorylistView.onRefreshComplete();
			couponsByCategorylistView.setMode(Mode.BOTH);

			if (data instanceof List<?>) {
				// Pull-down and retry set reload, so the list is replaced; a pull-up leaves it
				// unset and new coupons are appended.
				if (filterDialog.isReload()) {
					coupons.clear();
					Log.i(TAG, "Clear coupons");
				}
				filterDialog.succefullLoad();
				coupons.addAll((List<Coupon>) data);
				// The rows are rebuilt from the whole accumulated list, not just the new page.
				loadListView(coupons);
			}
		}

		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			couponsByCategorylistView.onRefreshComplete();
			// NO_DATA turns off pulling up so no more pages are asked for. With a filter active,
			// the filter is reset and a filter-specific message is shown instead of the generic
			// one.
			if (error == TypeError.NO_DATA) {
				couponsByCategorylistView.setMode(Mode.PULL_FROM_START);
				if (filterDialog.withFilter()) {
					filterDialog.resetFilter();
					handlerErrorType(error,
							CouponsByCategoryLocationActivity.this,
							R.string.no_data_by_filter);
					return;
				}
			} else {
				if (error == TypeError.NO_INTERNET
						|| error == TypeError.NO_RESPONSE_WEB_SERVICE) {
					// Only when nothing is shown yet does a connection error swap the list for a
					// tap-to-retry message; with coupons on screen it falls through to the generic
					// error and the list stays.
					if (coupons == null || coupons.isEmpty()) {
						couponsByCategorylistView.setVisibility(View.GONE);
						containerMsg.setVisibility(View.VISIBLE);
						containerMsg
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (progressDialog == null) {
											progressDialog = ProgressDialog
													.show(CouponsByCategoryLocationActivity.this,
															getString(R.string.app_name),
															getString(R.string.loading));
										}
										progressDialog.show();

										couponsByCategorylistView
												.setVisibility(View.VISIBLE);
										containerMsg
												.setVisibility(View.GONE);

										// Reload makes the retry replace the list rather than
										// append to it.
										filterDialog.setReload(true);
										filterDialog.loadCoupons();
									}
								});
						return;
					}
				}
			}
			// Reached for NO_DATA without a filter, for connection errors while coupons are shown,
			// and for every other error type.
			handlerErrorType(error, CouponsByCategoryLocationActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		idCategory = getIntent().getIntExtra(ID_CATEGORY, -1);

		location = getIntent().getStringExtra(LOCATION);

		locationValue = getIntent().getIntExtra(VALUE_LOCATION, -1);

		titleTextView = (TextView) findViewById(R.id.tv_title_header_main);
		coupons = new ArrayList<Coupon>();
		// Built here before any load, so the handlers below can call it without null checks.
		filterDialog = new FilterDialog(CouponsByCategoryLocationActivity.this,
				idCategory);
		if (locationValue != -1) {
			filterDialog.setByLocation(true);
		}

		// Only one place kind is set; an unknown value falls through with none.
		switch (locationValue) {
		case LOCALITY:
			filterDialog.setLocality(location);
			break;
		case PROVINCE:
			filterDialog.setProvince(location);
			break;
		case DISTRICT:
			filterDialog.setDistrict(location);
			break;

		}

		containerMsg = findViewById(R.id.container_msg_activity_list);

		filterDialog.setHandlerResponseData(handlerResponseData);
		couponsByCategorylistView = (PullToRefreshListView) findViewById(R.id.lv_coupons_by_category_activity);
		// Pull-down reloads from the start; pull-up loads more coupons, which are appended.
		couponsByCategorylistView.setMode(Mode.BOTH);

		initWidgetBaseFragment();

		couponsByCategorylistView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Setting reload first makes the success handler clear the old coupons
						// before adding.
						filterDialog.setReload(true);
						filterDialog.loadCouponsWithoutDialog();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						filterDialog.loadCouponsWithoutDialog();
					}
				});

		setButtonHeader(R.string.filter_option, onClickFilterListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title comes from the category name held in the shared resource, not from the intent.
		titleTextView.setText(ResourceCuponStar.getInstance(
				CouponsByCategoryLocationActivity.this).getNameCategory());
		// Coupons load only on the first resume, or while the list is empty, so coming back from
		// the detail screen keeps the loaded list and its scroll. A load still pending (its
		// progress dialog showing) is not asked for again, and the one dialog is reused.
		if ((coupons == null || coupons.isEmpty())
				&& (progressDialog == null || !progressDialog.isShowing())) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this,
						getString(R.string.app_name), getString(R.string.loading));
			}
			progressDialog.show();
			filterDialog.loadCoupons();
		}
	}

	/**
	 * Sorts the rows in place by company name. "desc" is tested before "asc", so a value holding
	 * both sorts descending; null or neither keeps the service order. Any exception, such as a
	 * null company or name, makes that pair compare as equal. Example: names "B","A" with "ASC"
	 * become "A","B".
	 */
	private void orderListItem(List<Item> listItems, String order) {
		if (order != null) {
			if (order.toLowerCase(Locale.getDefault()).contains("desc")) {
				Collections.sort(listItems, new Comparator<Item>() {
					@Override
					public int compare(Item lhs, Item rhs) {
						int result = 0;
						try {
							// Operands are swapped (rhs before lhs) to reverse the natural String
							// order.
							result = (((Coupon) rhs.getData()).getCompany()
									.getName()
									.compareTo(
											(((Coupon) lhs.getData())
													.getCompany().getName())));
						} catch (Exception e) {
						}
						return result;
					}
				});
			} else {
				if (order.toLowerCase(Locale.getDefault()).contains("asc")) {
					Collections.sort(listItems, new Comparator<Item>() {
						@Override
						public int compare(Item lhs, Item rhs) {
							int result = 0;
							try {
								result = (((Coupon) lhs.getData()).getCompany()
										.getName()
										.compareTo(
												((Coupon) rhs.getData())
														.getCompany().getName()));
							} catch (Exception e) {
							}
							return result;
						}
					});
				}
			}
		}
	}

	/**
	 * Show Filter Dialog
	 *
	 * @param filter
	 *            , filter
	 */
	private void showFilterDialog(Filter filter) {
		// The setters run on every show, so the dialog always gets the current progress dialog,
		// handler and cached categories.
		if (filterDialog == null) {
			filterDialog = new FilterDialog(
					CouponsByCategoryLocationActivity.this, idCategory);
		}
		// May still be null when the filters were fetched before any progress dialog was created.
		filterDialog.setProgressDialog(progressDialog);
		filterDialog.setHandlerResponseData(handlerResponseData);
		filterDialog.setFilter(filter);
		filterDialog.setListCategories(categories);
		filterDialog
				.addFilter(R.string.order_by, ManagerData.getInstance(
						this.getApplicationContext()).getFilterOrderBy());
		filterDialog.show();
	}

	/**
	 * Show Filter Dialog
	 *
	 * @param category
	 *            , list of category
	 */
	private void showFilterDialog(List<Category> category) {
		// Same setup as the Filter overload, but the category list comes from the argument and the
		// cached filter field is used.
		if (filterDialog == null) {
			filterDialog = new FilterDialog(
					CouponsByCategoryLocationActivity.this, idCategory);
		}
		filterDialog.setFilter(filter);
		filterDialog.setListCategories(category);
		filterDialog.setProgressDialog(progressDialog);
		filterDialog.setHandlerResponseData(handlerResponseData);
		filterDialog
				.addFilter(R.string.order_by, ManagerData.getInstance(
						this.getApplicationContext()).getFilterOrderBy());
		filterDialog.show();
	}

	/**
	 * Load Listview with coupons
	 *
	 * @param coupons
	 */
	private void loadListView(List<Coupon> coupons) {
		Log.i("TAG_COUPONSBYCATEGORYLOCATION", "------------");
		// An empty list leaves the current adapter and its rows untouched.
		if (!coupons.isEmpty()) {
			final List<Item> itemList = new ArrayList<Item>();
			ItemCoupon item;
			Coupon coupon;
			for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
				coupon = coupons.get(indexCoupon);
				item = new ItemCoupon();
				item.setData(coupon);
				// Records the index in service order, before any sorting.
				item.setPosition(indexCoupon);
				itemList.add(item);
			}
			if (filterDialog != null) {
				orderListItem(itemList, filterDialog.getOrder());
			}
			couponsByCategorylistView.getRefreshableView().setSelector(
					android.R.color.transparent);
			couponsByCategorylistView.getRefreshableView().setDividerHeight(0);
			// With a header added, the list view wraps its adapter in a HeaderViewListAdapter.
			// Reusing the wrapped AdapterGeneric and notifying it keeps the list in place;
			// otherwise a new adapter is set.
			if (couponsByCategorylistView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
				if (((HeaderViewListAdapter) couponsByCategorylistView
						.getRefreshableView().getAdapter())
						.getWrappedAdapter() instanceof AdapterGeneric) {
					AdapterGeneric adapter = (AdapterGeneric) ((HeaderViewListAdapter) couponsByCategorylistView
							.getRefreshableView().getAdapter())
							.getWrappedAdapter();
					adapter.setItemsList(itemList);
					adapter.notifyDataSetChanged();
				} else {
					couponsByCategorylistView
							.setAdapter(new AdapterGeneric(
									CouponsByCategoryLocationActivity.this,
									itemList));
				}
			} else {
				couponsByCategorylistView
						.setAdapter(new AdapterGeneric(
								CouponsByCategoryLocationActivity.this,
								itemList));
			}

			// Replaced on every load so the listener reads the latest sorted itemList.
			couponsByCategorylistView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {

							// positions include the pull-to-refresh header;
							// the shown rows follow the sorted item list
							Object data = itemList.get(pos - 1).getData();
							if (data instanceof Coupon) {

								Coupon coupon = (Coupon) data;
								ResourceCuponStar.getInstance(
										CouponsByCategoryLocationActivity.this)
										.getMainActivity();

								// Builds the intent from the application context but starts it
								// from this activity, so no new-task flag is needed.
								Intent intent = new Intent(getApplication(),
										DetailCouponActivity.class);
								intent.putExtra(DetailCouponActivity.COUPON_DATA, coupon);
								// A boolean extra keyed by this activity's name goes with the
								// coupon to the detail screen.
								intent.putExtra(
										"CouponsByCategoryLocationActivity",
										true);

								startActivity(intent);
							}
						}
					});
		}
	}
}
