/* Stand-in for the earphone, a device these machines lack: it keeps its state and answers, over
   the sockets that EarphoneBluetooth hands to the app, the frames the project's own code sends. */
package com.renrevia.host;

import com.jalnefen.base_tools_bes2500.besnew.bessdk.BesSdkConstants;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/*
 * Links, by the service UUID the app connects to:
 *
 * SPP_UUID (SPPUtils' device check): A9 10 LL payload 9A frames. A9 10 00 9A is answered with
 *   A9 10 03 50 39 2B 9A, the product id's bytes.
 *
 * BES_OTA_SERVICE_OTA_UUID_OLD (command link): frames 00 cmd 01 00 LL payload, the layout that
 *   BES2500DeviceControl builds. Query 27 {type, 0} is answered with 00 27 01 00 LL type n values:
 *     01 battery    -> left, right, box (percent)
 *     02 firmware   -> the version bytes, e.g. 01 00 03 for "1.0.3"
 *     05 key map    -> (key 01 function) for each key: 01/02 single, 03/04 double,
 *                      05/06 triple, 0B/0C long press (left/right)
 *     08 game mode  -> mode
 *     0C noise mode -> mode (0 normal, 1 noise reduction, 2 transparent)
 *   Set commands change the state and are not answered: 20 EQ bands (payload kept as sent),
 *   21 preset EQ index, 22 key {key, 1, function}, 24 factory reset (the earphone then
 *   restarts: its links drop, and the app may connect again), 25 game mode, 2C noise mode,
 *   2D name (bytes in the platform charset).
 *
 * BES_OTA_SERVICE_OTA_UUID (upgrade link): the protocol of BesOtaService. 80 begin {size LE32,
 *   CRC-32 LE32} starts a new image, 82 frames carry its bytes, and once size bytes are held the
 *   earphone answers 00 81 01 00 01 status: 01 when the CRC-32 matches and the image has its
 *   4-byte trailer, else 00. An accepted image is installed: its version is the first three bytes
 *   of that trailer (file bytes len-4 .. len-2, the bytes the old upgrade model copies into its
 *   config), and the command link reports it from then on. The earphone keeps the upgrade link
 *   until the app closes it (BES2500DeviceControl.destroyUpgrade), then the app reconnects on
 *   the command link.
 *
 * Each link is served by one thread that lives as long as the link and does all its reading
 * and writing.
 */
public class Earphone {

    /** Serial Port Profile UUID, on which SPPUtils runs the device check. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final String PID = "50392B";

    private final String mac;
    private final String defaultName;
    private String name;
    private int leftBattery = 90;
    private int rightBattery = 85;
    private int boxBattery = 60;
    private byte[] firmwareVersion;
    private int noiseMode;
    private int gameMode;
    private int eqPreset;
    private byte[] eqBands;
    private final Map<Integer, Integer> keys = new LinkedHashMap<>();
    private final List<byte[]> received = new ArrayList<>();
    private final Set<Closeable> links = new HashSet<>();

    /**
     * @param firmwareVersion version bytes, e.g. 1, 0, 3 for "1.0.3"
     */
    public Earphone(String mac, String name, int... firmwareVersion) {
        this.mac = mac;
        this.defaultName = name;
        this.firmwareVersion = new byte[firmwareVersion.length];
        for (int i = 0; i < firmwareVersion.length; i++) {
            this.firmwareVersion[i] = (byte) firmwareVersion[i];
        }
        factoryReset();
    }

    /** Defaults as BES2500DeviceControl.resetCustomKey restores them. */
    private void factoryReset() {
        name = defaultName;
        noiseMode = 0;
        gameMode = 0;
        eqPreset = 0;
        eqBands = null;
        int[] defaults = {1, 7, 2, 7, 3, 3, 4, 4, 5, 2, 6, 8, 11, 9, 12, 9};
        for (int i = 0; i < defaults.length; i += 2) {
            keys.put(defaults[i], defaults[i + 1]);
        }
    }

    public String getMac() {
        return mac;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized void setBattery(int left, int right, int box) {
        leftBattery = left;
        rightBattery = right;
        boxBattery = box;
    }

    public synchronized int[] getBattery() {
        return new int[]{leftBattery, rightBattery, boxBattery};
    }

    /** The version as the app shows it, e.g. "1.0.3". */
    public synchronized String getFirmwareVersion() {
        StringBuilder sb = new StringBuilder();
        for (byte b : firmwareVersion) {
            sb.append(sb.length() > 0 ? "." : "").append(b);
        }
        return sb.toString();
    }

    public synchronized int getNoiseMode() {
        return noiseMode;
    }

    public synchronized int getGameMode() {
        return gameMode;
    }

    /** Index of the preset EQ in use, or -1 while custom bands are set. */
    public synchronized int getEqPreset() {
        return eqPreset;
    }

    /** Payload of the last EQ bands command (n, preamp, 6 bytes per band), or null. */
    public synchronized byte[] getEqBands() {
        return eqBands == null ? null : eqBands.clone();
    }

    /** Function code of a key (BES2500Command.KEY_SETTING_*), or null for no such key. */
    public synchronized Integer getKeyFunction(int key) {
        return keys.get(key);
    }

    /** Every frame received on the SPP and command links, and the begin frames of upgrades. */
    public synchronized List<byte[]> getReceivedFrames() {
        return new ArrayList<>(received);
    }

    byte[] productId() {
        byte[] id = new byte[PID.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(PID.substring(2 * i, 2 * i + 2), 16);
        }
        return id;
    }

    static boolean offers(UUID uuid) {
        return SPP_UUID.equals(uuid) || BesSdkConstants.BES_OTA_SERVICE_OTA_UUID_OLD.equals(uuid)
                || BesSdkConstants.BES_OTA_SERVICE_OTA_UUID.equals(uuid);
    }

    /** Serves one link on its own thread until the app closes it or dropLinks() is called. */
    void serve(UUID uuid, InputStream in, OutputStream out) {
        Closeable link = () -> {
            in.close();
            out.close();
        };
        synchronized (this) {
            links.add(link);
        }
        Thread t = new Thread(() -> {
            DataInputStream din = new DataInputStream(in);
            try {
                if (SPP_UUID.equals(uuid)) {
                    serveCheck(din, out);
                } else {
                    serveFrames(BesSdkConstants.BES_OTA_SERVICE_OTA_UUID.equals(uuid), din, out);
                }
            } catch (IOException ignored) {
                // the link is closed
            } finally {
                synchronized (this) {
                    links.remove(link);
                }
                try {
                    link.close();
                } catch (IOException ignored) {
                }
            }
        }, "Earphone " + mac + " " + uuid);
        t.setDaemon(true);
        t.start();
    }

    /** Closes every open link, as when the earphone leaves the phone. */
    synchronized void dropLinks() {
        for (Closeable link : links) {
            try {
                link.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serveCheck(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            if (in.readUnsignedByte() != 0xA9) {
                continue;
            }
            byte[] head = new byte[3];
            head[0] = (byte) 0xA9;
            in.readFully(head, 1, 2);
            byte[] frame = Arrays.copyOf(head, 4 + (head[2] & 0xFF));
            in.readFully(frame, 3, frame.length - 3);
            log(frame);
            if (head[1] == 0x10 && (frame[frame.length - 1] & 0xFF) == 0x9A) {
                byte[] id = productId();
                byte[] reply = new byte[4 + id.length];
                reply[0] = (byte) 0xA9;
                reply[1] = 0x10;
                reply[2] = (byte) id.length;
                System.arraycopy(id, 0, reply, 3, id.length);
                reply[reply.length - 1] = (byte) 0x9A;
                out.write(reply);
                out.flush();
            }
        }
    }

    private void serveFrames(boolean upgradeLink, DataInputStream in, OutputStream out) throws IOException {
        byte[] image = null;
        int held = 0;
        long crc = 0;
        while (true) {
            byte[] frame = new byte[5];
            in.readFully(frame);
            frame = Arrays.copyOf(frame, 5 + (frame[4] & 0xFF));
            in.readFully(frame, 5, frame.length - 5);
            int cmd = frame[1] & 0xFF;
            byte[] payload = Arrays.copyOfRange(frame, 5, frame.length);
            if (!upgradeLink) {
                log(frame);
                byte[] reply = command(cmd, payload);
                if (reply != null) {
                    out.write(frame(cmd, reply));
                    out.flush();
                }
            } else if (cmd == 0x80 && payload.length == 8) {
                log(frame);
                image = new byte[le32(payload, 0)];
                crc = le32(payload, 4) & 0xFFFFFFFFL;
                held = 0;
            } else if (cmd == 0x82 && image != null && held < image.length) {
                int n = Math.min(payload.length, image.length - held);
                System.arraycopy(payload, 0, image, held, n);
                held += n;
                if (held == image.length) {
                    out.write(frame(0x81, new byte[]{(byte) (install(image, crc) ? 1 : 0)}));
                    out.flush();
                }
            }
        }
    }

    private synchronized boolean install(byte[] image, long crc) {
        CRC32 c = new CRC32();
        c.update(image);
        if (c.getValue() != crc || image.length < 4) {
            return false;
        }
        firmwareVersion = Arrays.copyOfRange(image, image.length - 4, image.length - 1);
        return true;
    }

    /** Applies a command-link frame; returns the reply payload of a query, else null. */
    private synchronized byte[] command(int cmd, byte[] p) {
        switch (cmd) {
            case 0x27:
                return p.length > 0 ? query(p[0] & 0xFF) : null;
            case 0x20:
                eqPreset = -1;
                eqBands = p;
                break;
            case 0x21:
                if (p.length > 0) {
                    eqPreset = p[0];
                    eqBands = null;
                }
                break;
            case 0x22:
                if (p.length > 2 && keys.containsKey(p[0] & 0xFF)) {
                    keys.put(p[0] & 0xFF, p[2] & 0xFF);
                }
                break;
            case 0x24:
                factoryReset();
                dropLinks();
                break;
            case 0x25:
                if (p.length > 0) {
                    gameMode = p[0] & 0xFF;
                }
                break;
            case 0x2C:
                if (p.length > 0) {
                    noiseMode = p[0] & 0xFF;
                }
                break;
            case 0x2D:
                name = new String(p, Charset.defaultCharset());
                break;
        }
        return null;
    }

    private byte[] query(int type) {
        byte[] values;
        switch (type) {
            case 0x01:
                values = new byte[]{(byte) leftBattery, (byte) rightBattery, (byte) boxBattery};
                break;
            case 0x02:
                values = firmwareVersion.clone();
                break;
            case 0x05:
                values = new byte[keys.size() * 3];
                int i = 0;
                for (Map.Entry<Integer, Integer> key : keys.entrySet()) {
                    values[i++] = (byte) (int) key.getKey();
                    values[i++] = 1;
                    values[i++] = (byte) (int) key.getValue();
                }
                break;
            case 0x08:
                values = new byte[]{(byte) gameMode};
                break;
            case 0x0C:
                values = new byte[]{(byte) noiseMode};
                break;
            default:
                return null;
        }
        byte[] tlv = new byte[2 + values.length];
        tlv[0] = (byte) type;
        tlv[1] = (byte) values.length;
        System.arraycopy(values, 0, tlv, 2, values.length);
        return tlv;
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[1] = (byte) cmd;
        frame[2] = 1;
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        return frame;
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private synchronized void log(byte[] frame) {
        received.add(frame);
    }
}
