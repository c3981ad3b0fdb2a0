/*
 * Runs the Baidu and Google location providers through `start()`, which initializes a provider
 * with the Robolectric application, attaches a listener that records every fix and error into
 * shared lists, and then starts it. Each test primes the SDK classes through their static setters:
 * a Baidu fix, a Google connection failure, or a current place. Address lookups go to a local
 * `WeatherServer`. `tearDown` stops the provider and the server, drops the server address property
 * and resets both setters to null, because the providers are singletons and would otherwise carry
 * this state into the next test.
 */
package us.renbenix.location.provider;

import android.Manifest;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import localserver.Servers;
import localserver.WeatherServer;
import us.renbenix.common.network.ServerAddress;
import us.renbenix.location.callback.LocationCallback;
import us.renbenix.location.callback.SimpleAddressCallback;
import us.renbenix.location.data.PGLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    /**
     * These lists are filled from the listener callbacks, which arrive asynchronously. Tests
     * therefore poll them with `Servers.idleUntil` rather than reading them right after `start()`.
     */
    private final List<PGLocation> fixes = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private WeatherServer server;
    private LocationProvider provider;

    @After
    public void tearDown() {
        // Some tests never reach `start` or never start a server, so both fields are null-checked
        // before they are stopped.
        if (provider != null) {
            provider.stop();
        }
        if (server != null) {
            Servers.stop(server);
        }
        // `geocodeTimeoutFailsOnce` points this property at a socket that never answers. Clearing
        // it keeps that address away from later tests.
        System.clearProperty(ServerAddress.PROPERTY);
        LocationClient.setFix(null);
        GoogleApiClient.setConnectionFailure(null);
    }

    @Test
    public void baiduFixGetsItsCityFromTheGeocoder() throws Exception {
        server = Servers.start();
        // A GPS-type fix at 39.91, 116.39 is fed to the client before `start`. The fix that
        // reaches the listener carries only coordinates, and the city is looked up separately by
        // `requestAddress` against the local server.
        LocationClient.setFix(new BDLocation(BDLocation.TypeGpsLocation, 39.91, 116.39, 44, null));
        provider = start(BaiduLocationProvider.getInstance());
        Servers.idleUntil(() -> !fixes.isEmpty());
        PGLocation fix = fixes.get(0);
        assertEquals(39.91, fix.getLatitude(), 1e-9);
        assertEquals(116.39, fix.getLongitude(), 1e-9);
        assertNull(fix.getCity());

        final List<String> cities = new ArrayList<>();
        provider.requestAddress(fix, new SimpleAddressCallback() {
            @Override
            public void onSuccess(String city) {
                cities.add(city);
            }
        });
        Servers.idleUntil(() -> !cities.isEmpty());
        // The local geocoder answers these coordinates with 北京市. It is delivered through
        // `onSuccess` of the address callback, not through the location listener.
        assertEquals("北京市", cities.get(0));
    }

    @Test
    public void baiduWithoutFixReportsAnError() throws Exception {
        // No fix is set here, and `tearDown` reset any earlier one to null. The client therefore
        // reports location type 62, and the provider turns that into the error text asserted
        // below.
        provider = start(BaiduLocationProvider.getInstance());
        Servers.idleUntil(() -> !errors.isEmpty());
        assertEquals("location fail: getLocType=62", errors.get(0));
    }

    @Test
    public void googlePlaceGivesTheCityOfItsAddress() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Places.setCurrentPlace("1600 Amphitheatre Pkwy, Mountain View, CA 94043, USA",
                new LatLng(37.422, -122.084));
        provider = start(GoogleLocationProvider.getInstance());
        Servers.idleUntil(() -> !fixes.isEmpty());
        // The city is the locality part of the place's address, taken from "1600 Amphitheatre
        // Pkwy, Mountain View, CA 94043, USA". The latitude is copied from the place's `LatLng`.
        assertEquals("Mountain View", fixes.get(0).getCity());
        assertEquals(37.422, fixes.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void googleConnectionFailureReportsAnError() {
        GoogleApiClient.setConnectionFailure(new ConnectionResult(1));
        provider = start(GoogleLocationProvider.getInstance());
        // One idle pass of the main looper is enough to deliver the connection failure.
        // `errors.toString()` equal to "[connection failed: errorCode=1]" also proves that exactly
        // one error arrived.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[connection failed: errorCode=1]", errors.toString());
    }

    @Test
    public void geocodeTimeoutFailsOnce() throws Exception {
        // Port 0 binds any free port. The acceptor takes one connection and never writes to it, so
        // the geocode request waits until it times out.
        final ServerSocket silent = new ServerSocket(0);
        final List<Socket> accepted = new ArrayList<>();
        Thread acceptor = new Thread(() -> {
            try {
                accepted.add(silent.accept());
            } catch (IOException ignored) {
            }
        });
        acceptor.start();
        // The provider is only initialized, never started, so the address request goes straight to
        // the silent socket named by this property.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
        provider = BaiduLocationProvider.getInstance();
        provider.initialize(RuntimeEnvironment.getApplication());
        final List<String> failures = new ArrayList<>();
        PGLocation location = new PGLocation("test");
        provider.requestAddress(location, new SimpleAddressCallback() {
            @Override
            public void onFailure(String error) {
                failures.add(error);
            }
        });
        // The 5.5 s sleep lets the request time out while the connection is still open. Closing
        // the accepted socket afterwards gives the request a second chance to fail, and the size
        // check of 1 shows `onFailure` is called only once across both.
        Thread.sleep(5500);
        // Joining the acceptor before `accepted.get(0)` guarantees that the accepted socket has
        // been added to the list.
        acceptor.join();
        accepted.get(0).close();
        silent.close();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, failures.size());
    }

    /**
     * The order is `initialize`, then `setListener`, then `start`. The listener must be in place
     * before `start`, or a fix or error delivered while starting would be lost.
     */
    private LocationProvider start(LocationProvider provider) {
        provider.initialize(RuntimeEnvironment.getApplication());
        provider.setListener(new LocationCallback() {
            @Override
            public void onLocationChanged(PGLocation location) {
                fixes.add(location);
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });
        provider.start();
        return provider;
    }
}
