/*
 * Lists the offices where a coupon applies, taking the Coupon from the launching intent under
 * COUPON. On each resume it draws the coupon's stored office list. When that list is null, it
 * shows a progress dialog and requests the offices by coupon id instead. The success handler saves
 * the result on the coupon and draws it, so later resumes skip the request.
 */
package co.solvalor.yelinformatica;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.Coupon;
import co.solvalor.yelinformatica.entities.OfficeCoupon;
import co.solvalor.yelinformatica.item.ItemLocation;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.draletra.adapter.AdapterGeneric;
import com.draletra.adapter.Item;

import java.util.ArrayList;
import java.util.List;

public class LocationOfficeListActivity extends CouponStarBaseActivity {
    public static final String COUPON = "coupon";
    private static final String TAG = "LocationOfficeListActivity";
    private ProgressDialog progressDialog;
    private Coupon coupon;
    private PullToRefreshListView officelistView;
    private List<Item> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        coupon = (Coupon)getIntent().getSerializableExtra(COUPON);
        officelistView = (PullToRefreshListView) findViewById(R.id.lv_coupons_by_category_activity);
        // With pulling disabled, the list only changes when onResume runs.
        officelistView.setMode(PullToRefreshBase.Mode.DISABLED);
        initWidgetBaseFragment();
        setTitleHeader(getString(R.string.location));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null list means the offices were never loaded. A stored list draws immediately, and an
        // empty one draws nothing, because loadListView ignores empty input.
        if (coupon.getOfficeCoupons() == null) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            ManagerData.getInstance(this).getOfficeCoupon(handlerResponseData, coupon.getId());
        }else{
            loadListView(coupon.getOfficeCoupons());
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog goes with its activity; a late answer then dismisses it again harmlessly.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Stores and draws the result only when it is a non-empty list whose first element is an
     * OfficeCoupon. For example, an empty list leaves the coupon's offices null, so the next
     * resume asks again.
     */
    HandlerResponseData handlerResponseData = new HandlerResponseData() {
        @Override
        public void onSuccessResponse(Object data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (data instanceof List) {
                if (!((List) data).isEmpty() && ((List) data).get(0) instanceof OfficeCoupon) {
                    coupon.setOfficeCoupons((List<OfficeCoupon>) data);
                    loadListView((List<OfficeCoupon>) data);
                }
            }
        }

        @Override
        public void onErrorResponse(TypeError error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Without internet, the error dialog's button closes the activity; other errors leave
            // the screen open.
            if(error == TypeError.NO_INTERNET){
                handlerErrorType(error, LocationOfficeListActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }else {
                handlerErrorType(error, LocationOfficeListActivity.this);
            }
        }
    };

    /**
     * Rebuilds itemList from scratch with one ItemLocation per office, in order, so three offices
     * give three rows. Null or empty input leaves the list view as it was.
     */
    private void loadListView(List<OfficeCoupon> officeCoupons) {
        if (officeCoupons != null && !officeCoupons.isEmpty()) {
            if (itemList == null) {
                itemList = new ArrayList<Item>();
            }else{
                itemList.clear();
            }
            for (OfficeCoupon officeCoupon : officeCoupons) {
                Item item = new ItemLocation();
                item.setData(officeCoupon);
                itemList.add(item);
            }
            // A zero divider height and a transparent selector remove row separators and the tap
            // highlight.
            officelistView.getRefreshableView().setDividerHeight(0);
            officelistView.getRefreshableView().setSelector(android.R.color.transparent);
            // Reuse the existing adapter when the list already has one
            if (officelistView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
                // A ListView with header or footer views wraps its adapter in a
                // HeaderViewListAdapter, so the AdapterGeneric is reached through
                // getWrappedAdapter. When found, it takes the new items and the method returns
                // early.
                if (((HeaderViewListAdapter) officelistView.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof AdapterGeneric) {
                    AdapterGeneric adapter = (AdapterGeneric) ((HeaderViewListAdapter) officelistView.getRefreshableView().getAdapter()).getWrappedAdapter();
                    adapter.setItemsList(itemList);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            // On the first load, or when the adapter is of another kind, a new AdapterGeneric is
            // built over itemList.
            officelistView.setAdapter(new AdapterGeneric(this, itemList));
        }

    }
}
