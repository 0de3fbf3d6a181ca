/*
 * Holds the localized texts used by talent pool management: page titles, prompts, validation and
 * permission errors, and log-style templates. Each constant wraps a MultiLangEnumBridge that
 * carries the default Chinese text, a resource key and the resource project. getValue turns that
 * bridge into the display string. Texts containing {0}, {1} and so on are templates, and the
 * caller fills in the arguments. getCode always returns null, so these constants are told apart by
 * name, not by a code.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.tsc.tsirm.common.entity.MultiLangEnumBridge;
import kd.tsc.tsrbs.common.enums.CommonEnum;

/**
 * <h6>人才库管理枚举类</h6>
 *
 */
public enum TalentPoolMgtEnum implements CommonEnum {

	/**
	 * Each resource key is "TalentPoolMgtEnum_" followed by the constant's own number, and every
	 * constant uses the "tsc-tsirm-business" project. A new constant should continue that
	 * numbering so its key does not clash with an existing translation entry.
	 */
	TPM_0(new MultiLangEnumBridge("新增私有库","TalentPoolMgtEnum_0","tsc-tsirm-business")),
	TPM_1(new MultiLangEnumBridge("新增人才库","TalentPoolMgtEnum_1","tsc-tsirm-business")),
	TPM_2(new MultiLangEnumBridge("查看人才库","TalentPoolMgtEnum_2","tsc-tsirm-business")),
	TPM_3(new MultiLangEnumBridge("编辑人才库","TalentPoolMgtEnum_3","tsc-tsirm-business")),
	/**
	 * The {0} and {1} placeholders are positional. The caller must pass the arguments in the order
	 * the sentence expects, or the two names appear swapped in the message.
	 */
	TPM_4(new MultiLangEnumBridge("“{0}”不属于“{1}”，请调整。","TalentPoolMgtEnum_4","tsc-tsirm-business")),
	TPM_5(new MultiLangEnumBridge("“{0}”的所有下级人才库的招聘管理组织都将调整为“{1}”。","TalentPoolMgtEnum_5","tsc-tsirm-business")),
	/**
	 * The ten-level limit is written into the text literally, here and in TPM_15 and TPM_17.
	 * Changing the limit means editing all three strings together.
	 */
	TPM_6(new MultiLangEnumBridge("人才库最多可以创建10级，当前已是第10级。","TalentPoolMgtEnum_6","tsc-tsirm-business")),
	TPM_7(new MultiLangEnumBridge("上级人才库","TalentPoolMgtEnum_7","tsc-tsirm-business")),
	TPM_8(new MultiLangEnumBridge("待分类不允许新增下级人才库","TalentPoolMgtEnum_8","tsc-tsirm-business")),
	TPM_9(new MultiLangEnumBridge("不支持批量复制，请选择一行数据。","TalentPoolMgtEnum_9","tsc-tsirm-business")),
	TPM_10(new MultiLangEnumBridge("“{0}”的所有下级人才库都将迁移到“{1}”。","TalentPoolMgtEnum_10","tsc-tsirm-business")),
	TPM_11(new MultiLangEnumBridge("请选择要执行的数据。","TalentPoolMgtEnum_11","tsc-tsirm-business")),
	TPM_12(new MultiLangEnumBridge("不可删除系统预置数据！","TalentPoolMgtEnum_12","tsc-tsirm-business")),
	TPM_13(new MultiLangEnumBridge("“上级人才库”不能是当前人才库本身，请修改。","TalentPoolMgtEnum_13","tsc-tsirm-business")),
	TPM_14(new MultiLangEnumBridge("“上级人才库”不能是当前人才库的下级，请修改。","TalentPoolMgtEnum_14","tsc-tsirm-business")),
	TPM_15(new MultiLangEnumBridge("人才库最多可以创建10级，上级人才库“{0}”是第10级。","TalentPoolMgtEnum_15","tsc-tsirm-business")),
	TPM_16(new MultiLangEnumBridge("同一父级下的人才库名称不允许重复。","TalentPoolMgtEnum_16","tsc-tsirm-business")),
	TPM_17(new MultiLangEnumBridge("“{0}”已达到层级上限（10级）。","TalentPoolMgtEnum_17","tsc-tsirm-business")),
	TPM_18(new MultiLangEnumBridge("您没有“人才库管理”的“新增公共库”操作的功能权限。","TalentPoolMgtEnum_18","tsc-tsirm-business")),
	TPM_19(new MultiLangEnumBridge("仅支持选择一个业务单元进行数据引出。","TalentPoolMgtEnum_19","tsc-tsirm-business")),
	TPM_20(new MultiLangEnumBridge("上级人才库已被删除，请重新选择。","TalentPoolMgtEnum_20","tsc-tsirm-business")),
    TPM_21(new MultiLangEnumBridge("全部","TalentPoolMgtEnum_21","tsc-tsirm-business")),
	TPM_22(new MultiLangEnumBridge("共享库不允许新增下级人才库。","TalentPoolMgtEnum_22","tsc-tsirm-business")),
    TPM_23(new MultiLangEnumBridge("数据已不存在，可能被其他人删除了。","TalentPoolMgtEnum_23","tsc-tsirm-business")),
    TPM_24(new MultiLangEnumBridge("您所选的共享人才库不允许复制。","TalentPoolMgtEnum_24","tsc-tsirm-business")),
	TPM_25(new MultiLangEnumBridge("保密等级","TalentPoolMgtEnum_25","tsc-tsirm-business")),
	TPM_26(new MultiLangEnumBridge("共享人","TalentPoolMgtEnum_26","tsc-tsirm-business")),
	TPM_27(new MultiLangEnumBridge("您没有“候选人详情页”的“添加跟踪”操作的功能权限。","TalentPoolMgtEnum_27","tsc-tsirm-business")),
	TPM_28(new MultiLangEnumBridge("在职人才库","TalentPoolMgtEnum_28","tsc-tsirm-business")),
	TPM_29(new MultiLangEnumBridge("离职人才库","TalentPoolMgtEnum_29","tsc-tsirm-business")),
	TPM_30(new MultiLangEnumBridge("共享私有库","TalentPoolMgtEnum_30","tsc-tsirm-business")),
	/**
	 * TPM_31, TPM_32 and TPM_33 describe three changes to a pool's confidentiality level: setting
	 * it, changing it from one value to another, and removing it. TPM_32 takes four arguments,
	 * where the others take three.
	 */
	TPM_31(new MultiLangEnumBridge("“{0}”把人才库“{1}”的保密等级设置为“{2}”","TalentPoolMgtEnum_31","tsc-tsirm-business")),
	TPM_32(new MultiLangEnumBridge("“{0}”把人才库“{1}”的保密等级从“{2}”调整为“{3}”","TalentPoolMgtEnum_32","tsc-tsirm-business")),
	TPM_33(new MultiLangEnumBridge("“{0}”删除人才库“{1}”的保密等级","TalentPoolMgtEnum_33","tsc-tsirm-business")),
	TPM_34(new MultiLangEnumBridge("您没有“人才库管理”的“删除公共库”操作的功能权限。","TalentPoolMgtEnum_34","tsc-tsirm-business")),
	TPM_35(new MultiLangEnumBridge("您没有“人才库管理”的“修改公共库”操作的功能权限。","TalentPoolMgtEnum_35","tsc-tsirm-business")),
	TPM_36(new MultiLangEnumBridge("您没有“人才库管理”的“引出”操作的功能权限。","TalentPoolMgtEnum_36","tsc-tsirm-business"))
	;
	
	 /**
	  * Set once by the constructor. Every value and translation key for the constant comes from
	  * this field.
	  */
	 private MultiLangEnumBridge value;

	 TalentPoolMgtEnum(MultiLangEnumBridge _value) {
	        this.value = _value;
	 }
	 
	@Override
	public String getCode() {
		// This returns null for every constant. Code that reads CommonEnum.getCode gets no
		// identifier and must use the constant itself.
		return null;
	}

	@Override
	public String getValue() {
		// loadKDString is called on every access rather than once at enum initialisation, so each
		// caller receives the text resolved at the time of the call.
		return value.loadKDString();
	}

}
