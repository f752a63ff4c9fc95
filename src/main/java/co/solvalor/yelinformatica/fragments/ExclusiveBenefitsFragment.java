/*
 * Shows a paged, pull-to-refresh list of exclusive coupons fetched through ManagerData, and opens
 * DetailCouponActivity when one is tapped. The inflated view and the coupons list are kept when
 * the view is recreated, so onResume requests data only when nothing is loaded yet and otherwise
 * rebinds what it has. Each request answers through handlerResponseData, which appends the page to
 * coupons, advances page and calls loadListView. A pull-down sets reset so that the next success
 * replaces the list instead. Errors either stop further paging, show a tap-to-retry message
 * handled by clickListener, or go to the base class's handlerErrorType.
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
import android.widget.ListView;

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
 * Muestra el listado de cupones exclusivos disponibles en ese momento.
 */
public class ExclusiveBenefitsFragment extends CouponStarBaseFragment {

	private static final String TAG = "ExclusiveBenefitsFragment";

	// Progress dialog informativo
	private ProgressDialog progressDialog;

	// ListView que muestra cupones destacados
	private PullToRefreshListView exclusiveBenefitsListView;

	// Almacenará los cupones que obtenga del webservice
	private List<Coupon> coupons;

	// Vista del Fragment. Reutilizable, si es null, entonces se debe consultar
	// el listado de cupones al webservice
	private View view;

	/**
	 * Next page number to request. It starts at 1 and only a successful response advances it.
	 */
	private int page = 1;

	/**
	 * Set by a pull-down so the next successful response drops the coupons already loaded before
	 * appending page 1. It is cleared on success and on error.
	 */
	private boolean reset = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Builds the view only once per fragment instance. Later calls return the cached view,
		// which onDestroyView detached from its old parent, so loaded coupons and paging state
		// survive.
		if (view == null) {

			page = 1;
			if (coupons != null) {
				coupons.clear();
			}

			coupons = new ArrayList<Coupon>();
			view = inflater.inflate(R.layout.list_coupon_start_fragment, null);
			exclusiveBenefitsListView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
			// BOTH allows a pull-down to reload from page 1 and a pull-up to load the next page.
			// The error handler narrows this to PULL_FROM_START when the service reports no more
			// data.
			exclusiveBenefitsListView.setMode(PullToRefreshBase.Mode.BOTH);
			exclusiveBenefitsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					reset = true;
					ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, 1);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// page already holds the next page because onSuccessResponse increments it
					// after each load. For example, after page 1 arrives, this requests page 2.
					ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, page);
				}
			});
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleHeader(R.string.exclusive_benefits_title);
	}

	@Override
	public void onResume() {
		super.onResume();

		goneMsg();

		// Fetches only when nothing is loaded. A returning fragment that already has coupons
		// rebinds them without a network call.
		if (coupons == null || coupons.isEmpty()) {

			if (progressDialog == null) {
				// ProgressDialog.show creates and displays the dialog. The dialog is kept and
				// shown again on later loads rather than recreated.
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
			}

			progressDialog.show();
			ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, page);

		} else {
			loadListView(coupons);
		}

		// Send analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, "Exclusivos",
				"",
				null)
				.build());
	}

	/**
	 * Almacena la respuesta del WebService en el adaptador de items
	 */
	private void loadListView(List<Coupon> coupons) {

		// An empty list leaves the current adapter untouched, so the visible rows stay as they
		// were.
		if (coupons.isEmpty()) {
			return;
		}

		final List<Item> itemList = new ArrayList<Item>();
		for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
			Coupon coupon = coupons.get(indexCoupon);
			ItemCoupon item = new ItemCoupon();
			item.setData(coupon);
			// El indice puede ser util para el onclick del listview
			item.setPosition(indexCoupon);
			itemList.add(item);
		}

		exclusiveBenefitsListView.getRefreshableView().setSelector(android.R.color.transparent);
		exclusiveBenefitsListView.getRefreshableView().setDividerHeight(0);

		// Validar que no se haya seteado un adaptador anteriormente
		if (exclusiveBenefitsListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {

			// A bound adapter is found wrapped in a HeaderViewListAdapter because the list has
			// header views. When the wrapped adapter is an AdapterGeneric, its items are replaced
			// in place instead of setting a new adapter.
			if (((HeaderViewListAdapter) exclusiveBenefitsListView.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof AdapterGeneric) {

				AdapterGeneric adapter = (AdapterGeneric) ((HeaderViewListAdapter) exclusiveBenefitsListView.getRefreshableView().getAdapter()).getWrappedAdapter();
				adapter.setItemsList(itemList);
				adapter.notifyDataSetChanged();

			} else {
				Context context = getActivity();
				// getActivity() is null once the fragment is detached, for example when a response
				// arrives after leaving the screen, so no adapter is created then.
				if (context != null) {
					exclusiveBenefitsListView.setAdapter(new AdapterGeneric(context, itemList));
				}
			}
		} else {
			Context context = getActivity();
			if (context != null) {
				exclusiveBenefitsListView.setAdapter(new AdapterGeneric(context, itemList));
			}
		}

		exclusiveBenefitsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// ListView positions count the header row before the items, so pos 1 maps to
				// itemList index 0.
				int posAux = pos - 1;

				if (itemList.get(posAux).getData() instanceof Coupon) {
					Coupon coupon = (Coupon) itemList.get(posAux).getData();
					// Marks the coupon as exclusive before it is passed to the detail screen.
					coupon.setTipo("exclusivo");
					Log.d("TAG_DEBUG", "Abriendo beneficios exclusivos");
					Intent intent = new Intent(getActivity(), DetailCouponActivity.class);
					intent.putExtra(DetailCouponActivity.COUPON_DATA, coupon);
					intent.putExtra("VISIBLE_BUTTONS", false);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Manejador de la peticion de los cupones exclusivos
	 */
	HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		@SuppressWarnings("unchecked")
		public void onSuccessResponse(Object data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Ends the pull-to-refresh animation for every response, including empty lists that
			// are otherwise ignored.
			exclusiveBenefitsListView.onRefreshComplete();

			// Only a non-empty list whose first element is a Coupon is accepted. Anything else
			// leaves the list and page unchanged.
			if (data instanceof List<?> && !((List<?>) data).isEmpty()) {
				if (((List<?>) data).get(0) instanceof Coupon) {

					// Restores pull-up paging in case an earlier NO_DATA error limited the list to
					// pull-down.
					exclusiveBenefitsListView.setMode(PullToRefreshBase.Mode.BOTH);

					// On a pull-down refresh the old coupons are cleared and page is reset to 1,
					// so page++ below yields 2, matching the page 1 data just received.
					if (reset) {
						page = 1;
						reset = false;
						coupons.clear();
						Log.i(TAG, "Clear coupons");
					}

					// page is the next page to load. Starting at 1, the first response makes it 2,
					// so a pull-up then requests page 2.
					page++;

					coupons.addAll((List<Coupon>) data);
					Log.i(TAG, "Add coupons");
					loadListView(coupons);
				}
			}
		}

		@Override
		public void onErrorResponse(TypeError error) {
			exclusiveBenefitsListView.onRefreshComplete();
			// Cleared so that a failed pull-down cannot make a later successful pull-up wipe the
			// list.
			reset = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (error == TypeError.NO_DATA) {
				// NO_DATA means there is no further page, so pull-up is turned off. The error
				// still reaches handlerErrorType below.
				exclusiveBenefitsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else if (error == TypeError.NO_INTERNET || error == TypeError.NO_RESPONSE_WEB_SERVICE) {

				// Mostrar mensaje solo si no se han cargado cupones
				if (coupons == null || coupons.isEmpty()) {
					// When coupons are already shown, connection errors skip this retry message
					// and fall through to handlerErrorType instead.
					setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
					return;
				}
			}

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

			// Retries from the first page. This listener is only attached by the message shown
			// when a connection error left no coupons loaded.
			page = 1;
			ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, page);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.i(TAG, "DestroyView");

		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				// The cached view still has its old container as parent. Emptying that container
				// lets onCreateView return the same view to be attached again, since Android will
				// not add a view that already has a parent.
				parentViewGroup.removeAllViews();
			}
		}
	}

}
