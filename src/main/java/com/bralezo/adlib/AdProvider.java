/*
 * Abstract base that AdManager drives for each ad network. It holds state shared with AdManager:
 * the pending flags, which onAdError clears; the loading flag; adType, which is the config key
 * prefix; and the context set in init. A non-null activity means the banner is shown in a popup
 * rather than in a layout.
 */
package com.bralezo.adlib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public abstract class AdProvider {
    protected AdBannerSize adSize;
    public boolean pendingInterstitial=false;
    public boolean pendingSplash=false;
    boolean loading=false;
    String adType;
    Context context;

    protected Activity activity=null;
    protected int gravity=0;
    protected PopupWindow popupWindow=null;

    abstract public void init(Context context);
    abstract protected void showBanner(Activity activity,AdBannerSize adSize,int gravity);
    abstract protected void showBannerInLayout(LinearLayout container, AdBannerSize adSize);
    abstract protected void hideBanner();
    abstract public void showInterstitial();
    abstract public void showSplash();
    abstract boolean isInterstitialExpired();

    /**
     * Requires adSize and activity to be set, as showBanner does before calling this. The popup is
     * sized to the banner's pixel size and is only created here; subclasses decide when to show
     * it.
     */
    protected void showPopup(View bannerView){
        int width=adSize.getWidth(activity);
        int height=adSize.getHeight(activity);
        popupWindow=new PopupWindow(bannerView,width,height);
        //Apply the activity window's system UI visibility to the popup content
        int uiOptions=activity.getWindow().getDecorView().getSystemUiVisibility();
        popupWindow.getContentView().setSystemUiVisibility(uiOptions);

    }
}
