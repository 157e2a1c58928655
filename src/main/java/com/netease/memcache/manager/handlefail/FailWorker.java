/*
 * Runs a background thread that deletes the keys of failed cache writes. Callers put entries into
 * a bounded queue. The run loop takes each entry, calls failDelete with its key and hash, and puts
 * the entry back when the call returns false or times out. A timer logs the queue size and the
 * running count of accepted entries.
 */
package com.netease.memcache.manager.handlefail;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.spy.memcached.MemcachedClient;
import net.spy.memcached.OverTimeException;
import net.spy.memcached.QueueFullException;

import org.apache.log4j.Logger;

public class FailWorker extends Thread {

	private BlockingQueue<FailEntry> failQueue;
	
	private MemcachedClient cacheClient;
	
	private String workerName;
	
	private Timer timer = new Timer("Queue Size Monitor");
	
	private long failCount = 0;
	
	/**
	 * The first report comes after one minute, then one every 30 seconds. Under 1000 queued
	 * entries it logs at info, under 10000 at warn, otherwise at error.
	 */
	private TimerTask sizeReporter = new TimerTask(){
		public void run() {
			int size = failQueue.size();
			if(size < 1000)
				logger.info(workerName + " Fail Queue Size : " + size + " && fail item num: " + failCount);
			else if(size < 10000)
				logger.warn(workerName + " Fail Queue Size : " + size + " && fail item num: " + failCount);
			else
				logger.error(workerName + " Fail Queue Size : " + size + " && fail item num: " + failCount);
		}
	};
	
	private Logger logger = Logger.getLogger(FailWorker.class);
	
	public FailWorker(int queueSize, MemcachedClient client, String name)
	{
		this.cacheClient = client;
		this.workerName = name;
		this.failQueue = new ArrayBlockingQueue<FailEntry>(queueSize);
		timer.schedule(sizeReporter, 60 * 1000, 30 * 1000);
	}
	
	/**
	 * offer does not block: when the queue is full the entry is dropped and false is returned.
	 * failCount counts only accepted entries and is never decreased.
	 */
	public synchronized boolean addFailEntry(FailEntry entry)
	{
		boolean added = failQueue.offer(entry);
		if(added)
			failCount++;
		return added;
	}
	
	public void run()
	{
		while(true)
		{
			FailEntry entry = null;
			try{
				entry = this.failQueue.take();
				// Every entry is handled as a delete, whatever its type. An entry taken when
				// QueueFullException is thrown is not put back.
				boolean success = cacheClient.failDelete(entry.getKey(), entry.getHashCode());
				if(!success)
				{
					failQueue.offer(entry);
				}
			}catch(QueueFullException qfe)
			{
				logger.info("FailWorker delete object caught QueueFullException");
			}catch(OverTimeException ote)
			{
				logger.info("FailWorker delete object over time!");
				failQueue.offer(entry);
			}catch(Exception e)
			{
				logger.error("Process FailEntry meet Error!!", e);
			}
		}
	}

	public long getFailCount() {
		return failCount;
	}
	
}
