/*
 * Implements environment management on top of two DAOs: ProjectEnvDao for environment rows and
 * GuthonProjectDao for the project admin check. Each mutating method first loads or validates its
 * input. It then requires a nonzero admin count for the user and project before it writes
 * anything. Each environment has an orderNo. A new environment takes the current maximum plus one,
 * and moveEnvOrder swaps the number between neighbours in the list sorted by orderNo.
 */
package com.lorrilio.saas.servo.center.admin.guthon.evns.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.evns.dao.ProjectEnvDao;
import com.lorrilio.saas.servo.center.admin.guthon.evns.service.ProjectEnvService;
import com.lorrilio.saas.servo.center.admin.guthon.projects.dao.GuthonProjectDao;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectEnvVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ProjectEnvService")
public class ProjectEnvServiceImpl extends BaseService implements ProjectEnvService {
	@Autowired
	private ProjectEnvDao projectEnvDao;
	
	@Autowired
	private GuthonProjectDao guthonProjectDao;

	/**
	 * Hands projectEnvDao to BaseService as its entity DAO.
	 */
	protected EntityDao getEntityDao() {
		return this.projectEnvDao;
	}

	
	public GuProjectEnv saveEnvInfo(String userId,GuProjectEnvVo form) {
		String projectId=form.getProjectId();
		
		StringUtil.checkInput(projectId, "请传值项目编码");
		
		StringUtil.checkInput(form.getEnvName(), "请传值环境名称");
		
		int c= guthonProjectDao.isHaveProjectAdminAuth(userId, projectId); 
		
		if(c==0){
			BaseException.throwException("您没有权限操作当前项目");
		}
		
		// An isNew value of 1 creates a row. Any other value edits the existing row named by
		// envId.
		if(1==form.getIsNew()){
			int ct=projectEnvDao.getEvnNameCount(projectId, form.getEnvName());
			
			if(ct>0){
				BaseException.throwException("当前项目下已经存在名为[{}]的环境",new Object[] {form.getEnvName()});
			}
			
			Integer orderNo=projectEnvDao.getMaxEnvOrder(projectId);
			
			// Places the new environment after the last one. A current maximum of 3 gives 4, and a
			// null maximum gives 1.
			orderNo=(orderNo==null) ? 1:(orderNo.intValue()+1);
			
			GuProjectEnv bean=copyProperties(GuProjectEnv.class, form);
			
			bean.setOrderNo(orderNo);
			
			bean.setAddTime(getDate());
			
			save(bean);
			
			return bean;
		}
		
		GuProjectEnv bean=getEnvInfo(form.getEnvId());
		
		if(null==bean){
			BaseException.throwException("运行环境[{}]不存在，请核实",new Object[] {form.getEnvId()});
		}
		
		// The admin check above covered the form's projectId. This equality ties that check to the
		// environment actually being edited.
		if(!StringUtil.equals(bean.getProjectId(), projectId)){
			BaseException.throwException("您没有权限操作当前项目");
		}
		
		// The duplicate-name check runs only when the name changes, so saving with an unchanged
		// name does not count the row against itself.
		if(!StringUtil.equals(bean.getEnvName(), form.getEnvName())){
			int ct=projectEnvDao.getEvnNameCount(projectId, form.getEnvName());
			
			if(ct>0){
				BaseException.throwException("当前项目下已经存在名为[{}]的环境",new Object[] {form.getEnvName()});
			}
			
			bean.setEnvName(form.getEnvName());
		}
		
		// The remark is copied unconditionally, so a null remark in the form replaces the stored
		// value.
		bean.setRemark(form.getRemark());
		
		update(bean);
		
		return bean;
	}
	
	public GuProjectEnv getEnvInfo(String envId){
		return projectEnvDao.getEnvInfo(envId);
	}
	
	public void removeEnvInfo(String userId,String envId) {
		GuProjectEnv bean=getEnvInfo(envId);
		
		// A missing environment is treated as already removed, and no permission check runs.
		if(null==bean){
			return ;
		}
		
		String projectId=bean.getProjectId();
		
		int c= guthonProjectDao.isHaveProjectAdminAuth(userId, projectId); 
		
		if(c==0){
			BaseException.throwException("您没有权限删除当前项目");
		}
		
		// Deletion is refused while any GuSystemGroup row still points at this envId.
		c= projectEnvDao.getIsHaveSystemGroup(envId);
		
		if(c>0){
			BaseException.throwException("当前分组下还存在系统，请先删除系统");
		}
		
		delete(bean);
	}
	
	public void moveEnvOrder(String userId,String envId,String direction) {
		// Only "L" (toward lower orderNo) or "R" (toward higher orderNo) passes.
		if(!StringUtil.equals(direction,"L")&&!StringUtil.equals(direction,"R")){
			BaseException.throwException("请传值移动方向");
		}
		
		GuProjectEnv bean=getEnvInfo(envId);
		
		if(null==bean){
			return ; 
		}
		int c= guthonProjectDao.isHaveProjectAdminAuth(userId, bean.getProjectId()); 
		
		if(c==0){
			BaseException.throwException("您没有权限操作当前项目");
		}
		
		projectEnvDao.clear();
		
		projectEnvDao.flush();
		
		List<GuProjectEnv> list=getProjectEnvs(bean.getProjectId());
		
		// A project with a single environment has nothing to swap.
		if(list.size()==1){
			return;
		}
		
		for(int i=0;i<list.size();i++){
			GuProjectEnv item=list.get(i);
			
			if(StringUtil.equals(item.getEnvId(), envId)){
				// Moving the first entry left or the last entry right ends without any change.
				if((direction.equals("L"))&&(i==0)){
					return ;
				}
				
				if((direction.equals("R"))&&(i==(list.size()-1))){
					return ;
				}
				
				// Swaps orderNo with the previous entry and updates both rows. With orders 1, 2,
				// 3, moving the middle entry left gives it 1 and gives the former first entry 2.
				if(direction.equals("L")){
					GuProjectEnv perv=list.get(i-1);
					
					int porder=perv.getOrderNo();
					
					perv.setOrderNo(item.getOrderNo());
					
					item.setOrderNo(porder);
					
					update(item);
					
					update(perv);
					
					return ;
				}
				
				// The direction is "R" here, so the same swap happens with the following entry.
				GuProjectEnv next=list.get(i+1);
				
				int nextno=next.getOrderNo();
				
				next.setOrderNo(item.getOrderNo());
				
				item.setOrderNo(nextno);
				
				update(item);
				
				update(next);
				
				return ;
			}
			
		}
		
	}
	
	public List<GuProjectEnv> getProjectEnvs(String projectId){
		
		return projectEnvDao.getProjectEnvs(projectId);
	}

}
