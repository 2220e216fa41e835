package com.veltevan.dreamnauting.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务调度：请求任务（UIAsnTask）在后台线程池执行，结果由任务自己的 Handler 送回主线程
 */
public class Controller {

	private static Controller instance;
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
