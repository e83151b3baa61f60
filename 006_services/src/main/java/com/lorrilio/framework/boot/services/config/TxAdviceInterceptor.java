/*
 * Applies name-based transaction rules to every method of any class under com that has a package
 * segment named service. txAdviceAdvisor pairs an AspectJ pointcut with the injected
 * TransactionInterceptor after giving that interceptor the name map from getTxAdvice. Read-style
 * prefixes get a read-only transaction, and every other name gets a read-write one that rolls back
 * on any Exception.
 */
package com.lorrilio.framework.boot.services.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * @Description: 配置事务过滤
 */
@Configuration
public class TxAdviceInterceptor {
    /**
     * 事务超时时间，-1表示不限制
     */
    private static final int TX_METHOD_TIMEOUT = -1;

    /**
     * com下所有service包中类的方法
     */
    private static final String AOP_POINTCUT_EXPRESSION =
            "execution(* com..service..*.*(..))";

    /**
     * @Description: 设置哪些方法需要事务, 哪些不需要事务
     */
    private NameMatchTransactionAttributeSource getTxAdvice() {

        // Joins a caller's transaction or starts one; with no rollback rules set, it keeps
        // Spring's default of rolling back only on unchecked exceptions and errors.
        RuleBasedTransactionAttribute readTx = new RuleBasedTransactionAttribute();
        readTx.setReadOnly(true);
        readTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

        RuleBasedTransactionAttribute needTx = new RuleBasedTransactionAttribute();
        //抛出异常后执行切面，回滚  Exception.class
        needTx.setRollbackRules(Collections.singletonList(new RollbackRuleAttribute(Exception.class)));
        needTx.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        needTx.setTimeout(TX_METHOD_TIMEOUT);

        // When several patterns match, the longer one wins, so getDate takes "get*" over "*", and
        // pageQueryX takes "pageQuery*", since "query*" needs the name to start with query.
        Map<String, TransactionAttribute> txMap = new HashMap<String, TransactionAttribute>();
        txMap.put("find*", readTx);
        txMap.put("get*", readTx);
        txMap.put("list*", readTx);
        txMap.put("load*", readTx);
        txMap.put("query*", readTx);
        txMap.put("pageQuery*", readTx);
        txMap.put("*", needTx);

        NameMatchTransactionAttributeSource source =
                new NameMatchTransactionAttributeSource();
        source.setNameMap(txMap);

        return source;
    }

    @Bean
    public Advisor txAdviceAdvisor(TransactionInterceptor transactionInterceptor)
    {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // A segment must equal service exactly, so classes under
        // ...boot.services.common.optlog.business are not advised while those under
        // ...optlog.service.impl are.
        pointcut.setExpression(AOP_POINTCUT_EXPRESSION);

        // This replaces the sources on the injected interceptor instance itself, so any other
        // advisor using that same bean also gets these name rules.
        transactionInterceptor.setTransactionAttributeSources(new TransactionAttributeSource[]{getTxAdvice()});

        return new DefaultPointcutAdvisor(pointcut, transactionInterceptor);
    }
}
