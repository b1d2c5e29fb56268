package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the networked power sequencer (S108, S208 or S214), which can't be had here. It is
 * not the device's firmware: it keeps a device's state and answers the app's frames from it on
 * 127.0.0.1, so that the app's code can run.
 *
 * Run: java stubs/SequencerDevice.java PORT PRODUCT [DEVICE-CODE]   (PRODUCT: S108, S208 or S214)
 */
public class SequencerDevice {
    public static final byte S108 = 0x5E, S208 = 0x5F, S214 = 0x60;

    public final byte product;
    private final String code;
    private final ServerSocket server;
    private final List<Socket> links = new ArrayList<>();

    // The device's state; the front panel may change it while the app is linked.
    public byte deviceId = 1;
    public String name;
    public byte language = 0;
    public byte power = 1;
    public final byte[] outputs;      // 14 relays (S214) or 8 channels (S108/S208)
    public byte loadId = 0;
    public final byte[][] scenes;     // scene s (1-based) switches on its first s outputs
    public short voltage = 220;
    /** Heartbeat flag: 1 system changed, 2 scenes changed (3 refresh, S108); sent once. */
    public byte flag = 0;
    /** S214 only: relays changed outside a switch request; sent once in the heartbeat. */
    public boolean relaysChanged = false;
    /** Requests answered or acted on so far. */
    public int requests = 0;

    public SequencerDevice(int port, byte product, String code) throws IOException {
        this.product = product;
        this.code = code;
        this.name = product == S214 ? "S214" : product == S208 ? "S208" : "S108";
        int count = product == S214 ? 14 : 8;
        outputs = new byte[count];
        scenes = new byte[product == S214 ? 10 : 8][count];
        for (int s = 0; s < scenes.length; s++)
            for (int c = 0; c <= s && c < count; c++)
                scenes[s][c] = 1;
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLinks, "device-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Total current: 0.5 A for each output that is on while the main power is on. */
    public synchronized float current() {
        int on = 0;
        for (byte o : outputs)
            if (o != 0)
                on++;
        return power != 0 ? on * 0.5f : 0f;
    }

    /** Drops every link and stops listening, as a device that is switched off. */
    public synchronized void stop() throws IOException {
        server.close();
        for (Socket s : links)
            s.close();
    }

    private void acceptLinks() {
        try {
            while (true) {
                Socket s = server.accept();
                synchronized (this) {
                    links.add(s);
                }
                Thread t = new Thread(() -> serve(s), "device-link");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[12];
            while (true) {
                in.readFully(head);
                int len = (head[10] & 0xFF) | (head[11] & 0xFF) << 8;
                byte[] body = new byte[len];
                in.readFully(body);
                in.readFully(new byte[2]); // checksum, end
                byte[] answer = answer(head, body);
                if (answer != null)
                    out.write(answer);
                if (head[5] == (byte) 0xD1)
                    return; // the app leaves the link
            }
        } catch (IOException e) {
            // link closed
        }
    }

    /** Handles one request; returns the answer frame, or null when the device sends none. */
    synchronized byte[] answer(byte[] h, byte[] body) {
        byte type = h[5], dt = h[6], user = h[7], ch = h[8], id = h[9];
        requests++;
        switch (type) {
            case (byte) 0xD0: {
                byte[] r = new byte[7];
                r[6] = (byte) (code != null && code.equalsIgnoreCase(hex(body)) ? 1 : 0);
                return frame(h, r);
            }
            case (byte) 0xD1:
                return null;
            case (byte) 0xA9:
                return frame(h, heartbeat());
        }
        if (product == S214) {
            switch (type) {
                case (byte) 0xA2:
                    return frame(h, dt == 6 ? system214() : outputs.clone());
                case (byte) 0xA6:
                    if (user > 0)
                        loadScene(user);
                    return frame(h, options());
                case (byte) 0xA1:
                    if (dt == 2)
                        log("relay " + (ch + 1), outputs[ch] = body[0]);
                    else if (dt == 6 && id == 0x10)
                        log("power", power = body[0]);
                    else if (dt == 6 && id == 5)
                        log("device id", deviceId = body[0]);
                    h[5] = (byte) 0xAA;
                    return frame(h, new byte[0]);
            }
        } else {
            switch (type) {
                case (byte) 0xC0:
                    return frame(h, system108());
                case (byte) 0xC1:
                case (byte) 0xC3:
                    h[5] = (byte) 0xC1;
                    return frame(h, modeRecord());
                case (byte) 0xB0:
                    if (id == 1 && user > 0)
                        loadScene(user);
                    else if (id == 3)
                        log("device id", deviceId = body[0]);
                    return frame(h, id == 1 ? modeRecord() : new byte[0]);
                case (byte) 0xB1:
                    log("power", power = body[0]);
                    flag = 1;
                    return null;
                case (byte) 0xB2:
                    log("channel " + (ch + 1), outputs[ch] = body[0]);
                    return frame(h, new byte[]{outputs[ch]});
            }
        }
        return null;
    }

    private void loadScene(byte scene) {
        if (scene > scenes.length)
            return;
        loadId = scene;
        System.arraycopy(scenes[scene - 1], 0, outputs, 0, outputs.length);
        relaysChanged = product == S214;
        log("scene", scene);
    }

    private byte[] heartbeat() {
        // The app reads either the relay flag or the other flag, so relays go first, alone.
        boolean relays = product == S214 && relaysChanged;
        relaysChanged = false;
        ByteBuffer b = le(product == S214 ? 12 : 9);
        b.put(relays ? 0 : flag);
        if (!relays)
            flag = 0;
        b.putFloat(current()).putShort(voltage).put((byte) 0).put((byte) 0);
        if (product == S214)
            b.put((byte) (relays ? 1 : 0)).put(power).put((byte) 0);
        return b.array();
    }

    /** The 240-byte S214 system record, at the offsets the app's Sys.Byte2Sys reads. */
    private byte[] system214() {
        ByteBuffer b = le(240);
        b.put(1, language).put(2, loadId).put(5, deviceId).putShort(12, voltage).put(19, power)
                .putFloat(28, current());
        putName(b, 192);
        return b.array();
    }

    /** The S108/S208 system record, at the offsets the app's Sys108.ByteToSys108 reads. */
    private byte[] system108() {
        ByteBuffer b = le(240);
        b.put(1, language).put(2, loadId).put(5, deviceId).putShort(20, voltage).put(27, power)
                .putFloat(97, current());
        putName(b, 12);
        return b.array();
    }

    /** 14 Option records of 72 bytes; each begins with its channel's state. */
    private byte[] options() {
        byte[] r = new byte[14 * 72];
        for (int c = 0; c < outputs.length; c++)
            r[c * 72] = outputs[c];
        return r;
    }

    /** The 60-byte mode record: 8 channel states, then times and delays (none set). */
    private byte[] modeRecord() {
        byte[] r = new byte[60];
        System.arraycopy(outputs, 0, r, 0, outputs.length);
        return r;
    }

    private void putName(ByteBuffer b, int offset) {
        byte[] n = name.getBytes();
        for (int i = 0; i < n.length && i < 8; i++)
            b.put(offset + i, n[i]);
    }

    /** Header fields from the request, this device's id and product, then body, XOR sum, 0xAA. */
    private byte[] frame(byte[] h, byte[] body) {
        ByteBuffer b = le(14 + body.length);
        b.put(h, 0, 3).put(deviceId).put(product).put(h, 5, 5).putShort((short) body.length).put(body);
        byte sum = 0;
        for (int i = 0; i < b.position(); i++)
            sum ^= b.get(i);
        return b.put(sum).put((byte) 0xAA).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private void log(String what, int value) {
        System.out.println("device: " + what + " -> " + value);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        byte product = "S214".equals(args[1]) ? S214 : "S208".equals(args[1]) ? S208 : S108;
        SequencerDevice device = new SequencerDevice(Integer.parseInt(args[0]), product,
                args.length > 2 ? args[2] : null);
        System.out.println("device: " + args[1] + " listening on 127.0.0.1:" + device.getPort());
        Thread.currentThread().join();
    }
}
