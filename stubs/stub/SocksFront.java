package stub;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in server (see StandInServer).
 * Minimal SOCKS5 front on 127.0.0.1: answers the greeting (no auth) and any CONNECT with success,
 * then pipes the bytes to ONE fixed local target. It never connects to the requested destination.
 */
public class SocksFront implements Closeable {
  private final ServerSocket ss;
  private final InetSocketAddress target;
  public final List<String> seen = Collections.synchronizedList(new ArrayList<>());

  public SocksFront(int port, InetSocketAddress target) throws IOException {
    if (!target.getAddress().isLoopbackAddress()) throw new IllegalArgumentException("loopback only");
    this.target = target;
    this.ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    daemon(() -> {
      while (!ss.isClosed()) {
        try {
          Socket c = ss.accept();
          daemon(() -> handle(c));
        } catch (IOException e) {
          return;
        }
      }
    });
  }

  private static void daemon(Runnable r) {
    Thread t = new Thread(r, "socks-front");
    t.setDaemon(true);
    t.start();
  }

  private void handle(Socket c) {
    try (c; Socket up = new Socket(Proxy.NO_PROXY)) { // NO_PROXY: don't loop back into ourselves
      DataInputStream in = new DataInputStream(c.getInputStream());
      OutputStream out = c.getOutputStream();
      if (in.readUnsignedByte() != 5) return;            // VER
      in.readFully(new byte[in.readUnsignedByte()]);      // NMETHODS + METHODS
      out.write(new byte[] {5, 0});                       // choose "no auth"
      in.readUnsignedByte(); in.readUnsignedByte(); in.readUnsignedByte(); // VER CMD RSV
      int atyp = in.readUnsignedByte();
      String host;
      if (atyp == 3) {
        byte[] a = new byte[in.readUnsignedByte()];
        in.readFully(a);
        host = new String(a, StandardCharsets.US_ASCII);
      } else {
        byte[] a = new byte[atyp == 4 ? 16 : 4];
        in.readFully(a);
        host = InetAddress.getByAddress(a).getHostAddress();
      }
      int port = in.readUnsignedShort();
      seen.add(host + ":" + port);
      up.connect(target);                                  // always the fixed loopback target
      out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0}); // success, BND 0.0.0.0:0
      out.flush();
      daemon(() -> {
        try {
          in.transferTo(up.getOutputStream());
          up.shutdownOutput();
        } catch (IOException ignored) {
        }
      });
      up.getInputStream().transferTo(out);
    } catch (IOException ignored) {
    }
  }

  @Override
  public void close() throws IOException {
    ss.close();
  }
}
