package com.tencent.tp.c;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 下载共用的HttpClient（下载地址均为https，http只用于连接代理），使用系统的代理设置
 */
public class HttpClientProvider {
	private static final int TIMEOUT = 30 * 1000;
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", new TlsSocketFactory()).build();
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build();
			httpClient = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
					.setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}

	/**
	 * TLS with the system's trusted certificates; the certificate must name the host. (httpclient's own
	 * SSLConnectionSocketFactory cannot load beside the platform's older org.apache.http classes.)
	 */
	static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			Socket plain = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			ssl.startHandshake();
			if (!hostnameVerifier.verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("certificate does not name " + target);
			}
			return ssl;
		}
	}
}
