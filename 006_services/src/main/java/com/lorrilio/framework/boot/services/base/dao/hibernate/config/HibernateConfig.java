/*
 * Connects Hibernate to Spring's data source and transactions. The customizer puts
 * BaseHibernateInterceptor and a Spring-bound current-session context into the JPA properties. The
 * transaction manager unwraps the native SessionFactory from the "entityManagerFactory" bean, so
 * Hibernate sessions join Spring transactions. getSessionFactory is not a bean: each call builds a
 * separate factory on the injected DataSource.
 */
package com.lorrilio.framework.boot.services.base.dao.hibernate.config;

import com.lorrilio.framework.boot.services.base.dao.hibernate.interceptor.BaseHibernateInterceptor;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.springframework.boot.autoconfigure.orm.jpa.HibernatePropertiesCustomizer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.orm.hibernate5.SpringSessionContext;
import org.springframework.orm.jpa.EntityManagerFactoryInfo;

/**
 * Hibernate 配置类，存储Hibernate的全局配置
 */
@Configuration
public class HibernateConfig {

	/**
	 * Read only by getSessionFactory; the JPA beans get their data source elsewhere.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * sessionFactory 即 JPA 的 entityManagerFactory：设置拦截器，当前 Session 取 Spring 事务中的 Session
	 */
	@Bean
	public HibernatePropertiesCustomizer entityInterceptor() {
		return props -> {
			// Each time the customizer is applied it registers a new interceptor instance, so
			// every statement passes through onPrepareStatement.
			props.put(AvailableSettings.INTERCEPTOR, new BaseHibernateInterceptor());
			// With SpringSessionContext, getCurrentSession returns the session bound to the active
			// Spring transaction.
			props.put(AvailableSettings.CURRENT_SESSION_CONTEXT_CLASS, SpringSessionContext.class.getName());
		};
	}

	/**
	 * 配置 sessionFactory，使用自定义的拦截器（BaseHibernateInterceptor）
	 * @return  配置好的 sessionFactory
	 */
    public SessionFactory getSessionFactory(){
        // Nothing here caches the result, so repeated calls create new factories.
        LocalSessionFactoryBean bean = new LocalSessionFactoryBean();
		bean.setDataSource(dataSource);
		bean.setEntityInterceptor(new BaseHibernateInterceptor());

		try {
			// Must run before getObject, which otherwise has no built factory to return.
			bean.afterPropertiesSet();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bean.getObject();
    }
	
	/**
	 * The session factory is the native one behind the bean named "entityManagerFactory", the key under
	 * which Hibernate's current session is looked up.
	 */
	@Bean(name = "transactionManager")
	public HibernateTransactionManager transactionManager(
            @Qualifier(value = "entityManagerFactory") EntityManagerFactory emf){
		HibernateTransactionManager bean = new HibernateTransactionManager();
		// Both casts assume a Spring-built JPA factory backed by Hibernate; any other kind throws
		// ClassCastException at startup.
		bean.setSessionFactory((SessionFactory) ((EntityManagerFactoryInfo) emf).getNativeEntityManagerFactory());
		return bean;
	}
}
