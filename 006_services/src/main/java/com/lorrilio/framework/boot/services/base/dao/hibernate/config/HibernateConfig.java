package com.lorrilio.framework.boot.services.base.dao.hibernate.config;

import com.lorrilio.framework.boot.services.base.dao.hibernate.interceptor.BaseHibernateInterceptor;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

/**
 * Hibernate 配置类，存储Hibernate的全局配置
 */
public class HibernateConfig {

	/**
	 * This injected data source is the one the session factory below connects to.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * 配置 sessionFactory，使用自定义的拦截器（BaseHibernateInterceptor）
	 * @return  配置好的 sessionFactory
	 */
	@Bean(name = "sessionFactory")
    public SessionFactory getSessionFactory(){
        LocalSessionFactoryBean bean = new LocalSessionFactoryBean();
		bean.setDataSource(dataSource);
		// A new interceptor instance is created per session factory, so its read-write flag is
		// read when this bean is built.
		bean.setEntityInterceptor(new BaseHibernateInterceptor());

		return (SessionFactory) bean;
    }
	
	/**
	 * The session factory is taken from the bean named "entityManagerFactory", so that bean name
	 * must exist in the context.
	 */
	@Bean(name = "transactionManager")
	public HibernateTransactionManager transactionManager(
            @Qualifier(value = "entityManagerFactory") EntityManagerFactory emf){
		HibernateTransactionManager bean = new HibernateTransactionManager();
		bean.setSessionFactory((SessionFactory) emf);
		return bean;
	}
}
