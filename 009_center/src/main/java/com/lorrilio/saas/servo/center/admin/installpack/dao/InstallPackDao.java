/*
 * Reads install pack records with Hibernate queries: one method returns every SvInstallPack row,
 * the other fetches the single row whose packType matches.
 */
package com.lorrilio.saas.servo.center.admin.installpack.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.basesetup.SvInstallPack;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class InstallPackDao extends BaseHibernateDao{

	
	
	public List<SvInstallPack> getInstallPacks(){
		
		String hql=" from SvInstallPack";
		
		return this.list(hql);		
	}
	
	public SvInstallPack getInstallPack(int packType) {
		
		// The pack type is bound to the positional parameter, and the unique-result lookup expects
		// at most one row per type.
		String hql=" from SvInstallPack where packType=?";
		
		return (SvInstallPack)uniqueHQLResult(hql, packType);
	}
}
