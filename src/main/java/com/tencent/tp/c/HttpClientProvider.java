package com.tencent.tp.c;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 下载共用的HttpClient（下载地址均为http），使用系统的代理设置
 */
public class HttpClientProvider {
	private static final int TIMEOUT = 30 * 1000;
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build();
			httpClient = HttpClientBuilder.create().useSystemProperties()
					.setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
					.setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}
}
