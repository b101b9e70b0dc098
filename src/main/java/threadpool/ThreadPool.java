/*
 * Keeps one lazily created, shared pool of PooledThread workers, capped at a maximum count that is
 * 5 by default. start hands a task to the most recently idled thread, creates a new thread while
 * under the cap, or else drops the task with only a log line. Threads come back through repool,
 * which makes them idle again, or shuts them down once shutdown has been called.
 */
package threadpool;

import java.util.Vector;

import util.Logger;

public class ThreadPool {
	/*默认最大线程数目*/
	private static final int MAX_THREAD_COUNT = 5 ;

	private static ThreadPool instance_ = null;
	private boolean shutDown_ = false;  

	/*最大线程数目*/
	private int _maxThreadCount = MAX_THREAD_COUNT;


	private Vector<PooledThread> _idleThreads = new Vector<PooledThread>();  
	/**
	 * Only start changes this, by incrementing it, so it counts every thread created and is
	 * compared with the cap.
	 */
	private int _threadCreationCounter = 0; 
	/*打印日志,调试时打开 默认false 发布时关闭*/
	public static boolean isPrintLog = false;

	/*返回当前线程池总共有多少个线程*/
	public int getCreatedThreadsCount(){
		return _threadCreationCounter;
	}


	/*设置线程池最大线程数目*/
	public void setMaxThreadCount (int maxCount){
		// Negative values are clamped to 0, which stops any new thread from being created;
		// lowering the cap leaves existing threads running.
		if(maxCount<0)
			_maxThreadCount = 0;
		else
			_maxThreadCount = maxCount;
	}

	/**
	 * 单例模式
	 * */
	public static synchronized ThreadPool instance()
	{
		if (instance_ == null)
		{
			instance_ = new ThreadPool();
		}
		return instance_;
	}

	/**
	 * 构造函数
	 * */
	private ThreadPool() 
	{
	}

	/* 重新排放线程 */

	protected synchronized void repool(PooledThread repoolingThread)        
	{       
		if(!shutDown_)
		{
			_idleThreads.add(repoolingThread);       
			notifyAll();         
		}
		else
		{
			repoolingThread.shutDown();
		}
	}    


	/**
	 * 关闭所有的线程
	 * */

	public synchronized void shutdown()       
	{    
		shutDown_ = true;
		for (int i = 0; i < _idleThreads.size(); i++)
		{
			_idleThreads.elementAt(i).shutDown();
		}
		notifyAll();       

	} 

	/**
	 * 开始任务
	 * @param target
	 * */
	public synchronized void start(Runnable target)       
	{       
		PooledThread thread;
		if (_idleThreads.size() > 0)
		{
			printLog("ThreadPool--使用线程池线程--","Runnable = "+target.toString());
			int lastIndex = _idleThreads.size()- 1;
			thread = _idleThreads.get(lastIndex);             
			_idleThreads.remove(lastIndex);                
			thread.setTarget(target);  
		}
		else if(_threadCreationCounter >= _maxThreadCount)
		{
			// At the cap with no idle thread the task never runs; with the cap at 5 and all five
			// threads busy, a sixth task is dropped.
			printLog("ThreadPool--超过线程池最大线程数目，此次操作将会被忽略--","Runnable = "+target.toString());
		}
		else
		{	
			printLog("ThreadPool--使用线程池线程--","Runnable = "+target.toString());
			_threadCreationCounter++;          	    
			thread = new PooledThread(target, "PooledThread #" + _threadCreationCounter, this);
			thread.start();                    

		}        
	} 
	
	public static void printLog(String tag,String msg){
		if(isPrintLog){
			Logger.getInstance().Write(tag,msg);
		}
	}


}
