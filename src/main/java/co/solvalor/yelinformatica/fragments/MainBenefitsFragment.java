/*
 * Shows the featured coupons in a pull-to-refresh list and loads them from ManagerData one page at
 * a time. Every request reports to the shared handlerResponseData. On success it appends the page
 * to coupons and rebuilds the list. On error it either turns off pulling up, shows a tap-to-reload
 * message, or passes the error to handlerErrorType. The root view, coupons and page outlive
 * onDestroyView, so coming back to the fragment redraws the cached coupons without a new request.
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
 * Clase en la cual se muestran los beneficios principales
 *
 * Lists the featured coupons page by page; pulling down reloads from page 1 and pulling up
 * requests the next page.
 */
public class MainBenefitsFragment extends CouponStarBaseFragment {

    private static final String TAG = "MainBenefitsFragment";
    private PullToRefreshListView mainBenefitslistView;
    private ProgressDialog progressDialog;
    /**
     * Root view inflated once and returned by every later onCreateView; onDestroyView detaches it
     * so it can be attached again.
     */
    private View view;
    /**
     * Coupons from every page loaded so far, in arrival order; loadListView is always given this
     * whole list.
     */
    private List<Coupon> coupons;
    /**
     * Holds the next page to load; it moves forward after each non-empty page.
     */
    private int page = 1;
    /**
     * Set by pull-down so the next non-empty response clears coupons and restarts paging instead
     * of appending; any error clears it.
     */
    private boolean reset = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view only on the first call; later calls reuse it with its list, listeners
        // and paging state intact.
        if (view == null) {
            page = 1;
            if(coupons!=null)
                coupons.clear();
            coupons = new ArrayList<Coupon>();

            view = inflater.inflate(R.layout.list_coupon_start_fragment, null);
            mainBenefitslistView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
            mainBenefitslistView.setMode(PullToRefreshBase.Mode.BOTH);

            mainBenefitslistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down asks for page 1, but page and coupons are only reset when a
                    // non-empty response arrives, so a failed refresh keeps the current list.
                    reset = true;
                    ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, 1);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-up asks for the page after the last one loaded; for example, with pages
                    // 1 and 2 loaded, page is 3.
                    ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, page);
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleHeader(R.string.main_benefits);
    }

    @Override
    public void onResume() {
        super.onResume();
        goneMsg();

        //Si tiene data que la muestre de una vez de lo contrario lanza el servicio
        if (coupons == null || coupons.isEmpty()) {  //Request data
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, page);
        } else {    //Show data
            loadListView(coupons);
        }

        //Trigger for google analytics
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_DESTACADOS, "", null).build());
    }

    /**
     * Wraps each coupon in an ItemCoupon tagged with its index and hands the list to the adapter;
     * an empty list leaves the view as it was.
     */
    private void loadListView(List<Coupon> coupons) {

        if (!coupons.isEmpty()) {
            int indexCoupon;
            final List<Item> itemList = new ArrayList<Item>();
            Coupon coupon;
            ItemCoupon item;
            for (indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
                coupon = coupons.get(indexCoupon);
                item = new ItemCoupon();
                item.setData(coupon);
                item.setPosition(indexCoupon);
                itemList.add(item);
            }

            // Remove gradiente al hacer scroll
            mainBenefitslistView.getRefreshableView().setSelector(android.R.color.transparent);
            // Remove divisor entre items
            mainBenefitslistView.getRefreshableView().setDividerHeight(0);

            // ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer
            // views. In that case the AdapterGeneric inside is refilled and notified rather than
            // replaced. Otherwise a new adapter is set, which is skipped when getActivity() is
            // null because the fragment is detached.
            if (mainBenefitslistView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                if (((HeaderViewListAdapter) mainBenefitslistView.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof AdapterGeneric) {
                    AdapterGeneric adapter = (AdapterGeneric) ((HeaderViewListAdapter) mainBenefitslistView.getRefreshableView().getAdapter()).getWrappedAdapter();
                    adapter.setItemsList(itemList);
                    adapter.notifyDataSetChanged();
                } else {

                    Context context = getActivity();
                    if (context != null) {
                        mainBenefitslistView.setAdapter(new AdapterGeneric(context, itemList));
                    }
                }
            } else {

                Context context = getActivity();
                if (context != null) {
                    mainBenefitslistView.setAdapter(new AdapterGeneric(context, itemList));
                }
            }

            // Set again on every load so the listener captures the latest itemList.
            mainBenefitslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    Item item;
                    Coupon coupon;
                    // Subtracts one for the header row that precedes the items in the ListView, so
                    // tapping pos 1 opens itemList.get(0).
                    int posAux = pos - 1;

                    if (itemList.get(posAux).getData() instanceof Coupon) {

                        item = itemList.get(posAux);
                        coupon = (Coupon) item.getData();
                        Intent intent = new Intent(getActivity(), DetailCouponActivity.class);
                        intent.putExtra(DetailCouponActivity.COUPON_DATA, coupon);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Shared by every request path (first load, pull down, pull up, tap to reload), so paging
     * state changes here rather than when a request is sent.
     */
    HandlerResponseData handlerResponseData = new HandlerResponseData() {
        @Override
        public void onSuccessResponse(Object data) {
            if (progressDialog != null)
                progressDialog.dismiss();

            mainBenefitslistView.onRefreshComplete();

            // Only a non-empty list whose first element is a Coupon counts; an empty list changes
            // nothing, so page does not advance.
            if (data instanceof List) {
                if (!((List) data).isEmpty() && (((List) data).get(0) instanceof Coupon)) {
                    // Turns pulling up back on in case an earlier NO_DATA error turned it off.
                    mainBenefitslistView.setMode(PullToRefreshBase.Mode.BOTH);
                    // After a pull-down, page is set to 1 and the increment below makes it 2; for
                    // example, a refresh returning 10 coupons leaves exactly those 10 coupons and
                    // page 2.
                    if (reset) {
                        page = 1;
                        reset = false;
                        coupons.clear();
                        Log.i(TAG,"Clear coupons");
                    }
                    page++;
                    coupons.addAll((List<Coupon>) data);
                    Log.i(TAG,"Add coupons");
                    loadListView(coupons);
                }
            }
        }

        @Override
        public void onErrorResponse(TypeError error) {
            mainBenefitslistView.onRefreshComplete();
            reset = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // NO_DATA is taken as the end of the pages, so only pull-down stays enabled until a
            // later success restores BOTH; the error still reaches handlerErrorType.
            if (error == TypeError.NO_DATA) {
                mainBenefitslistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else if (error == TypeError.NO_INTERNET ||
                    error == TypeError.NO_RESPONSE_WEB_SERVICE) {
                // With nothing on screen, a lost connection shows a tap-to-retry message and skips
                // handlerErrorType; if coupons are already shown, the generic handler reports the
                // error instead.
                if (coupons == null || coupons.isEmpty()) {
                    setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
                    return;
                }
            }

            handlerErrorType(error, getActivity());
        }
    };

    /**
     * Retry from the lost-connection message. It restarts at page 1 without setting reset, which
     * is enough because that message only appears while coupons is empty.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            goneMsg();
            page = 1;
            ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, page);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG,"DestroyView");
        // The cached view is kept for the next onCreateView, but a View can have only one parent,
        // so it is detached from its old container. Note that removeAllViews clears every child of
        // that container, not only this view.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }
}
