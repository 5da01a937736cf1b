/*
 * The host's part of Google Play billing under Robolectric: makes the billing stand-in service
 * the one that answers Play's bind intent, and grants the app the billing permission.
 */
package uk.co.dalnotra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.BillingStandInService;

public final class BillingHost {
    public static void install(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", BillingStandInService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, new BillingStandInService().onBind(bind));
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
    }
}
