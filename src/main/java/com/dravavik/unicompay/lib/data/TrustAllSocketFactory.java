/*
 * Supplies the sockets for HttpHelper's https scheme on port 443. The constructor passes the given
 * key store only to the superclass. It then initialises its own SSLContext with the platform's
 * default trust managers over the system CA store and no key managers. Both createSocket overrides
 * build their sockets from that context rather than from the superclass.
 */
package com.dravavik.unicompay.lib.data;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Created in a field initializer, so its NoSuchAlgorithmException must be declared by the
     * constructor. The context is unusable until the constructor's init call runs.
     */
    SSLContext sslContext = SSLContext.getInstance("SSL");

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // Validate server certificates against the system's trusted CAs
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

}
