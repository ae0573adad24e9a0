package stub;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

/**
 * Part of the stand-in server (see StandInServer).
 * Minimal SOCKS5 front on 127.0.0.1: answers the greeting (no auth) and any CONNECT with success,
 * then pipes the bytes to a fixed local target. It never connects to the requested destination.
 * A CONNECT to port 443 (the app's https addresses) is answered with TLS here, with the key that the
 * build makes (pom.xml) in the store that the app's JVM trusts (javax.net.ssl.trustStore), and its
 * plain bytes go to the second target, so the server can tell what came over TLS.
 */
public class SocksFront implements Closeable {
  private final ServerSocket ss;
  private final InetSocketAddress target, tlsTarget;
  private final SSLContext tls;
  public final List<String> seen = Collections.synchronizedList(new ArrayList<>());

  public SocksFront(int port, InetSocketAddress target, InetSocketAddress tlsTarget) throws IOException {
    if (!target.getAddress().isLoopbackAddress() || !tlsTarget.getAddress().isLoopbackAddress()) {
      throw new IllegalArgumentException("loopback only");
    }
    this.target = target;
    this.tlsTarget = tlsTarget;
    this.tls = tls();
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
      Socket app = c;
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
      up.connect(port == 443 ? tlsTarget : target);        // always a fixed loopback target
      out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0}); // success, BND 0.0.0.0:0
      out.flush();
      if (port == 443) {
        SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(c, host, port, false);
        s.setUseClientMode(false);
        app = s;
      }
      InputStream fromApp = app.getInputStream();
      daemon(() -> {
        try {
          fromApp.transferTo(up.getOutputStream());
          up.shutdownOutput();
        } catch (IOException ignored) {
        }
      });
      up.getInputStream().transferTo(app.getOutputStream());
      app.getOutputStream().flush();
    } catch (IOException ignored) {
    }
  }

  private static SSLContext tls() throws IOException {
    char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
    try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(in, password);
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(store, password);
      // Conscrypt, as on the app's side: the JDK's own TLS breaks beside Robolectric's BouncyCastle
      SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
      tls.init(keys.getKeyManagers(), null, null);
      return tls;
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void close() throws IOException {
    ss.close();
  }
}
