/*
 * Lists the user's favourite coupons from ManagerData.getCouponsFavorite and opens
 * DetailCouponActivity, flagged as a favourite, when one is tapped. The view is inflated once and
 * reused, but the data is fetched again on every onResume behind a progress dialog, with no paging
 * or pull-to-refresh. handlerResponseData replaces the whole list with each accepted response
 * through loadListView. An empty result clears the rows and shows a no-favourites message.
 * Connection errors show a tap-to-retry message whose clickListener repeats the request.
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

import co.solvalor.yelinformatica.DetailCouponActivity;
import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.Analytics;
import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.item.ItemCoupon;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.draletra.adapter.AdapterGeneric;
import com.draletra.adapter.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Muestra el listado de cupones marcados como favoritos por el usuario.
 */
public class FavouriteFragment extends CouponStarBaseFragment {

	private static final String TAG = "FavouriteFragment";

	// Progress dialog informativo
	private ProgressDialog progressDialog;

	// ListView que muestra cupones favoritos
	private PullToRefreshListView couponFavoritelistView;

	// Vista del Fragment. Reutilizable
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.list_coupon_start_fragment, null);
			couponFavoritelistView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
			// Pull-to-refresh is turned off, so reloading happens only through onResume or the
			// retry message.
			couponFavoritelistView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleHeader(R.string.favourite);
	}

	@Override
	public void onResume() {
		super.onResume();

		goneMsg();
		// The dialog is created once and then reused across resumes.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
		}

		progressDialog.show();
		// Requested on each resume, so the list is reloaded every time the screen is shown again,
		// not only the first time.
		ManagerData.getInstance(getActivity()).getCouponsFavorite(handlerResponseData);

		// Send analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_FAVORITO,
				"",
				null)
				.build());
	}

	/**
	 * Almacena la respuesta del WebService en el adaptador de items
	 */
	private void loadListView(List<Coupon> coupons) {

		// An empty coupons list is not skipped here. It builds an empty item list, which is how
		// the NO_DATA case clears rows shown before.
		final List<Item> itemList = new ArrayList<Item>();
		for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
			Coupon coupon = coupons.get(indexCoupon);
			ItemCoupon item = new ItemCoupon();
			item.setData(coupon);
			// El indice puede ser util para el onclick del listview
			item.setPosition(indexCoupon);
			itemList.add(item);
		}

		couponFavoritelistView.getRefreshableView().setSelector(android.R.color.transparent);
		couponFavoritelistView.getRefreshableView().setDividerHeight(0);

		// Validar que no se haya seteado un adaptador anteriormente
		if (couponFavoritelistView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {

			// An existing AdapterGeneric behind the header wrapper gets the new items in place.
			// Otherwise a new adapter is set, but only while the fragment still has an activity.
			if (((HeaderViewListAdapter) couponFavoritelistView.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof AdapterGeneric) {
				AdapterGeneric adapter = (AdapterGeneric) ((HeaderViewListAdapter) couponFavoritelistView.getRefreshableView().getAdapter())
						.getWrappedAdapter();
				adapter.setItemsList(itemList);
				adapter.notifyDataSetChanged();
			} else {
				Context context = getActivity();
				if (context != null) {
					couponFavoritelistView.setAdapter(new AdapterGeneric(context, itemList));
				}
			}
		} else {
			Context context = getActivity();
			if (context != null) {
				couponFavoritelistView.setAdapter(new AdapterGeneric(context, itemList));
			}
		}

		couponFavoritelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos - 1 assumes one header row ahead of the items, so pos 1 opens itemList index
				// 0.
				int posAux = pos - 1;
				if (itemList.get(posAux).getData() instanceof Coupon) {
					Coupon coupon = (Coupon) itemList.get(posAux).getData();
					Intent intent = new Intent(getActivity(), DetailCouponActivity.class);
					// Tells the detail screen that the coupon was opened from the favourites list.
					intent.putExtra(DetailCouponActivity.FAVORITE, true);
					intent.putExtra(DetailCouponActivity.COUPON_DATA, coupon);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Manejador de la peticion del listado de cupones favoritos
	 */
	HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		@SuppressWarnings("unchecked")
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Each accepted response replaces the list wholesale. An empty list, or one whose
			// first element is not a Coupon, changes nothing.
			if (data instanceof List<?> && !((List<?>) data).isEmpty()) {
				if (((List<?>) data).get(0) instanceof Coupon) {
					loadListView((List<Coupon>) data);
				}
			}
		}

		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (error == TypeError.NO_DATA) {
				// Binding an empty list clears any favourites shown from an earlier load before
				// the no-favourites message appears.
				loadListView(new ArrayList<Coupon>());
				setMsg(R.string.no_favorite);
				return;
			} else if (error == TypeError.NO_INTERNET || error == TypeError.NO_RESPONSE_WEB_SERVICE) {
				// This retry message appears even when favourites from an earlier load are still
				// on screen.
				setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
				return;
			}

			// Any other error type goes to the base class's shared handling.
			handlerErrorType(error, getActivity());
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
			}

			progressDialog.show();
			goneMsg();
			// Repeats the request after hiding the message, and the same handlerResponseData
			// processes the answer.
			ManagerData.getInstance(getActivity()).getCouponsFavorite(handlerResponseData);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.i(TAG, "DestroyView");

		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

}
