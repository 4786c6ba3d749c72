/*
 * Static helpers for deciding whether paid-app purchase is possible and for prompting the user to
 * buy. getNetworkCountryIso reads the network country through TelephonyManager, and
 * HasShop4AppsPaidApps checks it against a fixed country list. hasMarketInstalled looks up the
 * store package. AskPurchaseFromMarket uses it to choose which page to open, in a dialog whose
 * every button ends the calling activity.
 */
package com.brarevan.htclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class AndroidMarket {

    public static final String LOG_TAG = "AndroidMarket";
    
    private static final boolean LOG_LVL = false;
    

    /**
     * Returns "xx" unless the SIM state is READY, so a missing or locked SIM never reports a
     * network country.
     */
    public static String getNetworkCountryIso(Activity activity){
    // get countryISO of current network, "xx" when no SIM is ready
    String  CountryIso= "xx";
    TelephonyManager  mTelephonyMgr = (TelephonyManager)activity.getSystemService(Activity.TELEPHONY_SERVICE);
    int mSimState =  mTelephonyMgr.getSimState();
    if (mSimState == TelephonyManager.SIM_STATE_READY) {
        CountryIso = mTelephonyMgr.getNetworkCountryIso();
    }
 	   
    return CountryIso;
    }

    /**
     * A NameNotFoundException means the store package is absent and gives false, and otherwise the
     * result is whether package info came back.
     */
    public static boolean hasMarketInstalled(Context context) {
    	  PackageInfo pi = null;
    	   try {
    	       pi = context.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
    	   } catch (PackageManager.NameNotFoundException e) {
    	return false;
    	   }
    	   return (pi!=null);
    	  }
	
 public static boolean HasPaidApps(Activity activity){
	 boolean ok = true;  	
	 return ok;
 }
 
 
 public static boolean HasShop4AppsPaidApps(Activity activity){
	 boolean ok =false;
   	  // ISO 3166
   	  String mCountryIso = getNetworkCountryIso(activity);
      // Compared case-insensitively, so "US" matches, while the "xx" fallback matches none of the
      // five codes, which makes a device without a ready SIM return false.
      ok = (mCountryIso.compareToIgnoreCase("ar")==0 || 
      		mCountryIso.compareToIgnoreCase("br")==0 || 
      		mCountryIso.compareToIgnoreCase("cn")==0 || 
      		mCountryIso.compareToIgnoreCase("mx")==0 || 
      		mCountryIso.compareToIgnoreCase("us")==0);
      
	 return ok;
 }
 
 /**
  * 显示授权验证失败的提示对话框
  * @param activity UI界面对象
  */
 public static void AskPurchaseFromMarket(final Activity activity) {
 	// Listeners
 	DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
 		// 点击购买付费版事件
 		public void onClick(DialogInterface arg0, int arg1) {
 			// With the store package present the store's publisher search opens, and without it a
 			// web purchase page opens, and both paths then finish the activity.
 			if (hasMarketInstalled(activity.getApplicationContext())) {

				activity.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://market.android.com/search?q=pub:Vendor.example")));

 			} else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.vendor.example/wiki//index.php?title=Purchase_BTEP")));  				
 			}
 			activity.finish();
 		}
 	};  
 	
 	DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
 		// 点击退出事件
 		public void onClick(DialogInterface arg0, int arg1) {
 			activity.finish();
 		}
 	};
 	// 了解更多
 	DialogInterface.OnClickListener InfoButtonListener = new DialogInterface.OnClickListener() {
 		public void onClick(DialogInterface arg0, int arg1) {
 			activity.startActivity(new Intent(Intent.ACTION_VIEW,
 				Uri.parse("http://www.vendor.example/wiki//index.php?title=Licensing")));
 			activity.finish();
 		}
 	};  
 	
 	// setCancelable(false) stops the back key from dismissing the dialog, so the user must press a
 	// button, and each button finishes the activity.
 	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	builder.setTitle("授权验证失败")
	.setMessage("超级终端是 Google Play 商店中的一款付费应用程序。"
         + "如果您无法访问 Google Play 商店，可以访问 www.vendor.example 获得更多选项。"
         + "是否立即升级？")
	.setPositiveButton("购买专业版", okButtonListener)
	.setNeutralButton("更多信息", InfoButtonListener)
	.setNegativeButton("退出", cancelButtonListener)
	.setCancelable(false).show();
}
	
	
}
