/*
 * Represents a paged list of Module resources named "productModuleResponse". getResourceClass's
 * factory creates an empty instance, and the "moduleList" array attribute, paired with the Module
 * class, reads and writes moduleList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

public class ModuleListResponse extends ListResponse {

    List moduleList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ModuleListResponse.class, "productModuleResponse") {
            public Resource factory() {
                return new ModuleListResponse();
            }
        };
        rc.getAttributes().put("moduleList", new ArrayAttribute(Module.class) {
            public List get(Resource resource) {
                return ((ModuleListResponse) resource).moduleList;
            }

            // Assigns the list itself, so the response and the caller share one list object.
            public void set(Resource resource, List list) {
                ((ModuleListResponse) resource).moduleList = list;
            }
        });
        return rc;
    }

    public List getModuleList() {
        return moduleList;
    }

    public void setModuleList(List moduleList) {
        this.moduleList = moduleList;
    }

}
