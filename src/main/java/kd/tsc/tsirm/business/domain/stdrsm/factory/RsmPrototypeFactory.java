/*
 * Hands out resume services by model type. Each call builds a new instance (prototype), because
 * every caller sets its own main entity on the service before using it.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.StdRsmResumeService;

/**
 * 简历服务原型工厂
 */
public class RsmPrototypeFactory {

    private RsmPrototypeFactory() {
    }

    /**
     * 获取简历服务的新实例
     *
     * @param type 服务类型
     * @return 简历服务
     */
    public static IResumeService getResumeService(ModelType type) {
        return new StdRsmResumeService();
    }
}
