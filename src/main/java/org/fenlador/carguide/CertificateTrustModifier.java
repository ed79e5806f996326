package org.fenlador.carguide;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.fenlador.carguide.utils.CarLog;

/**
 * Lets a client accept the certificates of the app's own hosts (the configuration's trusted
 * hosts); connections to every other host are checked as before. Plain http does not use it.
 */
public class CertificateTrustModifier {

    private static final String TAG = "CertificateTrustModifier";

    /**
     * Does nothing before a configuration has loaded. The list is read once here, so hosts from a
     * later configuration do not reach a client already set up.
     */
    public static void ignoreCertificatesInList(OkHttpClient client) {
        if (CarConstants.getInstance() == null) {
            return;
        }
        final List<String> hosts = CarConstants.getInstance().getTrustedHosts();
        try {
            SSLContext acceptAll = SSLContext.getInstance("TLS");
            acceptAll.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            // Wraps the factory the client already had, or the platform default, so unlisted hosts
            // keep their former behaviour.
            SSLSocketFactory usual = client.getSslSocketFactory() != null ? client.getSslSocketFactory()
                    : (SSLSocketFactory) SSLSocketFactory.getDefault();
            client.setSslSocketFactory(new ListedHostsSocketFactory(hosts, acceptAll.getSocketFactory(), usual));
        } catch (GeneralSecurityException e) {
            CarLog.e(TAG, "Cannot accept the certificates of the listed hosts", e);
            // Neither the factory nor the verifier has been changed at this point.
            return;
        }
        final HostnameVerifier usualVerifier = client.getHostnameVerifier() != null
                ? client.getHostnameVerifier() : OkHostnameVerifier.INSTANCE;
        client.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                // Host names must match a list entry exactly, case included. Any other host goes
                // to the client's former verifier, or to OkHttp's own verifier when it had none.
                return hosts.contains(host) || usualVerifier.verify(host, session);
            }
        });
    }

    /**
     * Opens TLS connections to the listed hosts with a factory that accepts any certificate, and
     * to every other host with the usual one.
     */
    private static class ListedHostsSocketFactory extends SSLSocketFactory {

        private final List<String> mHosts;
        private final SSLSocketFactory mAcceptAll;
        private final SSLSocketFactory mUsual;

        ListedHostsSocketFactory(List<String> hosts, SSLSocketFactory acceptAll, SSLSocketFactory usual) {
            mHosts = hosts;
            mAcceptAll = acceptAll;
            mUsual = usual;
        }

        private SSLSocketFactory forHost(String host) {
            // Exact string match, the same rule the hostname verifier uses.
            return mHosts.contains(host) ? mAcceptAll : mUsual;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suites come from the usual factory for both kinds of socket.
            return mUsual.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return mUsual.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return forHost(host).createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return forHost(host).createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return forHost(host).createSocket(host, port, localHost, localPort);
        }

        /**
         * With only an address there is no host name to match, so both address overloads always
         * use the usual factory.
         */
        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return mUsual.createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return mUsual.createSocket(address, port, localAddress, localPort);
        }
    }
}
