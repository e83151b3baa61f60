/*
 * Implements the project's data-access base on top of Spring's HibernateDaoSupport, covering
 * entity save, update and delete calls, HQL and native SQL reads and updates, paging,
 * database-clock reads and summary totals for report pages. Each query method parses its text with
 * HqlParse, adapts it to the database with SQLTools.convert, and then binds parameters through the
 * setQueryParameters overloads. Paged queries build a count query and fill a Page. The
 * queryForPageByHql methods can instead write opening, closing, grouped or overall sums into the
 * PageQuery. The database dialect is resolved once from the environment, cached in a static field,
 * and passed to SQLTools when the session factory is injected.
 */
package com.lorrilio.framework.boot.services.base.dao.hibernate.dao;

import com.lorrilio.framework.boot.forms.form.BaseForm;
import com.lorrilio.framework.boot.forms.page.Page;
import com.lorrilio.framework.boot.forms.page.PageQuery;
import com.lorrilio.framework.boot.services.base.dao.IBaseDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlParse;
import com.lorrilio.framework.boot.services.sql.SQLTools;
import com.lorrilio.framework.boot.services.sql.SqlRemoveUtils;
import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.NoResultException;
import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import org.springframework.util.Assert;

/**
 * Subclasses get every HQL and SQL helper; the dialect cache below is static, so all subclasses in
 * the JVM share one resolved dialect.
 */
public abstract class BaseHibernateDao extends HibernateDaoSupport implements IBaseDao
{
    /**
     * getClass() gives the runtime subclass, so log lines carry the concrete DAO's name rather
     * than this base class.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private Environment environment;
    // 数据库方言
    private static DBDialect curDbDialect = null;

    @Autowired
    public void setSession( SessionFactory sessionFactory )
    {
        // The factory must be set before anything uses getHibernateTemplate; SQLTools is then told
        // the dialect so that later convert calls can adapt query text.
        setSessionFactory(sessionFactory);
        SQLTools.initDbDialect(getDbDialect());
    }

    /**
     * 获取order By 字段
     *
     * @param form 提交方法form
     */
    protected String getOrderHql( BaseForm form )
    {
        // An empty default order is passed, so only what the form asks for is used.
        return getOrderHql(form, "");
    }

    /**
     * 获取order By 字段
     *
     * @param form 提交方法form
     */
    protected String getOrderHql( BaseForm form, String defaultOrder )
    {
        return HqlHelper.getOrderHql(form, defaultOrder);
    }

    @Override
    public void save( Object entity ) throws DataAccessException
    {
        this.getHibernateTemplate().save(entity);
    }

    @SuppressWarnings("unchecked")
    public <T> void saveAll( Collection<T> entities ) throws DataAccessException
    {
        // Saves one by one through save, so a subclass override of save also applies here; nothing
        // is flushed between items.
        Iterator<T> it = entities.iterator();
        while (it.hasNext())
        {
            Object entity = it.next();
            save(entity);
        }
    }

    @Override
    public void saveOrUpdate( Object entity ) throws DataAccessException
    {
        this.getHibernateTemplate().saveOrUpdate(entity);
    }

    @Override
    public void update( Object entity ) throws DataAccessException
    {
        super.getHibernateTemplate().update(entity);
    }

    @Override
    public void delete( Object entity ) throws DataAccessException
    {
        // 会话由 JPA 启动，不接受删除游离对象：先合并到当前会话
        this.getHibernateTemplate().execute(session -> {
            // merge returns a managed copy of a detached entity, and that copy is what gets
            // deleted; an entity already in the session is deleted directly.
            session.delete(session.contains(entity) ? entity : session.merge(entity));
            return null;
        });
    }

    public void refresh( Object entity ) throws DataAccessException
    {
        this.getHibernateTemplate().refresh(entity);
    }


    public void flush() throws DataAccessException
    {
        getHibernateTemplate().flush();
    }

    public void clear()
    {
        getHibernateTemplate().clear();
    }

    public void evict( Object entity ) throws DataAccessException
    {
        getHibernateTemplate().evict(entity);
    }

    public <T> Page<T> pageQuery( final String hql, final PageQuery form ) throws DataAccessException
    {
        // The count query is derived from the data query by removing the fetch keyword, the select
        // clause and the ordering through SqlRemoveUtils, then prefixing SELECT count(*); both
        // queries are handed to the two-query overload.
        String countHql = SqlRemoveUtils.removeFetchKeyword(hql);
        countHql = SqlRemoveUtils.removeSelect(countHql);
        countHql = SqlRemoveUtils.removeOrders(countHql);
        countHql = String.format("SELECT count(*) %s", countHql);
        return this.pageQuery(hql, countHql, form);
    }


    /**
     * Uses a total supplied by the caller, so no count query is run; only the page of rows is
     * fetched.
     */
    protected <T> Page<T> pageQuery( final String hql, final Number totalCount, final PageQuery form )
    {
        return (Page<T>) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                // A null form becomes a default PageQuery, so its page number and page size drive
                // the paging.
                final PageQuery pq = (null == form) ? new PageQuery() : form;

                String newhql = HqlParse.parseHQL(hql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                Query query = session.createQuery(newhql);

                // The PageQuery itself is the only bound argument: text with '?' binds it as
                // positional parameter 0, otherwise its bean properties fill the named parameters.
                setQueryParameters(newhql, query, pq);

                return executeQueryForPage(query, totalCount, pq.getPage(), pq.getPageSize());
            }
        });
    }

    protected <T> Page<T> pageQuerySQL( final String sql, final PageQuery form )
    {
        return this.pageQuerySQL(sql, null, form);
    }

    protected <T> Page<T> pageQuerySQL( final String sql, final Class<?> clazz, final PageQuery form )
    {
        // Wraps the ordering-stripped SQL as a derived table aliased t; for example "select * from
        // a order by id" would count over "(select * from a)".
        String countSql = String.format("SELECT count(1) from (%s) as t", SqlRemoveUtils.removeOrders(sql));
        // The form is bound to the count query the same way as to the data query, so both see the
        // same parameters.
        Object c = this.uniqueSQLResult(countSql, form);
        // The driver may return Long, BigInteger or BigDecimal here; going through text makes them
        // all an int.
        Integer totalCount = getCountInteger(c);
        return (Page<T>) pageQuerySQL(sql, clazz, totalCount, form);
    }


    protected <T> Page<T> pageQuerySQL( final String sql, final Class<?> clazz, final Number totalCount
            , final PageQuery form )
    {
        return (Page<T>) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                final PageQuery pq = (null == form) ? new PageQuery() : form;
                String newhql = HqlParse.parseHQL(sql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                NativeQuery query = session.createNativeQuery(newhql);

                // Without an entity class the rows come back as raw column values, an Object[] per
                // row or a single value for one column.
                if (null != clazz) query.addEntity(clazz);

                setQueryParameters(newhql, query, pq);

                return executeQueryForPage(query, totalCount, pq.getPage(), pq.getPageSize());
            }
        });
    }


    protected <T> Page<T> pageQuery( final String hql, final String countHql, final PageQuery form )
    {
        return (Page<T>) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                final PageQuery pq = (null == form) ? new PageQuery() : form;
                String newhql = HqlParse.parseHQL(hql);
                // The data and count queries are parsed, converted and bound separately with the
                // same PageQuery, so their parameter names must match.
                String newCountHql = HqlParse.parseHQL(countHql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                newCountHql = SQLTools.convert(newCountHql);
                Query query = session.createQuery(newhql);
                Query countQuery = session.createQuery(newCountHql);

                setQueryParameters(newhql, query, pq);
                setQueryParameters(newCountHql, countQuery, pq);

                Number totalCount = getTotalCount(newCountHql, session, countQuery);

                return executeQueryForPage(query, totalCount, pq.getPage(), pq.getPageSize());
            }
        });
    }


    /**
     * countHql and session are accepted but the count comes only from countQuery.
     */
    protected Number getTotalCount( String countHql, Session session, Query countQuery )
    {
        Number totalCount = null;
        try
        {
            // A count query that returns several rows, such as one with group by, makes
            // getSingleResult throw; the fallback counts those rows, so three groups give a total
            // of 3.
            totalCount = (Number) countQuery.getSingleResult();
        } catch (Exception e)
        {
            List list = countQuery.getResultList();
            totalCount = list.size();
        }
        // A null count becomes 0, so callers always get a number.
        if (totalCount == null) totalCount = 0;
        return totalCount;
    }


    protected Page executeQueryForPage( Query query, Number totalCount, int pageNo, int pageSize )
    {
        // Fails with IllegalArgumentException before any query runs when pageSize is zero or
        // negative.
        Assert.isTrue(pageSize > 0, "pageSize > 0 must be true");
        Page page = new Page(pageNo, pageSize, totalCount.intValue());

        // Rows are fetched only when the total is positive; an empty result leaves the Page
        // without a result list set here.
        if (null != totalCount && 0 < totalCount.intValue())
        {
            // The offset comes from Page, computed from the page number and page size it was built
            // with.
            query.setFirstResult(page.getFirstResult());
            query.setMaxResults(page.getPageSize());
            List result = query.getResultList();
            page.setResult(result);
        }
        return page;
    }


    /**
     * 根据javabean属性设置查询参数
     *
     * @param q
     * @param args  javabean对象
     */
    protected void setQueryProperties( Query q, Object... args )
    {
        // A null varargs array is logged and skipped; null items inside the array are skipped one
        // by one below.
        if (args == null)
        {
            logger.warn("ignore setQueryProperties method : args is NULL");
            return;
        }
        for (Object arg : args)
        {
            // Each non-null bean binds the named parameters that match its properties; a later
            // bean rebinds names an earlier one already set.
            if (null != arg) q.setProperties(arg);
        }
    }


    /**
     * 根据map属性设置查询参数
     *
     * @param q
     * @param map  设置参数
     */
    @SuppressWarnings("rawtypes")
    protected void setQueryParameters( Query q, Map<String, Object> map )
    {
        // A null or empty map leaves the query unbound and only logs a warning.
        if (null != map && !map.isEmpty())
        {
            for (String key : map.keySet())
            {
                q.setParameter(key, map.get(key));
            }
        } else
        {
            logger.warn("ignore setQueryParameters method  args is:" + map);
        }
    }


    /**
     * 根据hql选择取参数保证设置参数顺序
     *
     * @param hql   hql语句
     * @param q
     * @param args  待设置参数
     */
    protected void setQueryParameters( String hql, Query q, Object... args )
    {
        // Throws IllegalArgumentException for null or empty text before choosing a binding style.
        Assert.isTrue(null != hql && !"".equals(hql), "hql must be not null or empty");
        // Any '?' anywhere in the text, including inside a literal, selects positional binding;
        // otherwise the args are treated as beans whose properties fill named parameters.
        if (hql.indexOf("?") != -1)
        {
            setQueryParameters(q, args);
        } else
        {
            setQueryProperties(q, args);
        }
    }

    /**
     * 根据参数的顺序设置查询参数
     *
     * @param q
     * @param args  设置参数
     */
    protected void setQueryParameters( Query q, Object... args )
    {
        if (args == null)
        {
            logger.warn("ignore setQueryParameters method  args is NULL");
            return;
        }
        // Positions start at 0 and follow the order of args, including null values, which are
        // bound as null.
        int i = 0;
        for (Object arg : args)
        {
            q.setParameter(i++, arg);
        }
    }


    /**
     * 处理HQL更新的相关操作.
     *
     * @throws org.springframework.dao.DataAccessException
     */
    public int execHQLUpdate( final String hql, final Object... args ) throws DataAccessException
    {
        return (Integer) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                Query q = session.createQuery(newhql);
                setQueryParameters(newhql, q, args);
                // The bulk update bypasses the session's cached entities; clearing after the flush
                // detaches them, so later reads in the same session load fresh state from the
                // database.
                int i = q.executeUpdate();
                session.flush();
                session.clear();
                return i;
            }
        });
    }

    public int execSQLUpdate( final String sql, final Object... args ) throws DataAccessException
    {
        return (Integer) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(sql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                // Native SQL goes through the same parse, convert and bind path as HQL, then the
                // same flush and clear.
                Query q = session.createNativeQuery(newhql);
                setQueryParameters(newhql, q, args);
                int i = q.executeUpdate();
                session.flush();
                session.clear();
                return i;
            }
        });

    }

    @Override
    public Date getDate()
    {
        // The time comes from the database, not the JVM, so all nodes share one clock; SQLite and
        // any unlisted dialect fall back to the local clock.
        DBDialect d = getDbDialect();
        if (DBDialect.ORACLE == d || DBDialect.DM == d)
        {
            // For Oracle and DM the system timestamp is formatted and parsed back so that it is
            // returned as a timestamp with fractional seconds.
            String sql = "select to_timestamp(to_char(systimestamp,'YYYY-MM-DD HH24:MI:SS.FF'),'YYYY-MM-DD HH24:MI:SS.FF') from dual";
            return (Date) this.uniqueSQLResult(sql);
        } else if (DBDialect.SQLSERVER == d)
            return (Date) this.uniqueSQLResult("select getDate() ");
        else if (d == DBDialect.SQLITE)
            return new Date();
        else if (DBDialect.MYSQL == d)
        {
            // 如果是MYCAT，强制走master节点
            String sql = "/*#mycat:db_type=master*/ /*master*/ select current_timestamp(3)";
            // The leading comments are routing hints for a MyCAT proxy; MySQL itself treats them
            // as plain comments.
            return (Date) this.uniqueSQLResult(sql);
        } else return new Date();
    }

    public String getTimestampStr()
    {
        // This pattern string is passed unchanged to Format.format together with the database
        // time.
        String s = "yyyy-MM-dd HH24:MI:ss.FF";
        return getTimestampStr(s);
    }


    public String getTimestampStr( String pattern )
    {
        Date d = getDate();
        return Format.format(pattern, d);
    }


    protected String getDatabaseName()
    {
        Connection con = null;
        try
        {
            // A connection is borrowed from the factory's DataSource only to read metadata, and it
            // is closed in finally.
            DataSource s = SessionFactoryUtils.getDataSource(getHibernateTemplate().getSessionFactory());
            con = s.getConnection();
            DatabaseMetaData meta = con.getMetaData();
            return meta.getDatabaseProductName();
        } catch (Exception e)
        {
            // Any failure, including obtaining the connection, yields null instead of an
            // exception.
            return null;
        } finally
        {
            if (null != con) try
            {
                con.close();
            } catch (SQLException e1)
            {
            }
        }
    }

    public String getDialect()
    {
        // The cast requires the concrete SessionFactoryImpl; another factory type fails with
        // ClassCastException.
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) getHibernateTemplate().getSessionFactory();
        Dialect dialect = sessionFactory.getJdbcServices().getDialect();
        if (dialect == null) return null;
        else return dialect.toString();
    }

    @Override
    public DBDialect getDbDialect()
    {
        // A blank property returns MYSQL without caching it, so later calls read the environment
        // again.
        if (null != curDbDialect) return curDbDialect;
        String dialect = environment.getProperty("hibernate.dialect");
        if (StringUtil.isNull(dialect)) return DBDialect.MYSQL;
        DBDialect db = DBDialect.getDBDialect(dialect);
        // When DBDialect cannot match the class name, a substring guess is used; for example
        // "org.hibernate.dialect.Oracle10gDialect" contains "oracle" and resolves to ORACLE.
        if (db == DBDialect.UNKNOWN) db = getDbTYPE(dialect);
        curDbDialect = db;
        return db;
    }


    /**
     * Matching is case-insensitive and checked in this order; any name matching none of the
     * substrings, and a blank name, resolves to MYSQL.
     */
    private DBDialect getDbTYPE( String dialect )
    {
        if (StringUtil.isNotNull(dialect))
        {
            dialect = dialect.toLowerCase();
            if (dialect.indexOf("oracle") != -1) return DBDialect.ORACLE;
            if (dialect.indexOf("mysql") != -1) return DBDialect.MYSQL;
            if (dialect.indexOf(".dm") != -1) return DBDialect.DM;
            return DBDialect.MYSQL;
        }
        return DBDialect.MYSQL;
    }

    /**
     * Same as listHQL; args are bound positionally or as beans depending on whether the text
     * contains '?'.
     */
    public List list( String hql, final Object... args ) throws DataAccessException
    {
        return listHQL(hql, args);
    }

    public List listHQL( final String hql, final Object... args ) throws DataAccessException
    {
        return (List) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                Query q = session.createQuery(newhql);
                setQueryParameters(newhql, q, args);
                return q.getResultList();
            }
        });
    }

    /**
     * The cap is applied to the query itself, so at most maxResults rows are fetched.
     */
    protected List listUniqueResultHQL( final String hql, final int maxResults, final Object... args )
            throws DataAccessException
    {
        return (List) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                Query q = session.createQuery(newhql);
                setQueryParameters(newhql, q, args);
                return q.setMaxResults(maxResults).getResultList();
            }
        });
    }

    public List listSQL( String sql, Object... args ) throws DataAccessException
    {
        return this.listSQL(sql, null, args);
    }

    public List listSQL( final String sql, final Class<?> clazz, final Object... args ) throws DataAccessException
    {
        return (List) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(sql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                NativeQuery q = session.createNativeQuery(newhql);
                // With an entity class each row is mapped to that entity; without one rows are
                // Object[] or single values.
                if (null != clazz) q.addEntity(clazz);
                setQueryParameters(newhql, q, args);
                return q.getResultList();
            }
        });
    }


    /**
     * No row gives null; more than one row lets getSingleResult throw.
     */
    public <T> T uniqueHQLResult( final String hql, final Object... args ) throws DataAccessException
    {
        return (T) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                Query q = session.createQuery(newhql);
                setQueryParameters(newhql, q, args);
                try
                {
                    return q.getSingleResult();
                } catch (NoResultException e)
                {
                    return null;
                }
            }
        });
    }

    public Object uniqueSQLResult( String sql, Object... args ) throws DataAccessException
    {
        return uniqueSQLResult(sql, null, args);
    }

    public <T> T uniqueSQLResult( final String sql, final Class<T> clazz, final Object... args )
            throws DataAccessException
    {
        return (T) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
            	String newhql = HqlParse.parseHQL(sql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                NativeQuery q = session.createNativeQuery(newhql);
                if (null != clazz) q.addEntity(clazz);
                setQueryParameters(newhql, q, args);
                try
                {
                    // A Clob result is read into a String before the session ends; a read failure
                    // is rethrown as HibernateException.
                    Object ret = q.getSingleResult();
                    if (null == ret) return null;
                    if (ret instanceof Clob)
                    {
                        try
                        {
                            ret = BaseHibernateDao.this.clobToString((Clob) ret);
                        } catch (Exception e)
                        {
                            throw new HibernateException(e);
                        }
                    }
                    return ret;
                } catch (NoResultException e)
                {
                    return null;
                }
            }
        });
    }

    /**
     * Reads the character stream in 4096-char chunks until read returns -1; a null Clob or null
     * stream gives an empty string.
     */
    protected String clobToString( Clob clob ) throws Exception
    {
        String res = "";
        Reader io = clob == null ? null : clob.getCharacterStream();
        if (io != null)
        {
            try (BufferedReader br = new BufferedReader(io))
            {
                char[] buf = new char[4096];
                int n;
                StringBuffer sb = new StringBuffer();
                while ((n = br.read(buf)) != -1)
                { // 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STRING
                    sb.append(buf, 0, n);
                }
                res = sb.toString();
            }
        }
        return res;

    }

    /**
     * The single result is cast to Long, which is what an HQL count returns.
     */
    public Long count( String hql, final Object... args )
    {
        return (Long) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                Query q = session.createQuery(newhql);
                setQueryParameters(newhql, q, args);
                return q.getSingleResult();
            }
        });
    }

    /**
     * Null gives 0; text that is not a plain int, such as "12.0", makes parseInt throw
     * NumberFormatException.
     */
    protected int getCountInteger( Object obj )
    {
        if(null == obj) return 0;
        return Integer.parseInt(obj.toString());
    }

    public List queryAll( Class<?> entityClass )
    {
        return getHibernateTemplate().loadAll(entityClass);
    }

    /**
     * The HibernateTemplate get returns null when no row has that id.
     */
    public <T> T getById( Class<?> entityClass, Serializable id ) throws DataAccessException
    {
        return (T) getHibernateTemplate().get(entityClass, id);
    }

    public void deleteById( Class<?> entityClass, Serializable id ) throws DataAccessException
    {
        Object entity = getById(entityClass, id);
        // A missing row raises ObjectRetrievalFailureException instead of being ignored.
        if (entity == null) throw new ObjectRetrievalFailureException(entityClass, id);
        getHibernateTemplate().delete(entity);
    }

    public void deleteById( Class<?> entityClass, Serializable[] ids ) throws DataAccessException
    {
        // Each id is loaded and deleted in its own call, so one missing id throws and stops the
        // remaining deletes.
        for (Serializable id : ids)
        {
            deleteById(entityClass, id);
        }
    }

    public int deleteByHQL( Class<?> entityClass, String name, Serializable id )
    {
        // Uses the simple class name; for User and "id" the text is "delete from User where id=?
        // ", and the single '?' selects positional binding of id.
        String hql = MessageFormat.format("delete from {0} where {1}=? ", entityClass.getSimpleName(), name);
        return execHQLUpdate(hql, id);
    }

    public int deleteAllByHQL( Class<?> entityClass, String name, Serializable[] id )
    {
        return deleteAllByHQL(entityClass, null, name, id);
    }

    /**
     * When hql is given it is used as is and name is not checked; otherwise the statement is built
     * from the entity and column.
     */
    public int deleteAllByHQL( Class<?> entityClass, String hql, String name, Serializable[] id )
    {
        Assert.notNull(id, "");
        if (hql == null || hql.isEmpty())
        {
            Assert.notNull(name, "");
            // An empty id array returns 0 without running any statement.
            if (id.length == 0) return 0;
            StringBuilder pars = new StringBuilder();
            for (Serializable pk : id)
            {
                // One placeholder per id, trailing comma removed; three ids give "?,?,?", each
                // bound in order from the array.
                pars.append("?,");
            }
            pars.deleteCharAt(pars.length() - 1);
            hql = MessageFormat.format("delete from {0} where {1} in({2}) ", entityClass.getName(), name, pars);
        }
        return execHQLUpdate(hql, id);
    }

    /**
     * The code prefix str is padded with '_', the LIKE single-character wildcard, to len, so the
     * LIKE matches codes of exactly len characters starting with str.
     */
    public String getMaxCode( String className, String columnName, String str, int len, String where )
    {
        String wherehql = StringUtil.filRight(str, '_', len);
        String hql = "select max(a." + columnName + ") from " + className + " a  where a." + columnName + " like '"
                + wherehql + "'";
        if (StringUtil.isNotBlank(where)) hql += " and " + where;
        Object obj = uniqueHQLResult(hql);
        String maxStr = "";
        // With str "AB", len 5 and max "AB007", the value is not numeric, so "AB" is removed, 7+1
        // gives "8", len becomes 3, and the result is "AB008".
        if (null == obj || !StringUtil.isNumeric(obj.toString()))
        {
            // 前缀不是从000开始的，看看有没有传递进来的前缀
            if (null != obj)
            {
                Long strLong = Long.valueOf(obj.toString().replace(str, "")) + 1;
                maxStr = String.valueOf(strLong);
            }
            // With no match at all maxStr stays empty and is padded with zeros, so "AB" with len 5
            // gives "AB000".
            len = len - str.length();
        } else
        {
            Long strLong = Long.valueOf(obj.toString()) + 1;
            maxStr = strLong.toString();
        }
        maxStr = StringUtil.fillLeft(maxStr, '0', len);
        maxStr = str + maxStr;
        return maxStr;
    }

    /**
     * 根据查询HQL返回结果集的总数
     *
     * @param queryString
     * @param values
     */
    @SuppressWarnings("unchecked")
    public int getResultCount( String queryString, Object... values )
    {
        // Ordering is removed first because it is not needed for counting.
        String newCountString = SqlRemoveUtils.removeOrders(queryString);
        newCountString = HqlParse.parseHQL(newCountString);
        // With distinct or group by a count(*) would not count result rows, so the full result is
        // loaded and its size used.
        if (SqlRemoveUtils.hasDistinctOrGroupBy(newCountString))
        {
            List lt = getHibernateTemplate().find(newCountString, values);
            return lt == null ? 0 : lt.size();
        }
        newCountString = " select count (*) " + SqlRemoveUtils.removeSelect(newCountString);
        List countlist = getHibernateTemplate().find(newCountString, values);
        int count = 0;
        // One row is the count value itself; any other row count is taken as the total.
        if (countlist.size() == 1)
        {
            count = ((Long) countlist.get(0)).intValue();
        } else
        {
            count = countlist.size();
        }
        return count;
    }

    @SuppressWarnings("rawtypes")
    public List list( final Class persistentClass, final String hql, final Object... args )
    {
        return (List) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);
                // 根据使用的数据库不同，系统自动处理SQL的差异！
                newhql = SQLTools.convert(newhql);
                Query q = session.createQuery(newhql);
                // The check is on the original text, is case-sensitive and ignores leading spaces;
                // only a select query gets its aliases mapped onto persistentClass properties.
                if (hql.trim().startsWith("select"))
                {
                    // 将map封装成对象输出
                    q.setResultTransformer(Transformers.aliasToBean(persistentClass));
                }
                setQueryParameters(newhql, q, args);
                return q.getResultList();
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List queryForPageByHql( final Class persistentClass, final String hql, final PageQuery page
            , final Object... args )
    {
        // 判断是否要分页
        if (page == null)
        {
            return list(persistentClass, hql, args);
        }
        // Opening and closing sums, and grouped sums, are written into page and the method returns
        // null instead of rows.
        if ((page.isBeginTotal() || page.isPriorTotal()) && null != page.getTotalProperty()
                && !page.getTotalProperty().isEmpty())
        {// 期初期末
            setResultPeriod(hql, page, args);
            return null;
        }
        if (page.isNeedGroup() && null != page.getTotalProperty() && !page.getTotalProperty().isEmpty())
        {// 分组
            setResultGroupSum(hql, page, args);
            return null;
        }
        return (List) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);
                // total==true 设置总数
                if (page.isNeedTotal() && null != page.getTotalProperty() && !page.getTotalProperty().isEmpty())
                {
                    setResultCountAndSum(newhql, page, args);
                } else
                {
                    page.setTotalCount(getResultCount(newhql, args));
                }

                // The page offset is read after the total has been set on page.
                Query query = session.createQuery(newhql).setFirstResult(page.getFirstResult())
                        .setMaxResults(page.getPageSize());
                if (hql.trim().startsWith("select"))
                {
                    // 将map封装成对象输出
                    query.setResultTransformer(Transformers.aliasToBean(persistentClass));
                }

                // Binds positionally from 0 directly, without the '?' check that
                // setQueryParameters makes.
                for (int i = 0; i < args.length; i++)
                {
                    query.setParameter(i, args[i]);
                }

                return query.getResultList();
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List queryForPageByHql( final String hql, final PageQuery form, final Object... args )
    {
        // A null form becomes a default PageQuery; when it asks for no paging, every row is
        // returned.
        final PageQuery page = (null == form) ? new PageQuery() : form;
        // 判断是否要分页
        if (!page.isNeedPage())
        {
            return list(hql, args);
        }
        if ((page.isBeginTotal() || page.isPriorTotal()) && null != page.getTotalProperty()
                && !page.getTotalProperty().isEmpty())
        {// 期初期末
            setResultPeriod(hql, page, args);
            return null;
        }
        if (page.isNeedGroup() && null != page.getTotalProperty() && !page.getTotalProperty().isEmpty())
        {// 分组
            setResultGroupSum(hql, page, args);
            return null;
        }
        return (List) getHibernateTemplate().execute(new HibernateCallback()
        {
            public Object doInHibernate( Session session ) throws HibernateException
            {
                String newhql = HqlParse.parseHQL(hql);

                // total==true 设置总数
                if (page.isNeedTotal() && null != page.getTotalProperty() && !page.getTotalProperty().isEmpty())
                {
                    setResultCountAndSum(newhql, page, args);
                } else
                {
                    int count = getResultCount(newhql, args);
                    page.setTotalCount(count);
                }
                Query query = session.createQuery(newhql).setFirstResult(page.getFirstResult())
                        .setMaxResults(page.getPageSize());

                for (int i = 0; i < args.length; i++)
                {
                    query.setParameter(i, args[i]);
                }

                return query.getResultList();
            }
        });
    }

    /**
     * 期初+期末未结余
     *
     * @param queryString 查询语句
     * @param page        参数
     * @param args        参数
     */
    @SuppressWarnings("unchecked")
    private void setResultPeriod( String queryString, PageQuery page, Object... args )
    {

        // The constant 1 fills column 0 so the sums start at index 1, which is where
        // getCountAndSumValueToPage starts reading.
        String s = "select 1," + mapToHql(page.getTotalProperty()) + " ";
        if (page.isBeginTotal())
        {// 期初
            String hqlstr = SqlRemoveUtils.removeGroupBy(SqlRemoveUtils.removeOrders(queryString));
            String hql = "";
            // isLast selects removeSelectLastFrom instead of removeSelect to cut off the select
            // clause.
            if (page.isLast())
            {
                hql = s + SqlRemoveUtils.removeSelectLastFrom(hqlstr);
            } else
            {
                hql = s + SqlRemoveUtils.removeSelect(hqlstr);
            }
            List objList = this.listHQL(hql, args);
            if (null != objList && !objList.isEmpty())
            {
                Object[] obj = null;
                try
                {
                    // A query with one column returns a plain value, not an array; it is expected
                    // to be a Double and is wrapped in a one-element array.
                    obj = (Object[]) objList.get(0);
                } catch (Exception e)
                {
                    obj = new Double[1];
                    obj[0] = (Double) objList.get(0);
                }
                page.setBeginMap(getCountAndSumValueToPage(obj, page));
            }
        } else
        {// 期末
            // The inner query selects the raw column expressions; the outer query sums them over
            // the first page-size rows, using limit on MySQL and rownum otherwise.
            String hql = "select 1," + mapToColhql(page.getTotalProperty()) + " "
                    + SqlRemoveUtils.removeSelect(queryString);
            if (DBDialect.MYSQL == getDbDialect())
            {
                hql = s + " from (" + hql + " limit " + page.getPageSize() + ") t";
            } else
            {
                hql = s + " from (" + hql + ") where rownum<=" + page.getPageSize();
            }
            // Each uppercase letter becomes lowercase, with '_' before it unless it follows a
            // space, comma or ')'; "sumAmount" becomes "sum_amount".
            Pattern p = Pattern.compile("[A-Z]");
            String sql = hql.toString();
            sql = HqlParse.parseHQL(sql);
            Matcher m = p.matcher(sql);
            // 驼峰属性名转为下划线列名
            while (m.find())
            {
                String lowChars = m.group().toLowerCase();
                String preChar = sql.substring(m.start() - 1, m.start()).trim();
                if (m.start() > 0 && !("".equals(preChar)) && !(",".equals(preChar)) && !(")".equals(preChar)))
                {
                    lowChars = "_" + lowChars;
                }
                sql = m.replaceFirst(lowChars);
                // The matcher is rebuilt after each replacement because the string has changed.
                m = p.matcher(sql);
            }

            // The conversion turns COALESCE into c_o_a_l_e_s_c_e and the date pattern "%Y%m%d
            // %H:%i:%s" into "%_y%m%d %_h:%i:%s"; these two lines restore them.
            sql = sql.replaceAll("c_o_a_l_e_s_c_e", "COALESCE");
            sql = sql.replaceAll("%_y%m%d %_h:%i:%s", "%Y%m%d %H:%i:%s");
            List objList = this.listSQL(sql, args);
            if (null != objList && !objList.isEmpty())
            {
                Object[] obj = null;
                try
                {
                    obj = (Object[]) objList.get(0);
                } catch (Exception e)
                {
                    obj = new Double[1];
                    obj[0] = (Double) objList.get(0);
                }
                page.setSummaryMap(getCountAndSumValueToPage(obj, page));
            }
        }
    }

    /**
     * 按主数据分组输出
     *
     * @param queryString
     * @param page
     * @param args
     */
    @SuppressWarnings("unchecked")
    private void setResultGroupSum( String queryString, PageQuery page, Object... args )
    {

        // The group expression fills column 0 and becomes the key of each subtotal; the sums
        // follow from column 1.
        String s = "select " + page.getGroup() + "," + mapToHql(page.getTotalProperty()) + " ";

        String hqlstr = SqlRemoveUtils.removeGroupBy(SqlRemoveUtils.removeOrders(queryString)) + page.getOtherGroupHql();
        // A null args array becomes a one-element array holding null, then the extra group
        // parameters are appended after the caller's args.
        Object[] newArgs = ArrayUtils.addAll(null == args ? new Object[1] : args, page.getOtherGroupParams().toArray());
        String hql = "";
        if (page.isLast())
        {
            hql = s + SqlRemoveUtils.removeSelectLastFrom(hqlstr) + " group by " + page.getGroup();
        } else
        {
            hql = s + SqlRemoveUtils.removeSelect(hqlstr) + " group by " + page.getGroup();
        }
        List objList = this.listHQL(hql, newArgs);
        if (null != objList && !objList.isEmpty())
        {
            Map<String, Map<String, String>> subtotalMap = new HashMap<String, Map<String, String>>();
            for (int i = 0; i < objList.size(); i++)
            {
                Object[] obj = null;
                try
                {
                    obj = (Object[]) objList.get(i);
                } catch (Exception e)
                {
                }
                if (null != obj)
                {
                    // A null group value is keyed as an empty string, so all null groups share one
                    // entry.
                    String key = null == obj[0] ? "" : String.valueOf(obj[0]);
                    subtotalMap.put(key, getCountAndSumValueToPage(obj, page));
                }
            }
            page.setSubtotalMap(subtotalMap);
        }
    }

    /**
     * Ordering and group by are removed so a single row holds count(*) followed by each sum.
     */
    private void setResultCountAndSum( String queryString, PageQuery page, Object... args )
    {
        String hqlstr = null;
        hqlstr = SqlRemoveUtils.removeOrders(queryString);
        hqlstr = SqlRemoveUtils.removeGroupBy(hqlstr);
        if (null != page.getTotalProperty() && !page.getTotalProperty().isEmpty())
        {
            String hql = " select count (*) ";
            String s = mapToHql(page.getTotalProperty());
            if (StringUtil.isNotBlank(s)) hql += "," + s;
            String countQueryString = "";
            if (page.isLast())
            {
                countQueryString = hql + SqlRemoveUtils.removeSelectLastFrom(hqlstr);
            } else
            {
                countQueryString = hql + SqlRemoveUtils.removeSelect(hqlstr);
            }

            List objList = getHibernateTemplate().find(countQueryString, args);
            if (null != objList && !objList.isEmpty())
            {
                Object[] obj = null;
                try
                {
                    obj = (Object[]) objList.get(0);
                } catch (Exception e)
                {
                    // With no sum columns the result is a bare Long count, wrapped into a
                    // one-element array.
                    obj = new Long[1];
                    obj[0] = (Long) objList.get(0);
                }
                // Under distinct or group by the count(*) from above does not count result rows,
                // so the query is run again and its row count replaces column 0.
                if (SqlRemoveUtils.hasDistinctOrGroupBy(queryString))
                {
                    String hqlstr1 = SqlRemoveUtils.removeOrders(queryString);
                    String countQueryString1 = "";
                    if (page.isLast())
                    {
                        countQueryString1 = " select count (*) " + SqlRemoveUtils.removeSelectLastFrom(hqlstr1);
                    } else
                    {
                        countQueryString1 = " select count (*) " + SqlRemoveUtils.removeSelect(hqlstr1);
                    }
                    List objList1 = getHibernateTemplate().find(countQueryString1, args);
                    obj[0] = (null == objList1 || objList1.isEmpty()) ? 0 : objList1.size();
                }
                // The count is read back from its text, so a Long or an Integer count both work.
                page.setTotalCount(null != obj && null != obj[0] ? Integer.valueOf(String.valueOf(obj[0])) : 0);
                page.setSummaryMap(getCountAndSumValueToPage(obj, page));
            }
        }
    }

    /**
     * 获取总数和汇总值
     *
     * @param object
     * @param page
     */
    private Map<String, String> getCountAndSumValueToPage( Object[] object, PageQuery page )
    {
        // Keys are paired with columns 1 onwards in the map's iteration order, which must be the
        // order mapToColumn used to build the select list.
        Map<String, String> map = page.getTotalProperty();
        Map<String, String> s = new HashMap<String, String>();
        if (null != object && 1 < object.length && null != map && !map.isEmpty())
        {
            int i = 1;
            for (String name : map.keySet())
            {
                // Stops when the row has no more columns, so extra keys get no entry.
                if (i == object.length) break;
                if (null != object[i])
                {
                    String value = object[i].toString();
                    // BigDecimal normalises the text of whatever numeric type the driver returned;
                    // a null sum is stored as "0".
                    BigDecimal bd = new BigDecimal(value);
                    s.put(name, bd.toString());
                } else
                {
                    s.put(name, "0");
                }
                i++;
            }
        }
        return s;
    }

    /**
     * 数据合计
     *
     * @param map
     */
    public String mapToHql( Map<String, String> map )
    {
        // Each entry becomes "sum(expr) as key"; {amount: "a.amt"} gives " sum(a.amt) as amount ".
        return mapToColumn(map, true);
    }

    /**
     * Same entries without sum or alias, giving the raw expressions used by the closing-balance
     * inner query.
     */
    private String mapToColhql( Map<String, String> map )
    {
        return mapToColumn(map, false);
    }

    /**
     * Blank keys are skipped entirely; a blank value still adds the separating comma but no
     * expression.
     */
    private String mapToColumn( Map<String, String> map, boolean isSum )
    {
        String s = "";
        if (null != map && !map.isEmpty())
        {
            for (String name : map.keySet())
            {
                if (StringUtil.isNotBlank(name))
                {
                    if (0 < s.length()) s += ",";
                    String value = map.get(name);
                    if (StringUtil.isNotBlank(value))
                    {
                        if (isSum)
                            s += " sum(" + value + ") as " + name + " ";
                        else s += " " + value + " ";
                    }
                }
            }
        }
        return s;
    }

}
