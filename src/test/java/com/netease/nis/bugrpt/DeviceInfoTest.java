/*
 * Uses Robolectric shadows to set connectivity, telephony and wifi state, then reads DeviceInfo's
 * storage, network type and device ids under those states.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storageInfoCarriesTheTotalRam() throws Exception {
        // The total RAM is a string in the JSON, parsed here only to check it is positive.
        assertTrue(Double.parseDouble(DeviceInfo.getStorageInfo(context).getString("RAM_TotalSize")) > 0);
    }

    @Test
    public void networkTypeIsWifiMobileOrNull() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // WIFI is reported by name, without a subtype.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", DeviceInfo.getNetworkType(context));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The raw value 20 appears in parentheses after MOBILE, so the subtype is passed through
        // as a number.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(20);
        assertEquals("MOBILE(20)", DeviceInfo.getNetworkType(context));

        // With no active network the type is null, not an empty string.
        connectivity.setActiveNetworkInfo(null);
        assertNull(DeviceInfo.getNetworkType(context));
    }

    @Test
    public void idsTheDeviceLacksStayNullAndTheHashIsStillMade() {
        // Both ids are removed so the getters have to fall back to null.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        shadowOf(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(null);
        DeviceInfo info = new DeviceInfo();
        assertNull(info.getDeviceId2(context));
        assertNull(info.getMacAddress2(context));
        assertNull(info.getAndroidId(context));
        // The hash is still made when every id is null; repeating the getters afterwards shows
        // that making it does not fill any of them in.
        assertFalse(info.getDeviceHash(context).isEmpty());
        assertNull(info.getDeviceId2(context));
        assertNull(info.getMacAddress2(context));
        assertNull(info.getAndroidId(context));
    }
}
