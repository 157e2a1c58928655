package com.netease.space.framework.dao.transaction;

import com.netease.space.framework.dao.annotation.SpaceTransaction;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class TransanctionEngine {

    private static final Logger logger = Logger
            .getLogger(TransanctionEngine.class);

    private ITransactionManager m_advice;

    public ITransactionManager getAdvice() {
        return m_advice;
    }

    public void setAdvice(ITransactionManager _advice) {
        m_advice = _advice;
    }

    /**
     * Runs the annotated method inside a transaction. On an exception the
     * transaction is rolled back; the exception is rethrown if its class name
     * is contained in or matches throwException, otherwise a failed value is
     * returned.
     * 
     * @param pjp
     * @param trans
     * @return
     * @throws Throwable
     */
    @Around("@annotation(trans)")
    public Object invoke(ProceedingJoinPoint pjp, SpaceTransaction trans)
            throws Throwable {
        // A false result means no new transaction was started here, so the method runs inside
        // whatever is already open and is neither committed nor rolled back by this call.
        if (!getAdvice().beforeTrans()) {
            logger.debug("");
            return pjp.proceed();
        }

        MethodSignature signature = (MethodSignature) pjp.getSignature();
        Method method = signature.getMethod();
        String exceptionString = trans.throwException();

        Object result = null;
        // Only Exception is caught; an Error propagates without transFailed being called.
        try {
            result = pjp.proceed();
        } catch (Exception e) {
            getAdvice().transFailed();
            e.printStackTrace();
            // An empty throwException swallows every caught exception and returns the failed
            // value.
            if (exceptionString.equals("")) {
                return getAdvice().getFailedValue(method.getReturnType());
            }
            String eName = e.getClass().getName();
            // Rethrow when the class name appears inside the list or matches it as a regex, e.g.
            // "java.io.IOException" or "java\\.io\\..*".
            if (exceptionString.contains(eName)) {
                throw e;
            } else if (eName.matches(exceptionString)) {
                throw e;
            }
            return getAdvice().getFailedValue(method.getReturnType());
        }

        // Reached only after a normal return; a commit failure surfaces as a thrown exception.
        getAdvice().afterTrans();
        return result;
    }
}
