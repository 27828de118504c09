/*
 * A DialogFragment configured through its Builder with an in-app SKU, texts, a placeholder image
 * and a video name played via VideoPlayView's cache lookup. When its view is made, it registers
 * itself as IabManager's listener, asks for the SKU's price and shows that price when onSkuMap
 * answers. The buy button registers it again and launches the purchase. onResult treats codes that
 * isBought accepts as success: it dismisses the dialog then and reports the outcome to the
 * OnPurchaseListener. handleActivityResult forwards the host's activity results to IabManager.
 */
package com.norsato.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.billing.IabManager;
import com.norsato.util.PurchaseGuide;
import com.norsato.widget.VideoPlayView;

import java.util.List;
import java.util.Map;

/**
 * Offers one in-app product with its price; the buy button runs IabManager's purchase of its SKU.
 */
public class PurchaseDialog extends DialogFragment implements IabManager.PurchaseListener {
    /**
     * Request code for this dialog's purchase, kept distinct from PurchaseGuide's 0x2001.
     */
    private static final int REQUEST_CODE = 0x2002;

    public interface OnPurchaseListener {
        void onPurchase(boolean isPurchased);
    }

    private String skuId;
    private int messageRes;
    private String videoUrl;
    private int placeholderRes;
    private String productName;
    /**
     * Told about both success and failure; it may be null.
     */
    private OnPurchaseListener listener;
    /**
     * Set in onCreateView and null before then, so a price that arrives earlier is ignored.
     */
    private TextView priceView;

    public static class Builder {
        /**
         * The builder writes straight into one instance, so create returns that same dialog, and
         * later setter calls still change it.
         */
        private final PurchaseDialog dialog = new PurchaseDialog();

        public Builder setSkuId(String skuId) {
            dialog.skuId = skuId;
            return this;
        }

        /** The string resource that describes the product. */
        public Builder setMessage(int messageRes) {
            dialog.messageRes = messageRes;
            return this;
        }

        /** The product's promotion video, played over the placeholder from the download server. */
        public Builder setGoogleVideoUrl(String videoUrl) {
            dialog.videoUrl = videoUrl;
            return this;
        }

        public Builder setLocalVideoPlaceHolder(int drawableRes) {
            dialog.placeholderRes = drawableRes;
            return this;
        }

        public Builder setProductName(String productName) {
            dialog.productName = productName;
            return this;
        }

        public Builder setOnPurchaseListener(OnPurchaseListener listener) {
            dialog.listener = listener;
            return this;
        }

        public PurchaseDialog create() {
            return dialog;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase, container, false);
        ((ImageView) view.findViewById(R.id.iv_placeholder)).setImageResource(placeholderRes);
        ((VideoPlayView) view.findViewById(R.id.video_play_view)).playCachedVideo(videoUrl, () -> { });
        ((TextView) view.findViewById(R.id.tv_product_name)).setText(productName);
        ((TextView) view.findViewById(R.id.tv_description)).setText(messageRes);
        // The empty start lambda passed to the video above satisfies playVideo's non-null listener
        // call.
        priceView = view.findViewById(R.id.tv_price);
        // Registered before the query so that the price answer reaches onSkuMap here.
        IabManager.getInstance().setListener(this);
        IabManager.getInstance().queryInAppSku(skuId);
        view.findViewById(R.id.btn_buy).setOnClickListener(v -> {
            // Registered again on each click, because another screen such as PurchaseGuide may
            // have set its own listener in between.
            IabManager.getInstance().setListener(this);
            IabManager.getInstance().launchInAppPurchase(getActivity(), skuId, REQUEST_CODE);
        });
        return view;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        IabManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSkuMap(int code, Map<String, String> skuMap) {
        // Code 1 is the success code here, as in isBought. The price, for example "$2.99", is
        // shown only if the view exists and the map holds this SKU.
        if (code == 1 && priceView != null && skuMap.get(skuId) != null) {
            priceView.setText(skuMap.get(skuId));
        }
    }

    @Override
    public void onResult(int code, int requestCode) {
        boolean bought = PurchaseGuide.isBought(code);
        // Failures keep the dialog open; isAdded skips the dismiss for a fragment that is no
        // longer attached.
        if (bought && isAdded()) {
            // Allows state loss so that a result arriving after the host saved its state does not
            // throw.
            dismissAllowingStateLoss();
        }
        if (listener != null) {
            // Runs after any dismiss, and is given false for cancels and errors.
            listener.onPurchase(bought);
        }
    }

    @Override
    public void onSkuList(int code, List<String> skuList) {
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onCancel() {
    }
}
