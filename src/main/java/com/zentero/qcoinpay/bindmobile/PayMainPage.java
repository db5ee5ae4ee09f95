package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.PayPageCallbacks;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel2;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.payview.mainpage.ModuleQCoin;

/**
 * The pay page: the order once loaded, paid through the Q-coin module. Sub pages (set or reset
 * the pay password) are shown over it with showView and leave through hideLayout.
 */
public class PayMainPage extends TitledPageView {

    /** The pay methods of the page; only the Q-coin balance is offered. */
    public class MainPageModule {
        public ModuleQCoin qcoinModule;
        public String currentPayMode;

        /** True while the balance covers the order, so paying stays possible. */
        public boolean hasMorePayMethods() {
            return order != null && parseAmount(order.balance) >= parseAmount(order.recAmount);
        }

        /**
         * Shows the mode's step: the balance is short -> the no-more tip; a mobile password ->
         * its keyboard; a pay password -> its field; neither -> setting one ("fsetpwdtype"
         * "mobile" asks for the mobile password, anything else for the pay password).
         */
        public void selectPayMode(String mode) {
            currentPayMode = mode;
            if (!"MOBILE_QCOIN".equals(mode) || order == null) {
                return;
            }
            int state;
            if (!hasMorePayMethods()) {
                state = ModuleQCoin.STATE_NO_MORE;
            } else if ("Y".equals(order.hasMobilePwd)) {
                state = ModuleQCoin.STATE_MOBILE_PWD;
            } else if ("Y".equals(order.hasPayPwd)) {
                state = ModuleQCoin.STATE_PAY_PWD_INPUT;
            } else if ("mobile".equals(order.setPwdType)) {
                state = ModuleQCoin.STATE_SET_MOBILE_PWD;
            } else {
                state = ModuleQCoin.STATE_SET_PAY_PWD;
            }
            qcoinModule.showContent(state);
        }
    }

    public final MainPageModule mainPageModule = new MainPageModule();
    private final CreateOrderModel createOrder;
    private final PayPageCallbacks callbacks;
    private OrderModel2 order;

    public PayMainPage(Activity activity, CreateOrderModel createOrder, PayPageCallbacks callbacks) {
        super(activity);
        this.createOrder = createOrder;
        this.callbacks = callbacks;
        mainPageModule.qcoinModule = new ModuleQCoin(activity, callbacks);
        initViews();
    }

    private static double parseAmount(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected CustomTitlebar createTitlebar() {
        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setTitle(StringResources.getString(StringKey.app_title));
        titlebar.setLeftClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callbacks.showExitPop();
            }
        });
        return titlebar;
    }

    @Override
    public void setupContent(RelativeLayout layout, Configuration configuration) {
        CustomScrollView scrollView = new CustomScrollView(activity);
        layout.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        scrollView.addView(mainPageModule.qcoinModule.getContentView());
        mainPageModule.qcoinModule.setScrollView(scrollView);
    }

    public void showOrder(OrderModel2 order) {
        this.order = order;
        mainPageModule.qcoinModule.showOrder(order);
    }

    public void applyConfiguration(Configuration configuration) {
        if (order != null) {
            mainPageModule.qcoinModule.applyConfiguration(configuration);
        }
    }

    /** Back may close the page at once while no order is shown. */
    @Override
    public boolean canGoBack() {
        return order == null;
    }

    public void closeHiddenLayout() {
        hideLayout();
    }

    /** Also brings the pay page back from a sub page. */
    @Override
    public void hideLayout() {
        super.hideLayout();
        showBaseLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        applyConfiguration(configuration);
    }

    @Override
    protected void onDialogConfirmed() {
        activity.finish();
    }
}
