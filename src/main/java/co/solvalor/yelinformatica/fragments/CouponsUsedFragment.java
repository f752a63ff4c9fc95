/*
 * Shows the member's used coupons in a pull-to-refresh list, ordered by shipment date with the
 * newest first. The root view is inflated once and kept in a field, so later onCreateView calls
 * return the same view with its list and listeners. onResume either asks ManagerData for used
 * coupons behind a progress dialog when nothing is cached, or rebuilds the rows from the cached
 * coupons. handlerResponseData receives the answer: on success it refills the cache and calls
 * loadListView, and on error it shows a reload message or hands the error to the base class.
 * Tapping a row opens DetailCouponActivity for that coupon.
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
import co.solvalor.yelinformatica.entities.Shipment;
import co.solvalor.yelinformatica.item.ItemCouponUsed;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.draletra.adapter.AdapterGeneric;
import com.draletra.adapter.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CouponsUsedFragment extends CouponStarBaseFragment {

    private static final String TAG = "CouponsUsedFragment";

    /**
     * Cache of the last non-empty response; its emptiness decides in onResume whether to fetch
     * again and in onErrorResponse whether to show the reload message.
     */
    private List<Coupon> coupons;
    private PullToRefreshListView couponUsedListView;
    /**
     * Rows backing the adapter; cleared and refilled on each load so the adapter and the click
     * listener keep reading the same list object.
     */
    private List<Item> itemList;
    private View view;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call builds the view and the coupon cache; later calls reuse both.
        if (view == null) {
            coupons = new ArrayList<>();
            view = inflater.inflate(R.layout.list_coupon_start_fragment, null);
            couponUsedListView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
            // Only a pull from the top refreshes, and a pull sends the same request as onResume to
            // the same handler.
            couponUsedListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            couponUsedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    ManagerData.getInstance(getActivity()).getCouponsUsed(handlerResponseData);
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleHeader(R.string.coupons);
    }

    @Override
    public void onResume() {
        super.onResume();
        goneMsg();

        // Fetches only when nothing is cached; otherwise the rows are rebuilt from the cache with
        // no request.
        if (coupons==null || coupons.isEmpty()){
            // ProgressDialog.show creates and shows the dialog at once; the instance is kept and
            // shown again on later fetches.
            if (progressDialog == null){
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            ManagerData.getInstance(getActivity()).getCouponsUsed(handlerResponseData);
        }else {
            loadListView(coupons);
        }

        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_CUPONES_USADOS, "", null).build());
    }

    /**
     * Sorts the given list in place and rebuilds the rows from it; an empty list leaves the
     * current rows as they are.
     */
    private void loadListView(List<Coupon> usedCoupons) {
        if (!usedCoupons.isEmpty()) {
            // Most recent shipment first
            Collections.sort(usedCoupons, new Comparator<Coupon>() {
                @Override
                public int compare(Coupon lhs, Coupon rhs) {
                    Shipment shipmentlhs = lhs.getShipment();
                    Shipment shipmentrhs = rhs.getShipment();
                    // A coupon without a shipment, or with a date that fails to parse, counts as
                    // the oldest, so such coupons go last and the order stays consistent.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date datelhs = new Date(Long.MIN_VALUE);
                    Date daterhs = new Date(Long.MIN_VALUE);
                    try {
                        if (shipmentlhs != null) {
                            datelhs = sdf.parse(shipmentlhs.getDate());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (shipmentrhs != null) {
                            daterhs = sdf.parse(shipmentrhs.getDate());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Arguments are reversed for descending order: with lhs at 10:00 and rhs at
                    // 12:00 on the same day, daterhs is later, the result is positive, and lhs
                    // sorts after rhs.
                    return daterhs.compareTo(datelhs);
                }
            });

            // Reusing the list keeps the reference an existing adapter already holds valid after
            // clear and refill.
            if (itemList == null){
                itemList = new ArrayList<>();
            }else {
                itemList.clear();
            }

            for (int indexCoupon = 0; indexCoupon < usedCoupons.size(); indexCoupon++) {
                Coupon coupon = usedCoupons.get(indexCoupon);
                Item item = new ItemCouponUsed();
                item.setData(coupon);
                itemList.add(item);
            }
            couponUsedListView.getRefreshableView().setSelector(android.R.color.transparent);
            couponUsedListView.getRefreshableView().setDividerHeight(0);

            // ListView wraps its adapter in a HeaderViewListAdapter when header views exist; an
            // AdapterGeneric found inside is updated in place, otherwise a new one is set.
            if (couponUsedListView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter){
                if (((HeaderViewListAdapter) couponUsedListView.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof AdapterGeneric){
                    AdapterGeneric adapter = (AdapterGeneric) ((HeaderViewListAdapter) couponUsedListView.getRefreshableView().getAdapter()).getWrappedAdapter();
                    adapter.setItemsList(itemList);
                    adapter.notifyDataSetChanged();
                }else {
                    // getActivity returns null once the fragment is detached, and then no adapter
                    // is set.
                    Context context = getActivity();
                    if (context != null)
                        couponUsedListView.setAdapter(new AdapterGeneric(context, itemList));
                }
            }else {
                Context context = getActivity();
                if (context != null)
                    couponUsedListView.setAdapter(new AdapterGeneric(context, itemList));
            }

            // Set again on each load; it reads itemList at click time, so it sees the latest rows.
            couponUsedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Positions are shifted by the pull-to-refresh header row
                    int posAux = pos-1;
                    // The first coupon row arrives as pos 1 and maps to posAux 0.
                    if (itemList.get(posAux).getData() instanceof Coupon){
                        Coupon coupon = (Coupon) itemList.get(posAux).getData();

                        Intent intent = new Intent(getActivity(), DetailCouponActivity.class);
                        intent.putExtra(DetailCouponActivity.COUPON_DATA, coupon );
                        // The detail screen gets the coupon together with the USED flag set to
                        // true.
                        intent.putExtra(DetailCouponActivity.USED, true);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Action of the lost-connection message: shows the loading dialog, hides the message and sends
     * the request again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (progressDialog == null){
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            goneMsg();
            ManagerData.getInstance(getActivity()).getCouponsUsed(handlerResponseData);
        }
    };

    HandlerResponseData handlerResponseData = new HandlerResponseData() {
        public void onSuccessResponse(Object objetoRespuesta) {
            if (progressDialog != null){
                progressDialog.dismiss();
            }

            // Ends the pull animation whether the request came from a pull, from onResume or from
            // the retry action.
            couponUsedListView.onRefreshComplete();

            if (objetoRespuesta instanceof List<?>){

                // Only the first element's type is checked; an empty list or one of another type
                // leaves the cache and rows unchanged.
                if (!((List<?>) objetoRespuesta).isEmpty() && ((List<?>) objetoRespuesta).get(0) instanceof Coupon){

                    // The cache gets the response order; the sort in loadListView applies to the
                    // response list itself.
                    coupons.clear();
                    coupons.addAll((List<Coupon>) objetoRespuesta);
                    loadListView((List<Coupon>) objetoRespuesta);
                }
            }
        };

        public void onErrorResponse(TypeError typeError) {
            couponUsedListView.onRefreshComplete();

            if (progressDialog != null){
                progressDialog.dismiss();
            }

            // NO_DATA switches pulling off, so the list cannot be refreshed by pulling after that.
            if (typeError == TypeError.NO_DATA) {
                couponUsedListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            // The reload message appears only while nothing is cached; with rows on screen they
            // stay and the base class handles the error.
            if ((typeError== TypeError.NO_INTERNET || typeError == TypeError.NO_RESPONSE_WEB_SERVICE) &&
                    (coupons == null || coupons.isEmpty())){
                    setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
            } else {
                handlerErrorType(typeError, getActivity());
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.i(TAG, "DestroyView");

        // Detaches the kept view from its old container so it can be attached again when
        // onCreateView returns it; every child of that container is removed, not only this view.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }
}
