package com.lanveria.download;

/**
 * 定义Downloader固定常量
 */
public class RefactorDownloaderConstants {
	/**
	 * 默认连接超时
	 */
	public static final int DEFAULT_TIMEOUT = 10000;
	
	/**
	 * 默认每个线程的单个缓冲区大小Buffer
	 */
	public static final int DEFAULT_BUFFER_SIZE_PERTHREAD = 1024;
	
		/**
	 * 默认回调间隔，1000则是每个一秒回调一次
	 */
	public static final int DEFAULT_CALLBACK_PERIOD = 2 * 1000;
	
	 
}
