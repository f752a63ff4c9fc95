/*
 * Shows the list of benefit categories and keeps one inflated view for the fragment's lifetime. On
 * each resume it reads categories from the shared ResourceCuponStar cache. When the cache is null
 * or empty, it shows a progress dialog and asks ManagerData for the list, and handlerResponseData
 * writes a non-empty Category list back to the cache before filling the list. If a connection
 * failure leaves nothing to show, a reload message goes to the host, and its click listener
 * repeats the request. Tapping a row opens CouponsByCategoryLocationActivity with that category's
 * id and stores its name in the cache.
 */
package co.solvalor.yelinformatica.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import co.solvalor.yelinformatica.CouponsByCategoryLocationActivity;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Category;
import co.solvalor.yelinformatica.item.ItemCategory;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.draletra.adapter.AdapterGeneric;
import com.draletra.adapter.Item;

import java.util.ArrayList;
import java.util.List;

public class BenefitsCategoryFragment extends CouponStarBaseFragment {
	private static final String TAG = "BenefitsCategoryFragment";

	public BenefitsCategoryFragment() {
	}

	private View view;
	private PullToRefreshListView categoryListView;
	private List<Category> categories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and kept in a field, so later calls return the same view.
		// onDestroyView detaches it from its old parent so it can be attached again.
		if (view == null) {
			categories = new ArrayList<Category>();
			// A null root means no layout params are taken from container; attaching the view is
			// left to the fragment manager.
			view = inflater.inflate(R.layout.list_coupon_start_fragment, null);
			categoryListView = (PullToRefreshListView) view
					.findViewById(R.id.lv_couponstar_fragment);
			categoryListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		setTitleHeader(R.string.benefits_by_category);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides any reload message left from an earlier failure before deciding whether to load.
		goneMsg();
		categories = ResourceCuponStar.getInstance(getActivity())
				.getCategories();
		// Only a missing or empty cache triggers a request; otherwise the cached list is shown
		// without calling ManagerData.
		if (categories == null || categories.isEmpty()) {
			// ProgressDialog.show creates and shows the dialog the first time; later loads reuse
			// the same instance through show().
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.app_name),
						getString(R.string.loading));
			}
			progressDialog.show();
			ManagerData.getInstance(getActivity()).getCategories(
					handlerResponseData);
		} else {
			loadListView(categories);
		}
		// A visit event is sent on every resume, whether the data came from the cache or from a
		// request.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION,
				Analytics.ACTION_VISITA_CATEGORIA, "", null).build());
	}

	private ProgressDialog progressDialog;
	/**
	 * Shared callback for the request from onResume and the one from the reload listener.
	 */
	HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only a non-empty list whose first element is a Category is stored and shown. An
			// empty list or any other type only dismisses the dialog, leaving the cache and the
			// list as they were.
			if (data instanceof List<?> && !((List<?>) data).isEmpty()
					&& ((List<?>) data).get(0) instanceof Category) {
				categories = (List<Category>) data;
				ResourceCuponStar.getInstance(getActivity()).setCategories(
						categories);
				loadListView((List<Category>) data);
			}
		}

		@Override
		public void onErrorResponse(HandlerResponseData.TypeError typeError) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Connection errors show the tap-to-reload message only while no categories are
			// loaded. Once some are shown, and for every other error type, handlerErrorType shows
			// a dialog instead.
			if ((typeError == HandlerResponseData.TypeError.NO_INTERNET || typeError == HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE)
					&& (categories == null || categories.isEmpty())) {
				setMsg(R.string.lost_connection,
						R.string.press_screen_reload, clickListener);
			} else {

				handlerErrorType(typeError, getActivity());
			}
		}

	};
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reuses the dialog the same way onResume does, and hides the reload message before
			// retrying.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.app_name),
						getString(R.string.loading));
			}
			progressDialog.show();
			goneMsg();
			ManagerData.getInstance(getActivity()).getCategories(
					handlerResponseData);
		}
	};

	/**
	 * Builds one ItemCategory per category in the same order, so each item's index matches its
	 * index in categories. An empty list leaves the current list untouched.
	 */
	private void loadListView(List<Category> categories) {
		if (!categories.isEmpty()) {

			List<Item> itemList = new ArrayList<Item>();
			for (Category cat : categories) {
				Item item = new ItemCategory();
				item.setData(cat);
				itemList.add(item);
			}
			categoryListView.getRefreshableView().setSelector(
					android.R.color.transparent);
			categoryListView.getRefreshableView().setDividerHeight(0);
			// If the list already holds an AdapterGeneric wrapped in a HeaderViewListAdapter, its
			// items are swapped and refreshed. Otherwise a new AdapterGeneric is set, which is
			// skipped when getActivity() returns null because the fragment is detached.
			if (categoryListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
				if (((HeaderViewListAdapter) categoryListView.getRefreshableView()
						.getAdapter()).getWrappedAdapter() instanceof AdapterGeneric) {
					AdapterGeneric adapterGeneric = (AdapterGeneric) ((HeaderViewListAdapter) categoryListView
							.getRefreshableView().getAdapter())
							.getWrappedAdapter();
					adapterGeneric.setItemsList(itemList);
					adapterGeneric.notifyDataSetChanged();
				} else {
					Context context = getActivity();
					if (context != null) {
						categoryListView.setAdapter(new AdapterGeneric(context,
								itemList));
					}
				}
			} else {
				Context context = getActivity();
				if (context != null) {
					categoryListView.setAdapter(new AdapterGeneric(context,
							itemList));
				}
			}
			// A new listener is installed on every load and replaces the previous one.
			categoryListView.getRefreshableView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long id) {
							Intent intent = new Intent(getActivity(),
									CouponsByCategoryLocationActivity.class);
							// position - 1 maps the tapped row to its category, so position 1
							// reads categories.get(0). The id is read from the field, while the
							// name below is read from the captured parameter; every caller here
							// passes the same list object for both.
							intent.putExtra(CouponsByCategoryLocationActivity.ID_CATEGORY, BenefitsCategoryFragment.this.categories.get(
									position - 1).getId());
							startActivity(intent);
							ResourceCuponStar.getInstance(getActivity())
									.setNameCategory(
											categories.get(position - 1)
													.getNameCategory());
						}
					});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "DestroyView");
		// Detaching the retained view lets onCreateView hand it out again. removeAllViews clears
		// every child of that parent, not only this view.
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}
}
