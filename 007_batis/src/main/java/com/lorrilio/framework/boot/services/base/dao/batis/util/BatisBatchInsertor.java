/*
 * Inserts a list of models through the mapper's insertBatch. It estimates the length of the
 * generated statement from the first row's class name and fields, and cuts the list into chunks
 * when the estimate reaches the limit.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.util;

import com.lorrilio.framework.boot.services.base.dao.batis.mapper.BaseMapper;
import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 批量插入类
 *
 */
public class BatisBatchInsertor {
	// 最大SQL语句长度
	private static final int MAX_SQL_LEN = 256 * 1000;
	
	/**
	 * 批量插入数据库操作
	 *  
	 * @param mapper mybatis mapper
	 * @param datas 数据列表
	 */
	public static void batchInsert(BaseMapper mapper, List<? extends BaseModel> datas) {
		
		// A null mapper, or a null or empty list, makes this a no-op.
		if(null==mapper || null==datas || datas.isEmpty()) {
			return;
		}
		
		Object bean = datas.get(0);
		List<Field> fields = BeanUtil.getFields(bean.getClass());
		
		// 估算批量插入语句长度
		// insert into table_name (t) values (v)
		int orgLen = bean.getClass().getSimpleName().length() + 12;
		// 字段分组数（每5个字段一组）
		int fGroup = (fields.size() / 5) + 1;
		orgLen = orgLen + fGroup * 10;
		for (Field field : fields) {
			orgLen += field.getName().length();
		}
		// 每行values部分的估算长度
		int rowLen = 42 + fGroup * 28 + 17;
		
		// 总的SQL语句长度
		int talLen = orgLen + rowLen * datas.size();
		
		// Example: a class User with 12 fields whose names total 60 characters gives orgLen
		// 4+12+3*10+60 = 106 and rowLen 42+3*28+17 = 143. 2000 rows estimate 286106, which is
		// above 256000, so the list is split into chunks of (256000-106)/143 = 1789 rows, then
		// 211.
		if (talLen < MAX_SQL_LEN) {
			mapper.insertBatch(datas);
			return;
		}
		
		// 分批循环插入
		int maxRow = (MAX_SQL_LEN - orgLen) / rowLen;

		// Chunks are removed from the front of the caller's list, so the list must support remove
		// and is empty afterwards.
		while (!datas.isEmpty()) {
			List<? extends BaseModel> list = getInsertRow(datas, maxRow);
			mapper.insertBatch(list);
		}
	}

	/**
	 * 获取插入记录（从列表中取出并移除）
	 * 
	 * @param datas 记录列表
	 * @param rowcount 获取数量
	 * @return
	 */
	private static List<? extends BaseModel> getInsertRow(List<? extends BaseModel> datas, int rowcount) {
		List<BaseModel> list = Lists.newArrayList();
		
		int count = 0;
		while (rowcount > count && !datas.isEmpty()) {
			list.add(datas.get(0));
			datas.remove(0);
			count++;
		}
		return list;
	}
}
