/*
 * Lets the user drill down a location tree, from the Filter's top-level locations to a locality's
 * sub-locations and then to a district's, and finally opens CouponsByCategoryLocationActivity for
 * the chosen place. The Filter is fetched once through ManagerData and kept in a field. locality
 * and district hold the sub-lists currently open, and which of them is non-null decides both the
 * list shown on resume and the level sent to the activity. While a sub-list is open, the fragment
 * registers itself with the host as the back-press listener. onBack climbs one level per call and
 * unregisters once it is back at the top.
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
import co.solvalor.yelinformatica.OnBackPressedListener;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Filter;
import co.solvalor.yelinformatica.entities.Location;
import co.solvalor.yelinformatica.item.ItemZone;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.draletra.adapter.AdapterGeneric;
import com.draletra.adapter.Item;

import java.util.ArrayList;
import java.util.List;

public class BenefitsZoneFragment extends CouponStarBaseFragment implements
		OnBackPressedListener {
	private static final String TAG = "BenefitsZoneFragment";

	public BenefitsZoneFragment() {
	}

	private View view;
	private PullToRefreshListView zoneListView;
	/**
	 * A null filter means the locations have not loaded yet; onResume and the error handler both
	 * test for this.
	 */
	private Filter filter = null;
	/**
	 * locality is the sub-list of the tapped top-level location, and district is the sub-list of
	 * the tapped locality. Either can be null when the tapped location has no sub-list.
	 */
	private List<Location> locality = null;
	private List<Location> district = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			
			view = inflater.inflate(R.layout.list_coupon_start_fragment, null);
			zoneListView = (PullToRefreshListView) view
					.findViewById(R.id.lv_couponstar_fragment);
			zoneListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		setTitleHeader(R.string.benefits_by_zone);
	}

	@Override
	public void onResume() {
		super.onResume();
		goneMsg();
		// Back handling is registered only while a sub-level is open, so resuming at the top
		// leaves the back key to the activity.
		if (locality == null && district == null) {
			setBackPressedListener(null);
		}else{
			setBackPressedListener(this);
		}
		// Without a Filter a request is made. Otherwise the deepest open level is shown again:
		// district if set, else locality, else the filter's top-level locations.
		if (filter == null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.app_name),
						getString(R.string.loading));
			}
			progressDialog.show();
			ManagerData.getInstance(getActivity()).getFilters(
					handlerResponseData);
		} else {
			List<Location> locations = filter.getLocations();
			if(district != null){
				locations = district;
			}else if(locality != null){
				locations = locality;
			}
			
			loadListView(locations);
		}
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_ZONA,
				"", null).build());
	}

	private ProgressDialog progressDialog;
	HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A Filter result is kept and its top-level locations are shown; any other result only
			// dismisses the dialog.
			if (data instanceof Filter) {
				filter = (Filter) data;
				if (filter != null) {
					loadListView(filter.getLocations());
				} else {
					setMsg(R.string.lost_connection,
							R.string.press_screen_reload, clickListener);
				}
			}
		}

		@Override
		public void onErrorResponse(HandlerResponseData.TypeError typeError) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The reload message appears only while no Filter is loaded; every other case falls
			// through to handlerErrorType's dialog.
			if ((typeError == HandlerResponseData.TypeError.NO_INTERNET || typeError == HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE)
					&& filter == null) {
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
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(),
						getString(R.string.app_name),
						getString(R.string.loading));
			}
			progressDialog.show();
			goneMsg();
			ManagerData.getInstance(getActivity()).getFilters(
					handlerResponseData);
		}
	};

	/**
	 * A null list returns without touching the current rows. An empty list, by contrast, replaces
	 * the rows with none.
	 */
	private void loadListView(List<Location> locations) {
		if (locations == null) {
			return;
		}

		// itemList is final so this load's click listener reads exactly these items; each call
		// installs a new listener bound to its own list.
		final List<Item> itemList = new ArrayList<Item>();
		for (Location location : locations) {
			Item item = new ItemZone();
			item.setData(location);
			itemList.add(item);
		}
		zoneListView.getRefreshableView().setSelector(
				android.R.color.transparent);
		zoneListView.getRefreshableView().setDividerHeight(0);
		// Reuses an existing AdapterGeneric behind a HeaderViewListAdapter, or else sets a new
		// one, which is skipped when the fragment has no activity.
		if (zoneListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
			if (((HeaderViewListAdapter) zoneListView.getRefreshableView()
					.getAdapter()).getWrappedAdapter() instanceof AdapterGeneric) {
				AdapterGeneric adapterGeneric = (AdapterGeneric) ((HeaderViewListAdapter) zoneListView
						.getRefreshableView().getAdapter()).getWrappedAdapter();
				adapterGeneric.setItemsList(itemList);
				adapterGeneric.notifyDataSetChanged();
			} else {
				Context context = getActivity();
				if (context != null) {
					zoneListView.setAdapter(new AdapterGeneric(context,
							itemList));
				}
			}
		} else {
			Context context = getActivity();
			if (context != null) {
				zoneListView.setAdapter(new AdapterGeneric(context,
						itemList));
			}
		}
		zoneListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						// position - 1 maps the tapped row to its item, so position 1 is
						// itemList.get(0).
						Location location = (Location) itemList.get(
								position - 1).getData();
						List<Location> locations = null;
						// The first tap at the top opens a locality level and the second opens a
						// district level. At the district level neither branch runs, so locations
						// stays null and the tap goes to the activity. Example: tapping A with
						// sub-list [B, C] sets locality to [B, C]; then tapping B, which has no
						// sub-list, leaves district null, so the activity gets B's name with
						// LOCALITY.
						if (locality == null) {
							setBackPressedListener(BenefitsZoneFragment.this);
							locality = location.getSubLocation();
							locations = locality;
						} else if (district == null) {
							district = location.getSubLocation();
							locations = district;
						}
						
						// locationValue is DISTRICT when a district is chosen and LOCALITY when only
						// a locality is chosen. It is never PROVINCE here, since the first tap
						// always sets locality, possibly to null. A null sub-list goes straight to
						// the activity with LOCALITY, or DISTRICT after a district.
						int locationValue;
						if(district != null){
							locationValue = CouponsByCategoryLocationActivity.DISTRICT;
						}else if(locality != null){
							locationValue = CouponsByCategoryLocationActivity.LOCALITY;
						}else{
							locationValue = CouponsByCategoryLocationActivity.PROVINCE;
						}
						
						// A null sub-list means a leaf or the deepest level, so the activity
						// starts. Otherwise the sub-list replaces the rows and no activity starts.
						if (locations == null) {
							Intent intent = new Intent(getActivity(),
									CouponsByCategoryLocationActivity.class);
							intent.putExtra(CouponsByCategoryLocationActivity.LOCATION, location.getName());
							intent.putExtra(CouponsByCategoryLocationActivity.VALUE_LOCATION, locationValue);
							startActivity(intent);
						} else {
							loadListView(locations);
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "DestroyView");
		// Detaching the retained view lets onCreateView return it again; this removes every child
		// of the old parent.
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	@Override
	public void onBack() {
		if (district != null) {
			district = null;
			loadListView(locality);
		} else if (locality != null) {
			locality = null;
			loadListView(filter.getLocations());
			setBackPressedListener(null);
		}
	};
}
