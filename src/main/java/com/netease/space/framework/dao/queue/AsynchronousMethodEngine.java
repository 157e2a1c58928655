package com.netease.space.framework.dao.queue;

import com.netease.space.framework.dao.annotation.Asynchronous;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class AsynchronousMethodEngine {
	
    private Map<String,AsynchronousMethodQueue> m_queues = new HashMap<String,AsynchronousMethodQueue>();
	public Map<String, AsynchronousMethodQueue> getQueues() {
		return m_queues;
	}


	public void setQueues(Map<String, AsynchronousMethodQueue> _queues) {
		m_queues = _queues;
	}

	
	@Around("execution(public boolean *(..)) && @annotation(asynchronous)")
	public Object invoke(ProceedingJoinPoint pjp, Asynchronous asynchronous) throws Throwable {
		MethodSignature signature = (MethodSignature) pjp.getSignature();
		Method method = signature.getMethod();
		String name = pjp.getTarget().getClass().getName() + "." + method.getName();
		AsynchronousMethodQueue queue = null;
		// Queues are keyed by the target's class and the method name, so same-named methods of
		// other classes get queues of their own. The lock stops two first calls from both creating
		// one.
		synchronized (this.getQueues()){
			queue = this.getQueues().get(name);
			if (queue == null){
			   // The thread count comes only from the annotation seen on the first call for this
			   // name.
			   queue = new AsynchronousMethodQueue(asynchronous.threadNumber(),name);
		       queue.setName(name);
		       queue.setMethod(method);
		       queue.setTarget(pjp.getTarget());
		       this.getQueues().put(name, queue);
			}
		}		
		return queue.enqueue(pjp.getArgs());
	}
}
