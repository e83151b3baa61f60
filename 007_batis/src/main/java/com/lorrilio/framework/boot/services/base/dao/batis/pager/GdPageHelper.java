/*
 * Converts a list returned by a PageHelper paginated query into the framework Page, carrying over
 * page number, page size and total with the rows.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.pager;

import com.lorrilio.framework.boot.forms.page.Page;
import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.util.List;

/**
 * 自定义分页帮助类（转换分页对象）
 *
 */
public class GdPageHelper {

	/**
	 * 将分页查询结果转换成Page对象
	 * 
	 * @param pageList
	 *            分页查询结果
	 * @return
	 */
	public static <T> Page<T> convertPage(List<T> pageList) {
		// A null result gives an empty Page rather than an error.
		if (null == pageList) {
			return new Page<T>();
		}
		// Any other list type holds no paging data, so it is rejected through BaseException.
		if (!(pageList instanceof com.github.pagehelper.Page)) {
			BaseException.throwException("返回结果类型不正确，不是分页对象列表");
		}

		com.github.pagehelper.Page<T> page = (com.github.pagehelper.Page<T>) pageList;
		// The total is a long and is narrowed with intValue for the Page constructor.
		Long tal = page.getTotal();
		
		// 分页数据对象转换
		Page<T> result = new Page<>(page.getPageNum(), page.getPageSize(), tal.intValue(), pageList);

		return result;
	}

}
