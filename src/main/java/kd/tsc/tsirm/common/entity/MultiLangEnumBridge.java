/*
 * A localizable text held by an enum constant: the default text, its resource key and resource
 * project. loadKDString gives the text in the current language.
 */
package kd.tsc.tsirm.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;

    private final String resourceId;

    private final String project;

    public MultiLangEnumBridge(String description, String resourceId, String project) {
        this.description = description;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, project, new Object[0]);
    }
}
