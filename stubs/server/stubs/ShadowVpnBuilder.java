/*
 * stubs/: the device's part of a VPN under Robolectric, which has no tun device (nor the
 * Android-only numeric address parser that the Builder's string forms use, nor the system
 * package service that it checks apps with): establish()
 * hands out a file descriptor for the interface and keeps the configuration the app built
 * (addresses, routes, DNS, allowed or disallowed apps) for a run or test to read.
 */
package stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The configuration of the last interface established (a com.android.internal.net.VpnConfig). */
    public static Object lastConfig;
    /** Set by a test: the system refuses the interface, as it does for a VPN no longer prepared. */
    public static boolean refuse;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws Exception {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    /** As on API 35, where the system package service is asked and a missing app is no error. */
    @Implementation
    protected void verifyApp(String packageName) {
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // As on a device, establish() returns null when the system will not create the interface.
        if (refuse) return null;
        lastConfig = ReflectionHelpers.getField(builder, "mConfig");
        ReflectionHelpers.setField(lastConfig, "addresses", ReflectionHelpers.getField(builder, "mAddresses"));
        ReflectionHelpers.setField(lastConfig, "routes", ReflectionHelpers.getField(builder, "mRoutes"));
        // Unlike the real Builder, which gets a tun interface from the system, this opens a plain
        // temporary file. Reads return no packets and writes go to the file instead of the
        // network.
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    public static List<String> allowedApplications() {
        return ReflectionHelpers.getField(lastConfig, "allowedApplications");
    }

    public static List<String> disallowedApplications() {
        return ReflectionHelpers.getField(lastConfig, "disallowedApplications");
    }
}
