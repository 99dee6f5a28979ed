/*
 * Runs SPPUtils over a socket that Robolectric shadows. The Peer shadow captures the socket
 * SPPUtils opens, and tests feed bytes into that socket's input as the remote device would. The
 * callbacks record what SPPUtils reports. Each test gets a fresh SPPUtils and disconnects it
 * afterwards, and Host.runUntil waits for the callbacks rather than sleeping a fixed time.
 */
package com.obririx.tools_base_bluetooth.util.spp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.renrevia.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SPP link, to a peer whose socket is Robolectric's, so a test writes what the peer sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SPPUtilsTest.Peer.class)
public class SPPUtilsTest {
    private static final String MAC = "12:34:56:78:9A:BC";

    /**
     * Copy-on-write lists let the test read results while a callback appends to them from another
     * thread.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    /**
     * Counted in onConnectSuccess and polled by runUntil, so tests can wait for the link to come
     * up.
     */
    private int connected;
    private SPPUtils spp;

    @Before
    public void setUp() {
        spp = new SPPUtils(RuntimeEnvironment.getApplication(), new SPPUtils.OnBluetoothAction() {
            public void onFoundDevice(BluetoothDevice device) {
            }

            public void onFinishFoundDevice() {
            }

            public void onConnectSuccess(BluetoothDevice device) {
                connected++;
            }

            public void onConnectFailed(String reason) {
                failures.add(reason);
            }

            public void onReceiveBytes(byte[] bytes) {
                received.add(bytes);
            }

            public void onSendBytes(byte[] bytes) {
            }
        });
    }

    @After
    public void tearDown() {
        spp.disConnect();
    }

    @Test
    public void aReplyLongerThanOneReadArrivesWhole() throws Exception {
        spp.connect(MAC);
        Host.runUntil(() -> connected == 1);
        // 300 bytes are written at once, and the first delivered array must equal all of them, so
        // the reply may not be handed over in pieces.
        byte[] reply = new byte[300];
        Arrays.fill(reply, (byte) 0x5A);
        // extract gives the ShadowBluetoothSocket of the captured socket, whose input stream
        // feeder supplies the bytes that SPPUtils reads.
        Shadow.<ShadowBluetoothSocket>extract(Peer.socket).getInputStreamFeeder().write(reply);

        Host.runUntil(() -> !received.isEmpty());
        assertArrayEquals(reply, received.get(0));
    }

    @Test
    public void aSecondConnectWhileConnectedKeepsTheLinkItCanClose() throws Exception {
        spp.connect(MAC);
        Host.runUntil(() -> connected == 1);
        Thread.sleep(5000);   // connect takes a call five seconds (of the wall clock) after the last

        // A connect to the same address while the link is up must report exactly one failure.
        spp.connect(MAC);
        assertEquals(1, failures.size());
        spp.disConnect();
        // Peer.socket holds the last socket created, and the disconnect must leave it no longer
        // connected.
        Host.runUntil(() -> !Peer.socket.isConnected());
        assertFalse(Peer.socket.isConnected());
    }

    /** Hands the SPP link a socket of Robolectric's own. */
    @Implements(BluetoothDevice.class)
    public static class Peer extends ShadowBluetoothDevice {
        /**
         * Static because Robolectric creates the shadow, not the test; each new socket overwrites
         * it, so it holds the latest one.
         */
        static BluetoothSocket socket;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            // The assignment stores the new socket and returns it in one step.
            return socket = Shadow.newInstanceOf(BluetoothSocket.class);
        }
    }
}
