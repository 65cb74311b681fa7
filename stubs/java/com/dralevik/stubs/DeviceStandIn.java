/*
 * Stand-in (not the real thing) for two outside things the app talks to over TCP:
 *  - the field device: a type-0001 dynamometer indicator-diagram sensor with an electric-parameter
 *    meter, which connects to the app's port 5030, wakes it and answers its commands;
 *  - the online-mode socket server, which the app connects to, goes online/offline with 10/01 and
 *    10/02, and which wakes the device over the same socket and then answers as that device.
 * It speaks the app's frame protocol and answers from its own state (id, clock,
 * sensor parameters, meter run parameters, calibration points, a simulated pump and meter).
 * Usage (from the project folder):
 *   java stubs/java/com/dralevik/stubs/DeviceStandIn.java device <host> <port> [id12]
 *   java stubs/java/com/dralevik/stubs/DeviceStandIn.java server <port> [id12]
 */
package com.dralevik.stubs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStandIn {
    private static final int PERIOD = 4000; // stroke period of the simulated pump, ms (the measured real cycle)
    private static final int DEF_BAUD = 3; // 9600 bps
    private static final int[] DEF_RATIO = {100, 100, 100, 100, 100, 100}, DEF_CORR = {10, 10, 10, 10, 10, 10};
    private static final byte[] NONE = new byte[0];
    private static boolean log;

    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final long born = System.currentTimeMillis();
    private final byte[] versions = {0x01, 0x00, 0x02, 0x01}; // hardware 01 00, firmware 02 01
    private String id;
    private LocalDateTime clock = LocalDateTime.now();
    private long clockAt = born;
    private int workFreq, maxCycle, minLoadDiff, baud;
    private final int[] ratio = new int[6], corr = new int[6], cal = new int[4];
    private boolean working = true;
    private long motionMs, runSince = born, pulseBase;
    private int meterPolls;
    private double energy = 1234.5; // kWh
    private long meterAt = born;
    private volatile int flowGen;

    public DeviceStandIn(String deviceId) {
        id = deviceId;
        factoryDefaults();
    }

    /** Device mode: connects to the app, sends the wake 01/02 and serves the connection. */
    public void connect(String host, int port) {
        try {
            Conn c = new Conn(new Socket(host, port));
            c.send(frame(head(), 1, 2, NONE));
            c.serve();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Server mode: listens on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public int listen(int port) {
        try {
            ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            open.add(ss);
            daemon(() -> { while (true) new Conn(ss.accept()).serve(); });
            return ss.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized String deviceId() {
        return id;
    }

    /** Drops every connection and the server socket, and ends a running flow. */
    public void close() {
        flowGen++;
        for (Closeable c : open) {
            try { c.close(); } catch (IOException ignored) { }
        }
        open.clear();
    }

    private class Conn {
        final Socket s;
        final OutputStream out;
        long last;
        volatile boolean online;

        Conn(Socket s) throws IOException {
            this.s = s;
            s.setTcpNoDelay(true);
            out = s.getOutputStream();
            open.add(s);
        }

        void serve() {
            daemon(() -> {
                try {
                    InputStream in = s.getInputStream();
                    for (byte[] f; (f = read(in)) != null; ) {
                        say(s.getPort() + " <- ", f);
                        handle(this, f);
                    }
                } finally {
                    s.close();
                    open.remove(s);
                    say(s.getPort() + " closed", null);
                }
            });
        }

        /** One frame per write, at least 150 ms after the previous one. */
        synchronized void send(byte[] f) throws IOException, InterruptedException {
            long w = last + 150 - System.currentTimeMillis();
            if (w > 0) Thread.sleep(w);
            out.write(f);
            out.flush();
            last = System.currentTimeMillis();
            say(s.getPort() + " -> ", f);
        }

        /** Sends a flow frame unless the flow was stopped or replaced meanwhile. */
        synchronized boolean sendIf(int gen, byte[] f) throws IOException, InterruptedException {
            if (gen != flowGen) return false;
            send(f);
            return true;
        }
    }

    private void handle(Conn c, byte[] f) throws IOException, InterruptedException {
        int type = f[15] & 0xFF, cmd = f[16] & 0xFF;
        if (crc(f, f.length) != 0 || (cmd & 0x80) != 0) return; // acks (01/82) and damaged frames need no answer
        byte[] d = Arrays.copyOfRange(f, 17, f.length - 2);
        if (type == 0x10) { // the server's part: app online (01) / offline (02)
            c.send(frame(Arrays.copyOf(f, 12), 0x10, cmd | 0x80, NONE));
            c.online = cmd == 1;
            if (c.online) daemon(() -> {
                Thread.sleep(1000);
                if (c.online) c.send(frame(head(), 1, 2, NONE)); // wake the device over this socket
            });
            return;
        }
        byte[] r, h;
        int gen;
        synchronized (this) {
            try {
                r = answer(type, cmd, d);
            } catch (RuntimeException e) { // malformed request data: the device does not answer
                say("bad request " + e, null);
                return;
            }
            h = head();
            gen = flowGen;
        }
        c.send(frame(h, type, cmd | 0x80, r));
        if (type == 2 && (cmd == 0x0B || cmd == 0x0E)) flow(c, cmd | 0x80, gen);
    }

    /** Applies a device command to the state and returns the reply's user data. */
    private byte[] answer(int type, int cmd, byte[] d) {
        switch (type << 8 | cmd) {
            case 0x0103: return cat(head(), versions);
            case 0x0105: id = hex(d, 0, 6); return NONE;
            case 0x0106: factoryDefaults(); flowGen++; return NONE;
            case 0x0107: flowGen++; setWorking(true); pulseBase = motion(); return NONE; // restart
            case 0x0108:
                clock = LocalDateTime.of(u16(d, 0), d[2], d[3], d[4], d[5], d[6]);
                clockAt = System.currentTimeMillis();
                return NONE;
            case 0x0201: return status();
            case 0x0202: return new byte[] {(byte) workFreq, (byte) (maxCycle >> 8), (byte) maxCycle, (byte) minLoadDiff};
            case 0x0203:
                workFreq = d[0] & 0xFF;
                maxCycle = u16(d, 1);
                minLoadDiff = d[3] & 0xFF;
                return NONE;
            case 0x0204: pulseBase = motion(); return NONE; // clear
            case 0x0205: case 0x0206: flowGen++; setWorking(false); return NONE; // sleep, stop working
            case 0x0207: case 0x0208: cal[cmd - 7] = rawDisp(motion()); return NONE; // displacement 0 m / 4 m
            case 0x0209: case 0x020A: cal[cmd - 7] = rawMv(motion()); return NONE; // load 0 kN / 100 kN
            case 0x020B: case 0x020E: flowGen++; setWorking(true); return u16s(maxCycle);
            case 0x0211: flowGen++; return NONE; // stop calibration / test
            case 0x0502: return meter();
            case 0x0503: return runParams(baud, ratio, corr);
            case 0x0504: return runParams(DEF_BAUD, DEF_RATIO, DEF_CORR);
            case 0x0505: for (int i = 0; i < 6; i++) ratio[i] = u16(d, 2 * i); return NONE;
            case 0x0506: for (int i = 0; i < 6; i++) corr[i] = d[i] & 0xFF; return NONE;
            default: return NONE;
        }
    }

    /** Calibrate and test flows: 8B|8E went out as the reply; 8C|8F with the real cycle follows, then 8D|90. */
    private void flow(Conn c, int first, int gen) {
        daemon(() -> {
            Thread.sleep(2000);
            if (!c.sendIf(gen, frame(head(), 2, first + 1, u16s(PERIOD / 1000)))) return;
            Thread.sleep(PERIOD);
            c.sendIf(gen, frame(head(), 2, first + 2, NONE));
        });
    }

    private void factoryDefaults() {
        workFreq = 1;
        maxCycle = 10;
        minLoadDiff = 20;
        baud = DEF_BAUD;
        System.arraycopy(DEF_RATIO, 0, ratio, 0, 6);
        System.arraycopy(DEF_CORR, 0, corr, 0, 6);
        System.arraycopy(new int[] {0, 1000, 500, 3000}, 0, cal, 0, 4);
    }

    private long motion() { // ms the pump has been running
        return motionMs + (working ? System.currentTimeMillis() - runSince : 0);
    }

    private void setWorking(boolean w) {
        motionMs = motion();
        runSince = System.currentTimeMillis();
        working = w;
    }

    private static int rawDisp(long m) { // displacement sensor counts over one stroke
        return (int) (375 * (1 - Math.cos(2 * Math.PI * (m % PERIOD) / PERIOD)));
    }

    private static int rawMv(long m) { // load sensor millivolts over one stroke
        return (int) (1750 + 1000 * Math.sin(2 * Math.PI * (m % PERIOD) / PERIOD));
    }

    private byte[] status() { // 02/81 sensor status
        long m = motion();
        int disp = clamp((rawDisp(m) - cal[0]) * 400.0 / (cal[1] - cal[0]), 0, 65535);
        int load = clamp((rawMv(m) - cal[2]) * 10000.0 / (cal[3] - cal[2]), 0, 65535);
        int batt = clamp(360 - (System.currentTimeMillis() - born) / 600000.0, 0, 65535);
        int pulses = (int) ((m - pulseBase) / 50) & 0xFFFF;
        return cat(time(), u16s(batt, pulses, disp, rawMv(m), load), new byte[] {(byte) (disp < 10 ? 1 : 0)});
    }

    private byte[] meter() { // 05/82 three-phase voltage and current
        int n = ++meterPolls;
        int[] v = new int[10];
        double va = 0;
        for (int i = 0; i < 6; i++) {
            int j = (n * 7 + i * 11) % 31 - 15;
            v[i] = clamp((i < 3 ? 2200 + j : 1250 + 3 * j) * ratio[i] / 100.0 * corr[i] / 10.0, 0, 65535);
        }
        for (int i = 0; i < 3; i++) va += v[i] / 10.0 * v[i + 3] / 100.0;
        int pf = 850 + (n * 13) % 41 - 20;
        double kw = va * pf / 1e6, kvar = va * Math.sqrt(1 - pf * pf / 1e6) / 1000;
        long now = System.currentTimeMillis();
        energy += kw * (now - meterAt) / 3600000.0;
        meterAt = now;
        v[6] = clamp(kw * 100, -32768, 32767);
        v[7] = clamp(kvar * 100, -32768, 32767);
        v[8] = pf;
        v[9] = 50;
        long e = (long) (energy * 10);
        return cat(time(), u16s(v), new byte[] {(byte) (e >> 24), (byte) (e >> 16), (byte) (e >> 8), (byte) e});
    }

    private static byte[] runParams(int baud, int[] ratio, int[] corr) { // 05/83 and 05/84 run parameters
        byte[] b = new byte[19];
        b[0] = (byte) baud;
        System.arraycopy(u16s(ratio), 0, b, 1, 12);
        for (int i = 0; i < 6; i++) b[13 + i] = (byte) corr[i];
        return b;
    }

    private byte[] time() { // year BE, month, day, hour, minute, second
        LocalDateTime t = clock.plusNanos((System.currentTimeMillis() - clockAt) * 1_000_000L);
        return new byte[] {(byte) (t.getYear() >> 8), (byte) t.getYear(), (byte) t.getMonthValue(),
                (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()};
    }

    private synchronized byte[] head() { // protocol 3001, company 0001, type 0001, id in BCD
        byte[] h = {0x30, 0x01, 0x00, 0x01, 0x00, 0x01, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 6; i++) h[6 + i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        return h;
    }

    static byte[] frame(byte[] head, int type, int cmd, byte[] data) {
        byte[] f = new byte[19 + data.length];
        System.arraycopy(head, 0, f, 0, 12);
        f[12] = 1;
        f[13] = (byte) ((data.length + 2) >> 8);
        f[14] = (byte) (data.length + 2);
        f[15] = (byte) type;
        f[16] = (byte) cmd;
        System.arraycopy(data, 0, f, 17, data.length);
        int crc = crc(f, f.length - 2);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    /** Reads one frame: skips to 30 01, then takes the header and length+2 more bytes. */
    private static byte[] read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        for (int p = -1, b; ; p = b) {
            b = d.read();
            if (b < 0) return null;
            if (p == 0x30 && b == 0x01) break;
        }
        byte[] h = new byte[15];
        h[0] = 0x30;
        h[1] = 0x01;
        d.readFully(h, 2, 13);
        byte[] f = Arrays.copyOf(h, 17 + u16(h, 13));
        d.readFully(f, 15, f.length - 15);
        return f;
    }

    /** CRC-16/CCITT-FALSE: poly 0x1021, init 0xFFFF, no reflection. */
    static int crc(byte[] b, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
        }
        return crc;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) << 8 | b[off + 1] & 0xFF;
    }

    private static byte[] u16s(int... v) {
        byte[] b = new byte[2 * v.length];
        for (int i = 0; i < v.length; i++) {
            b[2 * i] = (byte) (v[i] >> 8);
            b[2 * i + 1] = (byte) v[i];
        }
        return b;
    }

    private static int clamp(double v, int lo, int hi) {
        return (int) Math.round(Math.max(lo, Math.min(hi, v)));
    }

    private static byte[] cat(byte[]... parts) {
        byte[] r = new byte[0];
        for (byte[] p : parts) {
            int n = r.length;
            r = Arrays.copyOf(r, n + p.length);
            System.arraycopy(p, 0, r, n, p.length);
        }
        return r;
    }

    private static String hex(byte[] b, int off, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = off; i < off + n; i++) s.append(String.format("%02X", b[i]));
        return s.toString();
    }

    private static synchronized void say(String what, byte[] f) {
        if (log) System.out.println(what + (f == null ? "" : hex(f, 0, f.length).replaceAll("(..)(?!$)", "$1 ")));
    }

    private interface Task { void run() throws Exception; }

    private static void daemon(Task t) {
        Thread th = new Thread(() -> {
            try {
                t.run();
            } catch (Exception ignored) {
                // connection gone or server socket closed
            }
        });
        th.setDaemon(true);
        th.start();
    }

    public static void main(String[] a) throws Exception {
        boolean dev = a.length >= 3 && a[0].equals("device");
        if (!dev && !(a.length >= 2 && a[0].equals("server"))) {
            System.err.println("usage: DeviceStandIn device <host> <port> [id12] | server <port> [id12]");
            System.exit(2);
        }
        log = true;
        int idArg = dev ? 3 : 2;
        DeviceStandIn s = new DeviceStandIn(a.length > idArg ? a[idArg] : "123456789012");
        if (dev) s.connect(a[1], Integer.parseInt(a[2]));
        else System.out.println("server stand-in listening on 127.0.0.1:" + s.listen(Integer.parseInt(a[1])));
        do Thread.sleep(500); while (!s.open.isEmpty());
    }
}
