package com.lorrilio.framework.boot.forms.form;

/**
 * 实体视图表单基类
 */
public class BaseVo extends BaseForm {
}
