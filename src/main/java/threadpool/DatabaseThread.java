package threadpool;

import java.util.Vector;

/**
 * 数据库异步线程
 *
 */
public class DatabaseThread implements Runnable{
	/*互斥锁*/
	private Object obj = new Object();
	/*数据库任务队列*/
	private Vector<Runnable> tasks ;
	private Thread thread ;
	/*数据库线程是否运行*/
	private boolean isRun = true;
	/*数据库线程*/
	private DatabaseThread(){
		tasks = new Vector<Runnable>();
		thread = new Thread(this);
		thread.start();
	}
	private static DatabaseThread databaseThread;
	/**
	 * 获取数据库线程
	 * @return
	 */
	public static DatabaseThread getInstance(){
		if(databaseThread==null){
			databaseThread = new DatabaseThread();
		}
		return databaseThread;
	}
	/**
	 * 添加异步任务
	 * @param task
	 */
	public void startTask(Runnable task){
		tasks.add(task);
		synchronized (obj) {
			obj.notify();
		}
	}
	
	@Override
	public void run() {
		while(isRun){
			synchronized (obj) {
				try {
					if(tasks.isEmpty()){
						obj.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Tasks are taken from the end, so later-added tasks run first. Each task is removed
			// only after it returns or fails.
			for(int i =tasks.size()-1;i>=0;i--){
				Runnable r = tasks.lastElement();
				try {
					r.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				tasks.removeElement(r);
			}
		}
		thread = null;
	}

}
